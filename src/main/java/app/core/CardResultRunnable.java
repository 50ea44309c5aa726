package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Shows on the main thread the answer of a card-options request run off it, chosen by kind.
 * Kind 0 is "watch later" (FeedTask kind 0); kind 1 is saving the video's favourite folders
 * (TaskRunnable kind 2, started by saveSelection). A success tells the user and closes the
 * options; a failure says so and, for kind 1, clears the in-flight flag so the choice can be sent
 * again.
 */
public final class CardResultRunnable implements Runnable {
    public final CardOptionsHelper helper;
    public final boolean success;
    public final int kind;

    public CardResultRunnable(CardOptionsHelper helper, boolean success, int kind) {
        this.helper = helper;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CardOptionsHelper helper = this.helper;
        if (!this.success) {
            if (this.kind == 1) {
                helper.requesting = false;
            }
            Toast.makeText(helper.getHostContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(helper.getHostContext(),
                this.kind == 0 ? R.string.video_detail_watch_later_added : R.string.video_detail_favorited, Toast.LENGTH_SHORT).show();
        helper.dismiss();
    }
}
