package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Shows on the main thread the answer of undoing "not interested" (TaskRunnable kind 1, started
 * from the card's undo task). On success the video loses its undo task and the card, if it still
 * shows that video, is bound again, which takes the not-interested overlay away. A failure keeps
 * the overlay and says so.
 */
public final class DislikeResultRunnable implements Runnable {
    public final boolean success;
    public final VideoItem item;
    public final VideoCardView card;
    public final CardOptionsHelper helper;

    public DislikeResultRunnable(boolean success, VideoItem item, VideoCardView card, CardOptionsHelper helper) {
        this.success = success;
        this.item = item;
        this.card = card;
        this.helper = helper;
    }

    @Override
    public final void run() {
        if (!this.success) {
            Toast.makeText(this.helper.getHostContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        VideoItem item = this.item;
        item.playbackInfo = null;
        VideoCardView card = this.card;
        if (card != null && card.video == item) {
            card.bind(item);
        }
    }
}
