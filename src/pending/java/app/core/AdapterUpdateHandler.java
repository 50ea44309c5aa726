/*
 * Applies adapter and animation events to one RecyclerView, working directly on its child views,
 * its recycler's cached holders and its item animator. Position changes are applied both to
 * attached children and to cached holders so their positions stay in step, and each such change
 * ends by requesting a layout. The animation methods queue work on the view's ItemAnimatorImpl and
 * call W when there is something to run. Child lookups walk the raw child list of n, hidden views
 * included, and filter hidden ones out where needed.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import java.util.ArrayList;

public final class AdapterUpdateHandler implements ProgressTracker {
    public final RecyclerView recyclerView;

    public AdapterUpdateHandler(RecyclerView view) {
        this.recyclerView = view;
    }

    @Override
    public final void reset() {
        this.recyclerView.r0();
    }

    @Override
    public final float clamp() {
        if (this.recyclerView.v.f()) {
            return (-this.recyclerView.k0);
        }
        if (this.recyclerView.v.e()) {
            return (-this.recyclerView.j0);
        }
        return 0.0f;
    }

    @Override
    public final boolean accept(float f) {
        RecyclerView recyclerView = this.recyclerView;
        int vertical;
        int horizontal;
        // Only one axis gets the value, chosen by v.f() and then v.e(). The int cast truncates
        // toward zero, so 0.7 or -0.7 gives 0 and the method returns false without calling r0 or
        // H.
        if (recyclerView.v.f()) {
            vertical = (int) f;
            horizontal = 0;
        } else {
            if (recyclerView.v.e()) {
                horizontal = (int) f;
            } else {
                horizontal = 0;
            }
            vertical = 0;
        }
        if (horizontal == 0 && vertical == 0) {
            return false;
        }
        recyclerView.r0();
        return recyclerView.H(horizontal, vertical, 0, Integer.MAX_VALUE);
    }

    public final void dispatchUpdate(EditOperation editOperation) {
        // Only types 1, 2, 4 and 8 are routed, each to its own method on v with the operation's
        // start and end. Type 4 also passes the RecyclerView, and any other type is ignored.
        int i = editOperation.type;
        if (i != 1) {
            if (i != 2) {
                if (i != 4) {
                    if (i == 8) {
                        this.recyclerView.v.j0(editOperation.startPos, editOperation.endPos);
                        return;
                    }
                    return;
                }
                this.recyclerView.v.m0(this.recyclerView, editOperation.startPos, editOperation.endPos);
                return;
            }
            this.recyclerView.v.k0(editOperation.startPos, editOperation.endPos);
            return;
        }
        this.recyclerView.v.h0(editOperation.startPos, editOperation.endPos);
    }

    public final ItemViewHolder findViewHolderForPosition(int i) {
        // Looks for a valid holder at position i. A hidden match is kept while the scan goes on,
        // and the first visible match ends the scan. If only hidden holders match, null is
        // returned, so callers get only visible holders.
        RecyclerView recyclerView = this.recyclerView;
        int count = recyclerView.n.rawChildCount();
        ItemViewHolder itemViewHolder = null;
        for (int i2 = 0; i2 < count; i2++) {
            ItemViewHolder holder = RecyclerView.L(recyclerView.n.rawChildAt(i2));
            if (holder != null && !holder.isInvalid() && holder.position == i) {
                itemViewHolder = holder;
                if (!((ArrayList) recyclerView.n.hiddenViews).contains(holder.itemView)) {
                    break;
                }
            }
        }
        if (itemViewHolder == null || ((ArrayList) recyclerView.n.hiddenViews).contains(itemViewHolder.itemView)) {
            return null;
        }
        return itemViewHolder;
    }

    public final void onItemRangeChanged(int positionStart, int itemCount, Object obj) {
        ItemViewHolder cachedHolder;
        RecyclerView recyclerView = this.recyclerView;
        int count = recyclerView.n.rawChildCount();
        // i is the exclusive end of the range, so positionStart 3 with itemCount 2 covers
        // positions 3 and 4.
        int i = itemCount + positionStart;
        for (int i2 = 0; i2 < count; i2++) {
            View child = recyclerView.n.rawChildAt(i2);
            ItemViewHolder holder = RecyclerView.L(child);
            if (holder != null && !holder.shouldIgnore()) {
                int i3 = holder.position;
                if (i3 >= positionStart && i3 < i) {
                    holder.addFlags(2);
                    // A null payload adds flag 1024, and once that flag is set no more payloads
                    // are collected for the holder. Otherwise the payload is appended to a list
                    // that is created on first use together with its unmodifiable view.
                    if (obj == null) {
                        holder.addFlags(1024);
                    } else if ((holder.flags & 1024) == 0) {
                        if (holder.payloads == null) {
                            ArrayList arrayList = new ArrayList();
                            holder.payloads = arrayList;
                            holder.unmodifiablePayloads = Collections.unmodifiableList(arrayList);
                        }
                        holder.payloads.add(obj);
                    }
                    ((BaseLayoutParams) child.getLayoutParams()).insetsDirty = true;
                }
            }
        }
        ViewRecycler recycler = recyclerView.k;
        ArrayList arrayList2 = recycler.cachedViews;
        int size = arrayList2.size();
        // Cached holders in the range get flag 2 and go to recycleCachedViewAt. Walking from the
        // end means that if that call removes the entry at the current index, entries not yet
        // visited keep their indexes.
        while (true) {
            size--;
            if (size < 0) {
                break;
            }
            cachedHolder = (ItemViewHolder) arrayList2.get(size);
            if (cachedHolder == null) {
                continue;
            } else {
                int i4 = cachedHolder.position;
                if (i4 >= positionStart && i4 < i) {
                    cachedHolder.addFlags(2);
                    recycler.recycleCachedViewAt(size);
                }
            }
        }
        recyclerView.t0 = true;
    }

    public final void offsetPositions(int positionStart, int itemCount) {
        RecyclerView recyclerView = this.recyclerView;
        int count = recyclerView.n.rawChildCount();
        for (int i = 0; i < count; i++) {
            ItemViewHolder holder = RecyclerView.L(recyclerView.n.rawChildAt(i));
            // Each attached holder at or after positionStart shifts by itemCount, except ignored
            // ones; with positionStart 4 and itemCount 2, position 4 becomes 6 and position 3
            // stays.
            if (holder != null && !holder.shouldIgnore() && holder.position >= positionStart) {
                if (RecyclerView.L0) {
                    holder.toString();
                }
                holder.offsetPosition(itemCount, false);
                recyclerView.p0.structureChanged = true;
            }
        }
        ArrayList arrayList = recyclerView.k.cachedViews;
        int size = arrayList.size();
        int i2 = 0;
        while (i2 < size) {
            ItemViewHolder cachedHolder = (ItemViewHolder) arrayList.get(i2);
            if (cachedHolder != null && cachedHolder.position >= positionStart) {
                if (RecyclerView.L0) {
                    cachedHolder.toString();
                }
                cachedHolder.offsetPosition(itemCount, false);
                i2++;
            } else {
                i2++;
            }
        }
        recyclerView.requestLayout();
        recyclerView.s0 = true;
    }

    public final void onItemMoved(int fromPosition, int toPosition) {
        RecyclerView recyclerView = this.recyclerView;
        int count = recyclerView.n.rawChildCount();
        // Holders between the two positions, both ends included, step one place toward the vacated
        // slot, while the holder at fromPosition jumps to toPosition. Moving 2 to 5 maps 2 to 5, 3
        // to 2, 4 to 3 and 5 to 4; moving 5 to 2 maps 5 to 2, 2 to 3, 3 to 4 and 4 to 5. Cached
        // holders below follow the same rule.
        int i = fromPosition < toPosition ? -1 : 1;
        int min = Math.min(fromPosition, toPosition);
        int max = Math.max(fromPosition, toPosition);
        for (int i2 = 0; i2 < count; i2++) {
            ItemViewHolder holder = RecyclerView.L(recyclerView.n.rawChildAt(i2));
            if (holder != null) {
                int i3 = holder.position;
                if (i3 >= min && i3 <= max) {
                    if (RecyclerView.L0) {
                        holder.toString();
                    }
                    if (holder.position == fromPosition) {
                        holder.offsetPosition(toPosition - fromPosition, false);
                    } else {
                        holder.offsetPosition(i, false);
                    }
                    recyclerView.p0.structureChanged = true;
                }
            }
        }
        ArrayList arrayList = recyclerView.k.cachedViews;
        int cachedOffset = fromPosition < toPosition ? -1 : 1;
        int cachedStart = fromPosition < toPosition ? fromPosition : toPosition;
        int cachedEnd = fromPosition < toPosition ? toPosition : fromPosition;
        int size2 = arrayList.size();
        for (int i5 = 0; i5 < size2; i5++) {
            ItemViewHolder cachedHolder = (ItemViewHolder) arrayList.get(i5);
            if (cachedHolder != null) {
                int i6 = cachedHolder.position;
                if (i6 >= cachedStart && i6 <= cachedEnd) {
                    if (i6 == fromPosition) {
                        cachedHolder.offsetPosition(toPosition - fromPosition, false);
                    } else {
                        cachedHolder.offsetPosition(cachedOffset, false);
                    }
                    if (RecyclerView.L0) {
                        cachedHolder.toString();
                    }
                }
            }
        }
        recyclerView.requestLayout();
        recyclerView.s0 = true;
    }

    public final void animateChange(ItemViewHolder itemViewHolder, LayoutSnapshot preInfo, LayoutSnapshot postInfo) {
        boolean z;
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.getClass();
        itemViewHolder.setIsRecyclable(false);
        ItemAnimatorImpl animator = (ItemAnimatorImpl) recyclerView.U;
        // postInfo must be non-null whenever preInfo is given, since both corners are read.
        if (preInfo != null) {
            animator.getClass();
            int i = preInfo.left;
            int i2 = preInfo.top;
            int i3 = postInfo.left;
            int i4 = postInfo.top;
            // A changed corner becomes a move animation, and W runs only if animateMove returns
            // true.
            if (i != i3 || i2 != i4) {
                z = animator.animateMove(itemViewHolder, i, i2, i3, i4);
                if (z) {
                    recyclerView.W();
                    return;
                }
                return;
            }
        }
        // Without preInfo, or when the corner is unchanged, the view is reset, made fully
        // transparent and queued as a pending addition, and W always runs.
        animator.resetAnimation(itemViewHolder);
        itemViewHolder.itemView.setAlpha(0.0f);
        animator.pendingAdditions.add(itemViewHolder);
        recyclerView.W();
    }

    public final void animatePersistence(ItemViewHolder itemViewHolder, LayoutSnapshot preInfo, LayoutSnapshot postInfo) {
        RecyclerView recyclerView = this.recyclerView;
        // The holder leaves the recycler's scrap and is passed to g before any animation. preInfo
        // must be non-null here, while a null postInfo falls back to the view's current left and
        // top.
        recyclerView.k.unscrapView(itemViewHolder);
        recyclerView.g(itemViewHolder);
        itemViewHolder.setIsRecyclable(false);
        ItemAnimatorImpl animator = (ItemAnimatorImpl) recyclerView.U;
        animator.getClass();
        int i = preInfo.left;
        int i2 = preInfo.top;
        View view = itemViewHolder.itemView;
        int left = postInfo == null ? view.getLeft() : postInfo.left;
        int top = postInfo == null ? view.getTop() : postInfo.top;
        boolean z = true;
        // z starts true, so the invalid or unmoved case, which queues the holder as a pending
        // removal, always ends with W.
        if (itemViewHolder.isInvalid() || (i == left && i2 == top)) {
            animator.resetAnimation(itemViewHolder);
            animator.pendingRemovals.add(itemViewHolder);
        } else {
            // The view is laid out at its new corner at its current size before the move animates
            // from the old corner. For example, preInfo 0,100 and postInfo 0,200 at size 300 by 80
            // give layout 0,200,300,280 and a move from 0,100 to 0,200.
            view.layout(left, top, view.getWidth() + left, view.getHeight() + top);
            z = animator.animateMove(itemViewHolder, i, i2, left, top);
        }
        if (z) {
            recyclerView.W();
        }
    }

    public final void removeViewAt(int index) {
        ViewGroup viewGroup = this.recyclerView;
        View childAt = viewGroup.getChildAt(index);
        if (childAt != null) {
            RecyclerView.L(childAt);
            childAt.clearAnimation();
        }
        viewGroup.removeViewAt(index);
    }
}
