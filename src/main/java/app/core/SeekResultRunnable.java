package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

import org.json.JSONObject;

/**
 * Applies a dislike/undo result to a comment: kind 0 (SeekTask) of the comment section
 * (ChapterAdapter), kind 1 (DelayedPostTask) of the player's side panel (CommentPanel). wasHated is
 * the state before the request; on success the comment's "action" becomes 2 (disliked) or 0.
 */
public final class SeekResultRunnable implements Runnable {
    public final Object owner;
    public final boolean success;
    public final boolean isReply;
    public final JSONObject comment;
    public final boolean wasHated;
    public final int kind;

    public SeekResultRunnable(ChapterAdapter owner, boolean success, boolean isReply, JSONObject comment, boolean wasHated, int kind) {
        this.owner = owner;
        this.success = success;
        this.isReply = isReply;
        this.comment = comment;
        this.wasHated = wasHated;
        this.kind = kind;
    }

    /** Kind 1: the answer for the side panel {@code owner}. */
    public SeekResultRunnable(CommentPanel owner, boolean success, boolean isReply, JSONObject comment, boolean wasHated, int kind) {
        this.owner = owner;
        this.success = success;
        this.isReply = isReply;
        this.comment = comment;
        this.wasHated = wasHated;
        this.kind = kind;
    }

    @Override
    public final void run() {
        android.content.Context context = kind == 1 ? ((CommentPanel) owner).context : ((ChapterAdapter) owner).context;
        if (!success) {
            Toast.makeText(context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            comment.put("action", wasHated ? 0 : 2);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        if (kind == 1) {
            if (!wasHated) {
                Toast.makeText(context, R.string.comment_disliked, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        ((ChapterAdapter) owner).refresh(0);
    }
}
