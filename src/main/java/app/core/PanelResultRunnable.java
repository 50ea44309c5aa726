package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a comment action of the comments panel, shown on the main thread. Kind 1 is a
 * like or unlike (ActionRunnable8 kind 3; wasLiked is the state before): on success the comment's
 * own JSON takes the new state ("action" 1 or 0, "like" count one up or down, never below 0) and
 * the rows are redrawn; the toast says whether it worked.
 */
public final class PanelResultRunnable implements Runnable {
    public final CommentPanel panel;
    public final boolean success;
    public final JSONObject comment;
    public final boolean wasLiked;
    public final int kind;

    public PanelResultRunnable(CommentPanel panel, boolean success, JSONObject comment, boolean wasLiked, int kind) {
        this.panel = panel;
        this.success = success;
        this.comment = comment;
        this.wasLiked = wasLiked;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CommentPanel panel = this.panel;
        if (!this.success) {
            Toast.makeText(panel.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean liked = !this.wasLiked;
        try {
            this.comment.put("action", liked ? 1 : 0);
            long likes = this.comment.optLong("like", 0L) + (liked ? 1 : -1);
            this.comment.put("like", Math.max(0L, likes));
        } catch (JSONException e) {
            // Keys and numbers are always valid here.
        }
        if (liked) {
            Toast.makeText(panel.context, R.string.comment_liked, Toast.LENGTH_SHORT).show();
        }
        panel.refreshSelection();
    }
}
