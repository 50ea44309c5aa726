/*
 * Handles touches on one action item of the video detail screen. Each event first goes to
 * handleTouchDrawable with the item's position and slot. A press then focuses the item and may
 * schedule a delayed DetailAdapter run, and a release may start VideoDetailTask2 on a worker for
 * the loaded video. The listener writes the activity's focus, busy and pending fields directly.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.elvetix.bt.VideoDetailActivity;

public final class VideoItemTouchListener implements View.OnTouchListener {
    public final int position;
    public final int slot;
    public final VideoDetailActivity activity;
    public final String id;

    public VideoItemTouchListener(int i, int i2, VideoDetailActivity videoDetailActivity, String str) {
        this.position = i;
        this.slot = i2;
        this.activity = videoDetailActivity;
        this.id = str;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        UtilsKt.checkNotNull(view);
        UtilsKt.checkNotNull(motionEvent);
        MediaUtils.handleTouchDrawable(view, motionEvent, this.position, this.slot);
        switch (motionEvent.getActionMasked()) {
            // Action 0 is ACTION_DOWN.
            case 0:
                this.activity.currentSection = DetailSection.ACTIONS;
                // indexOf gives -1 when id is not among actionKeys.
                this.activity.actionFocusIndex = this.activity.actionKeys.indexOf(this.id);
                this.activity.refreshSectionStyles();
                if (!this.activity.actionBusy) {
                    this.activity.fadeOutTabs();
                    if (!this.activity.actionLabels.isEmpty()) {
                        // When labels are present, pendingBack is set and a new DetailAdapter is
                        // stored and posted to run 350 ms later.
                        this.activity.pendingBack = true;
                        this.activity.autoPlay2 = false;
                        this.activity.hasCover = false;
                        this.activity.detailAdapter = new DetailAdapter(this.activity, 1);
                        this.activity.mainHandler.postDelayed(this.activity.detailAdapter, 350L);
                        break;
                    }
                }
                break;
            // Action 1 is ACTION_UP. The task starts only if consumeBackPress returns false, no
            // action is busy and videoInfo is loaded. actionBusy is set first, so further releases
            // do nothing while it stays set.
            case 1:
                if (!this.activity.consumeBackPress() && !this.activity.actionBusy && this.activity.videoInfo != null) {
                    long j = this.activity.videoInfo.aid;
                    this.activity.actionBusy = true;
                    this.activity.runOnWorker(new VideoDetailTask2(j, this.activity, 0));
                    break;
                }
                break;
            // ACTION_MOVE and any other action return false, leaving the event unconsumed.
            case 2:
            default:
                return false;
            // ACTION_CANCEL calls consumeBackPress and ignores its result.
            case 3:
                this.activity.consumeBackPress();
                break;
        }
        // Down, up and cancel events are consumed.
        return true;
    }
}
