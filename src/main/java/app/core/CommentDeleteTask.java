/*
 * Runnable that updates a comment panel after a delete attempt on the comment with id rpid. It
 * always shows a success or failure toast. On success it takes the comment out of the panel's list
 * and out of any stacked pages beneath it, keeps the selection in range, and lowers the comment
 * counts. For a reply it also lowers the reply counts and the replies title.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentDeleteTask implements Runnable {
    public final CommentPanel owner;
    /**
     * True when the delete succeeded. A failed delete only shows the failure toast.
     */
    public final boolean deleted;
    public final boolean isReply;
    /**
     * For a top-level comment, the number removed beyond the comment itself. It is ignored when
     * isReply is true.
     */
    public final int deltaCount;
    public final long rpid;

    public CommentDeleteTask(CommentPanel owner, boolean deleted, boolean isReply, int deltaCount, long rpid) {
        this.owner = owner;
        this.deleted = deleted;
        this.isReply = isReply;
        this.deltaCount = deltaCount;
        this.rpid = rpid;
    }

    @Override
    public final void run() {
        CommentPanel panel = this.owner;
        Context activity = panel.activity;
        boolean deleted = this.deleted;
        int msgId = deleted ? R.string.comment_action_deleted : R.string.common_action_failed;
        Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show();
        if (deleted) {
            Iterator itemIterator = panel.items.iterator();
            int index = 0;
            int targetIndex = -1;
            while (itemIterator.hasNext()) {
                JSONObject json = ((CommentItem) itemIterator.next()).json;
                // Only the first item whose JSON rpid matches is removed from the visible list.
                // Items without JSON are skipped.
                if (json != null && json.optLong("rpid") == this.rpid) {
                    targetIndex = index;
                    break;
                }
                index++;
            }
            if (targetIndex >= 0) {
                // The list is copied, the copy is edited, and the copy is assigned back, so
                // panel.items is replaced rather than changed in place.
                ArrayList mutable = CollectionsKt.toArrayList(panel.items);
                mutable.remove(targetIndex);
                panel.items = mutable;
                int selected = panel.selectedIndex;
                int maxIndex = mutable.size() - 1;
                // This keeps the selection between 0 and the last index. With 5 items and
                // selection 4, removing one leaves 4 items and the selection becomes 3. An emptied
                // list leaves the selection at 0.
                if (maxIndex < 0) {
                    maxIndex = 0;
                }
                if (selected > maxIndex) {
                    selected = maxIndex;
                }
                panel.selectedIndex = selected;
                panel.resetItems(panel.items);
                panel.scrollToSelected();
            }
            // The pages under this one (the list a replies page was opened from) lose it too.
            for (CommentPanel.Page page : panel.pending) {
                // Unlike the visible list, every matching row is removed from these pages.
                page.items.removeIf(row -> ((CommentItem) row).json != null && ((CommentItem) row).json.optLong("rpid") == rpid);
            }
            boolean isReply = this.isReply;
            if (isReply) {
                Iterator parentIterator = panel.items.iterator();
                CommentItem firstReplyParent = null;
                while (true) {
                    if (!parentIterator.hasNext()) {
                        break;
                    }
                    Object next = parentIterator.next();
                    // The reply count lives on the first "reply_parent" item left in the current
                    // list. If there is none, the reply counters are not touched.
                    if (UtilsKt.areEqual(((CommentItem) next).type, "reply_parent")) {
                        firstReplyParent = (CommentItem) next;
                        break;
                    }
                }

                JSONObject json = firstReplyParent != null ? firstReplyParent.json : null;
                if (json != null) {
                    // Both the parent's rcount and the panel's totalCount drop by one and stop at
                    // 0, so a count of 0 stays 0.
                    int reduced = json.optInt("rcount", 0) - 1;
                    if (reduced < 0) {
                        reduced = 0;
                    }
                    try {
                        json.put("rcount", reduced);
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                    int totalReplies = panel.totalCount - 1;
                    if (totalReplies < 0) {
                        totalReplies = 0;
                    }
                    panel.totalCount = totalReplies;
                    TextView titleView = panel.titleView;
                    if (titleView != null) {
                        titleView.setText(activity.getString(R.string.common_replies_count, totalReplies));
                    }
                }
            }
            // A reply removes one comment. A top-level comment removes itself plus deltaCount, so
            // a deltaCount of 3 lowers the total by 4.
            int deltaCount = isReply ? 1 : this.deltaCount + 1;
            int newTotal = panel.commentCount - deltaCount;
            if (newTotal < 0) {
                newTotal = 0;
            }
            panel.commentCount = newTotal;
            // The comment-count title is rewritten only when no pages are stacked under this one.
            if (panel.pending.isEmpty()) {
                TextView titleView = panel.titleView;
                if (titleView != null) {
                    titleView.setText(activity.getString(R.string.common_comments_with_count, newTotal));
                }
            }
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception leaves run() unchanged even
        // though run() declares no checked exceptions.
        throw (T) thrown;
    }
}
