package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

import org.json.JSONObject;

/**
 * Applies a like/unlike result (ReportTask) to a comment of the comment section. wasLiked is the
 * state before the request; on success the comment's "action" (1 = liked) and "like" count flip.
 */
public final class LikeResultTask implements Runnable {
    public final ChapterAdapter owner;
    public final boolean success;
    public final JSONObject comment;
    public final boolean wasLiked;
    public final int kind;

    public LikeResultTask(ChapterAdapter owner, boolean success, JSONObject comment, boolean wasLiked, int kind) {
        this.owner = owner;
        this.success = success;
        this.comment = comment;
        this.wasLiked = wasLiked;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!success) {
            Toast.makeText(owner.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            int likes = comment.optInt("like", 0) + (wasLiked ? -1 : 1);
            comment.put("like", likes < 0 ? 0 : likes);
            comment.put("action", wasLiked ? 0 : 1);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        if (!wasLiked) {
            Toast.makeText(owner.context, R.string.comment_liked, Toast.LENGTH_SHORT).show();
        }
        owner.refresh(0);
    }
}
