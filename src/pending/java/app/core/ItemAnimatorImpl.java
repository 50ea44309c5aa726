/*
 * Queues moves and changes of ItemHolder views and then settles the queued work straight to its
 * end state. The animate methods offset views to their start positions and record PendingMove or
 * PendingChange entries. runPendingAnimations and endAnimation reset translation and alpha, call
 * dispatchFinished for each holder and empty the queues. hasPendingAnimations checks all eleven
 * list fields, and dispatchFinishedWhenDone acts on the finished listeners only when every list is
 * empty. resetAnimation runs before a holder is queued, so any earlier entry for that holder is
 * settled first.
 */
package app.core;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

public final class ItemAnimatorImpl extends BaseItemAnimator {

    /**
     * Shared by all instances; resetAnimation fills it on first use with the default interpolator
     * of a new ValueAnimator.
     */
    public static TimeInterpolator interpolator;

    public boolean supportsChangeAnimations = true;

    /**
     * The four pending lists hold work that animate calls queued and runPendingAnimations has not
     * yet processed.
     */
    public final ArrayList pendingRemovals = new ArrayList();

    public final ArrayList pendingAdditions = new ArrayList();

    public final ArrayList pendingMoves = new ArrayList();

    public final ArrayList pendingChanges = new ArrayList();

    /**
     * These three lists hold batches, each a nested ArrayList of moves, holders or changes, as the
     * casts show; a batch is removed from its outer list once it becomes empty.
     */
    public final ArrayList additionsList = new ArrayList();

    public final ArrayList movesList = new ArrayList();

    public final ArrayList changesList = new ArrayList();

    /**
     * The four animation lists hold holders whose view animations are in progress; cancelAll
     * cancels them and endAnimation removes them.
     */
    public final ArrayList addAnimations = new ArrayList();

    public final ArrayList moveAnimations = new ArrayList();

    public final ArrayList changeAnimations = new ArrayList();

    public final ArrayList removeAnimations = new ArrayList();

    /**
     * Cancels the ViewPropertyAnimator of each holder's view, last entry first, without changing
     * the list.
     */
    public static void cancelAll(ArrayList list) {
        for (int size = list.size() - 1; size >= 0; size--) {
            ((ItemHolder) list.get(size)).itemView.animate().cancel();
        }
    }

    /**
     * Offsets start from the pre-layout snapshot, and the target comes from the post-layout
     * snapshot. If the new holder is ignored, from and to are equal and only alpha differs.
     */
    @Override
    public final boolean animateChange(ItemHolder oldHolder, ItemHolder newHolder, LayoutSnapshot preInfo, LayoutSnapshot postInfo) {
        int toX;
        int toY;
        int fromX = preInfo.left;
        int fromY = preInfo.top;
        if (newHolder.shouldIgnore()) {
            toX = preInfo.left;
            toY = preInfo.top;
        } else {
            toX = postInfo.left;
            toY = postInfo.top;
        }
        // A holder that changes into itself is handled as a plain move between the two positions.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        View view = oldHolder.itemView;
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        float alpha = view.getAlpha();
        // resetAnimation settles any queued work for the holder, which can reset its translation
        // and alpha. The values read just before are therefore written back, so the old view stays
        // where it appears on screen.
        resetAnimation(oldHolder);
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setAlpha(alpha);
        View newView = newHolder.itemView;
        resetAnimation(newHolder);
        // The new view is offset back to the old spot, corrected by the old view's translation:
        // moving from 10 to 50 with translationX 5 gives -(40 - 5) = -35.
        newView.setTranslationX(-((int) ((toX - fromX) - translationX)));
        newView.setTranslationY(-((int) ((toY - fromY) - translationY)));
        // The new view starts invisible; endChangeAnimation later sets alpha to 1 and translation
        // to zero.
        newView.setAlpha(0.0f);
        this.pendingChanges.add(new PendingChange(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public final void endAnimation(ItemHolder holder) {
        View view = holder.itemView;
        view.animate().cancel();
        // Every queued entry for the holder is settled and dispatched, first in the direct pending
        // lists and then in the staged batches, before the running-animation lists drop it.
        for (int i = this.pendingMoves.size() - 1; i >= 0; i--) {
            if (((PendingMove) this.pendingMoves.get(i)).holder == holder) {
                view.setTranslationY(0.0f);
                view.setTranslationX(0.0f);
                dispatchFinished(holder);
                this.pendingMoves.remove(i);
            }
        }
        endChangeAnimationsFor(this.pendingChanges, holder);
        // remove returns false when the holder is not queued, and then nothing is dispatched for
        // it.
        if (this.pendingRemovals.remove(holder)) {
            view.setAlpha(1.0f);
            dispatchFinished(holder);
        }
        if (this.pendingAdditions.remove(holder)) {
            view.setAlpha(1.0f);
            dispatchFinished(holder);
        }
        for (int i = this.changesList.size() - 1; i >= 0; i--) {
            ArrayList changes = (ArrayList) this.changesList.get(i);
            endChangeAnimationsFor(changes, holder);
            if (changes.isEmpty()) {
                this.changesList.remove(i);
            }
        }
        for (int i = this.movesList.size() - 1; i >= 0; i--) {
            ArrayList moves = (ArrayList) this.movesList.get(i);
            int j = moves.size() - 1;
            while (j >= 0) {
                // Only the first matching move in each batch is settled, after which the loop
                // leaves that batch.
                if (((PendingMove) moves.get(j)).holder != holder) {
                    j--;
                    continue;
                }
                view.setTranslationY(0.0f);
                view.setTranslationX(0.0f);
                dispatchFinished(holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    this.movesList.remove(i);
                }
                break;
            }
        }
        for (int i = this.additionsList.size() - 1; i >= 0; i--) {
            ArrayList additions = (ArrayList) this.additionsList.get(i);
            if (additions.remove(holder)) {
                view.setAlpha(1.0f);
                dispatchFinished(holder);
                if (additions.isEmpty()) {
                    this.additionsList.remove(i);
                }
            }
        }
        this.changeAnimations.remove(holder);
        this.addAnimations.remove(holder);
        this.removeAnimations.remove(holder);
        this.moveAnimations.remove(holder);
        // Listeners are considered only after the holder has been taken out of every list.
        dispatchFinishedWhenDone();
    }

    @Override
    public final void runPendingAnimations() {
        // Pending work is settled in the order moves, removals, additions, changes, resetting
        // translation and alpha to rest values and calling dispatchFinished for each holder.
        for (int i = this.pendingMoves.size() - 1; i >= 0; i--) {
            PendingMove move = (PendingMove) this.pendingMoves.get(i);
            View view = move.holder.itemView;
            view.setTranslationY(0.0f);
            view.setTranslationX(0.0f);
            dispatchFinished(move.holder);
            this.pendingMoves.remove(i);
        }
        int removalIndex = this.pendingRemovals.size();
        while (true) {
            removalIndex--;
            if (removalIndex < 0) {
                break;
            }
            dispatchFinished((ItemHolder) this.pendingRemovals.get(removalIndex));
            this.pendingRemovals.remove(removalIndex);
        }
        for (int i = this.pendingAdditions.size() - 1; i >= 0; i--) {
            ItemHolder holder = (ItemHolder) this.pendingAdditions.get(i);
            holder.itemView.setAlpha(1.0f);
            dispatchFinished(holder);
            this.pendingAdditions.remove(i);
        }
        // Each change dispatches its old and new holder separately and skips any side that is
        // already null; the whole list is cleared after the loop.
        int changeIndex = this.pendingChanges.size();
        while (true) {
            changeIndex--;
            if (changeIndex < 0) {
                break;
            }
            PendingChange change = (PendingChange) this.pendingChanges.get(changeIndex);
            ItemHolder oldHolder = change.oldHolder;
            if (oldHolder != null) {
                endChangeAnimation(change, oldHolder);
            }
            ItemHolder newHolder = change.newHolder;
            if (newHolder != null) {
                endChangeAnimation(change, newHolder);
            }
        }
        this.pendingChanges.clear();
        // If no list holds anything once the pending lists are cleared, there are no batches or
        // running animations to settle, and the method stops here.
        if (!hasPendingAnimations()) {
            return;
        }
        for (int i = this.movesList.size() - 1; i >= 0; i--) {
            ArrayList moves = (ArrayList) this.movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                PendingMove move = (PendingMove) moves.get(j);
                View view = move.holder.itemView;
                view.setTranslationY(0.0f);
                view.setTranslationX(0.0f);
                dispatchFinished(move.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    this.movesList.remove(moves);
                }
            }
        }
        for (int i = this.additionsList.size() - 1; i >= 0; i--) {
            ArrayList additions = (ArrayList) this.additionsList.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                ItemHolder holder = (ItemHolder) additions.get(j);
                holder.itemView.setAlpha(1.0f);
                dispatchFinished(holder);
                additions.remove(j);
                if (additions.isEmpty()) {
                    this.additionsList.remove(additions);
                }
            }
        }
        for (int i = this.changesList.size() - 1; i >= 0; i--) {
            ArrayList changes = (ArrayList) this.changesList.get(i);
            int j = changes.size();
            while (true) {
                j--;
                if (j < 0) {
                    break;
                }
                PendingChange change = (PendingChange) changes.get(j);
                ItemHolder oldHolder = change.oldHolder;
                if (oldHolder != null) {
                    endChangeAnimation(change, oldHolder);
                }
                ItemHolder newHolder = change.newHolder;
                if (newHolder != null) {
                    endChangeAnimation(change, newHolder);
                }
                if (changes.isEmpty()) {
                    this.changesList.remove(changes);
                }
            }
        }
        // Animations that are still running are cancelled only after all staged entries are
        // settled.
        cancelAll(this.changeAnimations);
        cancelAll(this.moveAnimations);
        cancelAll(this.addAnimations);
        cancelAll(this.removeAnimations);
        ArrayList listeners = this.finishedListeners;
        if (listeners.size() > 0) {
            listeners.get(0).getClass();
            throw new ClassCastException();
        }
        listeners.clear();
    }

    @Override
    public final boolean hasPendingAnimations() {
        return (this.pendingAdditions.isEmpty() && this.pendingChanges.isEmpty() && this.pendingMoves.isEmpty() && this.pendingRemovals.isEmpty() && this.moveAnimations.isEmpty() && this.changeAnimations.isEmpty() && this.addAnimations.isEmpty() && this.removeAnimations.isEmpty() && this.movesList.isEmpty() && this.additionsList.isEmpty() && this.changesList.isEmpty()) ? false : true;
    }

    /**
     * The start point adds the view's current translation to fromX and fromY, so a view caught
     * mid-flight moves from where it is drawn: fromX 0, translationX 20 and toX 100 give deltaX 80
     * and a translation of -80.
     */
    public final boolean animateMove(ItemHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        int translationX = fromX + ((int) view.getTranslationX());
        int translationY = fromY + ((int) holder.itemView.getTranslationY());
        resetAnimation(holder);
        int deltaX = toX - translationX;
        int deltaY = toY - translationY;
        // A zero move is finished at once and returns false, telling the caller that nothing was
        // queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        this.pendingMoves.add(new PendingMove(holder, translationX, translationY, toX, toY));
        return true;
    }

    public final void dispatchFinishedWhenDone() {
        if (hasPendingAnimations()) {
            return;
        }
        ArrayList listeners = this.finishedListeners;
        if (listeners.size() > 0) {
            listeners.get(0).getClass();
            throw new ClassCastException();
        }
        listeners.clear();
    }

    public final void endChangeAnimationsFor(ArrayList list, ItemHolder holder) {
        for (int size = list.size() - 1; size >= 0; size--) {
            PendingChange change = (PendingChange) list.get(size);
            // A change stays in the list until both its old and new holders have been settled.
            if (endChangeAnimation(change, holder) && change.oldHolder == null && change.newHolder == null) {
                list.remove(change);
            }
        }
    }

    public final boolean endChangeAnimation(PendingChange change, ItemHolder holder) {
        // The new-holder slot is checked first; a holder in neither slot leaves the change as it
        // is and returns false.
        if (change.newHolder == holder) {
            change.newHolder = null;
        } else {
            if (change.oldHolder != holder) {
                return false;
            }
            change.oldHolder = null;
        }
        View view = holder.itemView;
        View view2 = holder.itemView;
        view.setAlpha(1.0f);
        view2.setTranslationX(0.0f);
        view2.setTranslationY(0.0f);
        dispatchFinished(holder);
        return true;
    }

    public final void resetAnimation(ItemHolder holder) {
        // The interpolator is set on the holder's view animator before endAnimation cancels the
        // animator and settles the holder.
        if (interpolator == null) {
            interpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(interpolator);
        endAnimation(holder);
    }
}
