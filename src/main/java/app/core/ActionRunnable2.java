/*
 * Applies the outcome of a finished network action to the screen that started it. A nonzero mode
 * treats target as a NativePlayerActivity and finishes a follow or unfollow. Mode 0 treats target
 * as a ChapterAdapter and removes a deleted comment or reply from its lists, counts and selection.
 * The constructor's followingOrLiked flag has two uses: it is the new follow state, or it says
 * whether the deleted item is a reply. Every edit goes straight into fields and views of the
 * target, and the Toast and TextView calls here need the UI thread.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class ActionRunnable2 implements Runnable {

    public final int mode;
    public final Object target;
    public final boolean success;
    public final boolean following;
    public final long commentId;

    public ActionRunnable2(Object ref, boolean success, boolean followingOrLiked, long commentId, int mode) {
        this.mode = mode;
        this.target = ref;
        this.success = success;
        this.following = followingOrLiked;
        this.commentId = commentId;
    }

    @Override
    public final void run() {
        try {
            if (mode != 0) {
                NativePlayerActivity context = (NativePlayerActivity) target;
                // The pending flag is cleared first, whatever the outcome.
                context.followPending = false;

                if (success) {
                    context.following = following;
                    Context ctx = context;
                    Toast.makeText(ctx, following ? ctx.getString(R.string.common_follow_following) : ctx.getString(R.string.common_unfollowed), Toast.LENGTH_SHORT).show();
                    context.refreshActionButtons();

                    // The group picker opens only after a successful follow. It gets the owner's
                    // name, or an empty string when videoInfo or its ownerName is null.
                    if (context.following) {
                        String ownerMid = "";
                        VideoInfo videoInfo = context.videoInfo;
                        if (videoInfo != null && videoInfo.ownerName != null) {
                            ownerMid = videoInfo.ownerName;
                        }
                        new GroupPickerPanel(context, commentId, ownerMid, new LabelFormatter(16)).loadGroups();
                    }
                } else {
                    UiHelper.showActivityToast(context, R.string.common_action_failed, context, 0);
                }

                // Controls are refreshed on both outcomes, after followPending has been cleared.
                context.refreshControls();
                return;
            }

            ChapterAdapter panel = (ChapterAdapter) target;
            Context ctx = panel.context;
            List replies = panel.comments;
            LinkedHashMap replyCounts = panel.counts;

            Context toastCtx = ctx;
            int msgRes = success ? R.string.comment_action_deleted : R.string.common_action_failed;
            Toast.makeText(toastCtx, msgRes, Toast.LENGTH_SHORT).show();

            // A failed deletion only shows the toast; lists and counts stay untouched.
            if (!success) return;

            long targetRpid = commentId;
            // The total drops by one for the deleted item plus, for a top-level comment, its reply
            // count.
            int countDecrement = 1;

            // For a reply, each parent's child list is searched in turn. Only the first parent
            // whose list held the rpid is updated, because the loop breaks after it.
            if (following) {
                for (Map.Entry entry : (Set<Map.Entry>) panel.replyLists.entrySet()) {
                    long parentRpid = ((Number) entry.getKey()).longValue();
                    List children = (List) entry.getValue();

                    if (CollectionUtilsKt.removeAllMatching(children, new IdPredicate(targetRpid))) {
                        Integer currentCount = (Integer) replyCounts.get(parentRpid);
                        // The parent's stored count is lowered by one and kept at zero or above. A
                        // missing count is read as 0, so it stays 0.
                        int count = (currentCount != null ? currentCount.intValue() : 0) - 1;
                        if (count < 0) count = 0;

                        replyCounts.put(Long.valueOf(parentRpid), Integer.valueOf(count));

                        Iterator iterator1 = replies.iterator();
                        JSONObject targetParent = null;
                        while (iterator1.hasNext()) {
                            Object obj = iterator1.next();
                            // The parent comment's JSON gets the same count under rcount, keeping
                            // it in step with replyCounts.
                            if (((JSONObject) obj).optLong("rpid") == parentRpid) {
                                targetParent = (JSONObject) obj;
                                break;
                            }
                        }

                        if (targetParent != null) {
                            targetParent.put("rcount", count);
                        }
                        break;
                    }
                }
            } else {
                // For a top-level comment, the same index is removed from both replies and rows,
                // so the two lists must share indexes.
                Iterator iterator2 = replies.iterator();
                int targetIndex = -1;
                int index = 0;
                while (iterator2.hasNext()) {
                    if (((JSONObject) iterator2.next()).optLong("rpid") == targetRpid) {
                        targetIndex = index;
                        break;
                    }
                    ++index;
                }

                if (targetIndex >= 0) {
                    // Example: a comment with rcount 3 makes the decrement 1 + 3 = 4, and a
                    // commentCount of 10 becomes 6.
                    countDecrement += ((JSONObject) replies.get(targetIndex)).optInt("rcount", 0);
                    replies.remove(targetIndex);
                    panel.rows.remove(targetIndex);
                }
            }

            // Clamped at zero, so a stale count never goes negative.
            int totalCommentCount = panel.commentCount - countDecrement;
            if (totalCommentCount < 0) totalCommentCount = 0;
            panel.commentCount = totalCommentCount;

            TextView countView = panel.countView;
            if (countView != null) {
                countView.setText(ctx.getString(R.string.common_comments_with_count, Integer.valueOf(totalCommentCount)));
            }

            int newSelected = panel.selectedIndex;
            // The selection is capped at items.size() minus two and never falls below zero. With 5
            // items, an index of 4 becomes 3; with one item it becomes 0.
            int maxIndex = panel.items.size() - 2;
            if (maxIndex < 0) maxIndex = 0;

            if (newSelected > maxIndex) {
                newSelected = maxIndex;
            }

            panel.selectedIndex = newSelected;
            panel.refresh(0);
        } catch (Throwable thrown) {
            // Checked exceptions, such as JSONException from put, leave run unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from JSON access) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
