package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

import org.json.JSONObject;

/**
 * Applies a dislike/undo result (SeekTask) to a comment of the comment section. wasHated is the
 * state before the request; on success the comment's "action" becomes 2 (disliked) or 0.
 */
public final class SeekResultRunnable implements Runnable {
    public final ChapterAdapter owner;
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

    @Override
    public final void run() {
        if (!success) {
            Toast.makeText(owner.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            comment.put("action", wasHated ? 0 : 2);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        owner.refresh(0);
    }
}
