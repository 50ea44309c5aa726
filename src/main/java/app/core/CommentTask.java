/*
 * Runnable carrying one of two comment-reply steps, chosen by which constructor built it. The
 * ChapterAdapter form runs with a reply already fetched: it reports success or failure in a toast
 * and, on success, adds the reply to the adapter's cached lists and bumps its counters and count
 * label. The CommentPanel form sends the reply request itself, then posts the result to the main
 * handler through ResultRunnable2. The request therefore runs on whichever thread runs this task.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public final class CommentTask implements Runnable {
    /**
     * 0 from the ChapterAdapter constructor, 1 from the CommentPanel one; run treats any nonzero
     * value as the panel form.
     */
    public final int type;
    public final Object target;
    /**
     * In the adapter form this is the posted reply, null on failure; in the panel form it is only
     * passed on to ResultRunnable2.
     */
    public final JSONObject json;
    public final boolean flag;
    public final long parentId;
    public final long commentId;
    /**
     * A fallback JSONObject comment in the adapter form, the reply text in the panel form.
     */
    public final Object data;

    public CommentTask(ChapterAdapter target, JSONObject json, boolean flag, long parentId, long commentId, JSONObject data) {
        this.type = 0;
        this.target = target;
        this.json = json;
        this.flag = flag;
        this.parentId = parentId;
        this.commentId = commentId;
        this.data = data;
    }

    @Override
    public final void run() {
        // JSONObject.put throws the checked JSONException, so any throwable is rethrown unchecked
        // below.
        try {
            boolean flag = this.flag;
            JSONObject reply = this.json;
            switch (this.type) {
                case 0:
                    ChapterAdapter chapterAdapter = (ChapterAdapter) this.target;
                    JSONObject fallbackComment = (JSONObject) this.data;
                    Context context = chapterAdapter.context;
                    LinkedHashMap counts = chapterAdapter.counts;
                    Toast.makeText(context, reply != null ? R.string.comment_reply_success : R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                    if (reply != null) {
                        chapterAdapter.refreshItems();
                        long commentId = this.commentId;
                        // Example: flag true and parentId 7 target comment 7; flag true with
                        // parentId 0, or flag false, target commentId.
                        long targetId = (flag && this.parentId != 0) ? this.parentId : commentId;
                        List list = (List) chapterAdapter.replyLists.get(Long.valueOf(targetId));
                        // The reply is stored and counted only if this target's replies are
                        // already cached; otherwise only the comment and the totals below change.
                        if (list != null) {
                            list.add(reply);
                            Integer num = (Integer) counts.get(Long.valueOf(targetId));
                            counts.put(Long.valueOf(targetId), Integer.valueOf((num != null ? num.intValue() : 0) + 1));
                        }
                        ArrayList items = chapterAdapter.comments;
                        int size = items.size();
                        JSONObject parentComment = null;
                        for (int index = 0; index < size; index++) {
                            JSONObject item = (JSONObject) items.get(index);
                            if (item.optLong("rpid") == targetId) {
                                parentComment = item;
                                break;
                            }
                        }
                        // Without a loaded comment whose rpid matches, the rcount bump lands on
                        // the fallback object instead.
                        if (parentComment != null) {
                            fallbackComment = parentComment;
                        }
                        fallbackComment.put("rcount", fallbackComment.optInt("rcount", 0) + 1);
                        // The overall count and its label rise by one whether or not a cached list
                        // existed.
                        int newCount = chapterAdapter.commentCount + 1;
                        chapterAdapter.commentCount = newCount;
                        TextView textView = chapterAdapter.countView;
                        if (textView != null) {
                            textView.setText(context.getString(R.string.common_comments_with_count, Integer.valueOf(newCount)));
                        }
                        chapterAdapter.selectPosition(0);
                        return;
                    }
                    return;
                default:
                    CommentPanel commentPanel = (CommentPanel) this.target;
                    String text = (String) this.data;
                    BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                    long replyCommentId = this.commentId;
                    // The network call blocks the current thread; the main handler then receives
                    // its result together with flag and json.
                    JSONObject replyComment = BilibiliApi.replyComment(1, commentPanel.oid, this.parentId, replyCommentId, text);
                    Handler mainHandler = CommentPanel.mainHandler();
                    Runnable runnable = new ResultRunnable2(commentPanel, replyComment, flag, reply);
                    mainHandler.post(runnable);
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public CommentTask(CommentPanel target, long parentId, long commentId, String data, boolean flag, JSONObject json) {
        type = 1;
        this.target = target;
        this.parentId = parentId;
        this.commentId = commentId;
        this.data = data;
        this.flag = flag;
        this.json = json;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
