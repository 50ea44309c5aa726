package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Work with one boolean argument, run on the owner's executor. Kind 3 (the comment panel's
 * follow button) follows ({@code value} true) or unfollows the panel's uploader, then on the main
 * thread sets the panel's following state and redraws its header on success, or shows the
 * failure toast.
 */
public final class BooleanArgTask implements Runnable {
    public final CommentPanel panel;
    public final boolean value;
    public final int kind;

    public BooleanArgTask(CommentPanel panel, boolean value, int kind) {
        this.panel = panel;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CommentPanel panel = this.panel;
        boolean follow = this.value;
        long mid = panel.ownerMid;
        boolean ok = mid > 0L && BilibiliApi.followUser(mid, follow);
        CommentPanel.mainHandler().post(() -> {
            if (ok) {
                panel.following = follow;
                Toast.makeText(panel.context, follow ? R.string.common_follow_following : R.string.common_unfollowed, Toast.LENGTH_SHORT).show();
                panel.updateHeader();
            } else {
                Toast.makeText(panel.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
