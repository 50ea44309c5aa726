/*
 * Runnable that performs one of six actions on an UpSpaceActivity, chosen by an int mode. Modes 0,
 * 2, 3 and 4 touch views or scroll directly. Mode 1 and the default case make API calls, then post
 * their results through the activity's mainHandler to a follow-up task.
 */
package app.core;

import android.view.View;

import com.elvetix.bt.UpSpaceActivity;

public final class UpSpaceTask implements Runnable {
    public final int mode;
    public final UpSpaceActivity activity;

    public UpSpaceTask(UpSpaceActivity upSpaceActivity, int i) {
        this.mode = i;
        this.activity = upSpaceActivity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        UpSpaceActivity upSpaceActivity = this.activity;
        // Each view-based case first checks for null and does nothing if the view is missing.
        switch (i) {
            case 0:
                View view = upSpaceActivity.headerContainer;
                if (view != null) {
                    int height = view.getHeight();
                    ScreenGridView screenGridView = upSpaceActivity.contentList;
                    if (screenGridView != null) {
                        // Pads the list below the header by its height plus 10 density-scaled
                        // pixels. For example, height 120 with scale 2.0 gives 140, and the fade
                        // inset set below is then 20. setPadding is skipped when the value is
                        // unchanged, but the inset and redraw always happen.
                        int topPadding = height + ((int) (10 * upSpaceActivity.getDensityScale()));
                        if (screenGridView.getPaddingTop() != topPadding) {
                            screenGridView.setPadding(screenGridView.getPaddingLeft(), topPadding, screenGridView.getPaddingRight(), screenGridView.getPaddingBottom());
                        }
                        screenGridView.setTopFadeInset(topPadding - height);
                        screenGridView.invalidate();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Looks up the space's IP location, then hands the string to a TaskDispatcher with
                // code 22 on mainHandler.
                String ipLocation = BilibiliApi.INSTANCE.getSpaceIpLocation(upSpaceActivity.upMid);
                upSpaceActivity.mainHandler.post(new TaskDispatcher(upSpaceActivity, ipLocation, 22));
                return;
            case 2:
                View view2 = upSpaceActivity.sortNewestTab;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                return;
            case 3:
                PageBar actionBarHandler = upSpaceActivity.filterHeader;
                if (actionBarHandler != null) {
                    actionBarHandler.requestInitialFocus();
                    return;
                }
                return;
            case 4:
                upSpaceActivity.scrollToTop();
                return;
            default:
                // Sends the opposite of the current following flag and posts the boolean result to
                // UpSpaceTask2 with mode 1; the activity's flag is not changed here.
                boolean followUser = BilibiliApi.followUser(upSpaceActivity.upMid, !upSpaceActivity.following);
                upSpaceActivity.mainHandler.post(new UpSpaceTask2(followUser, upSpaceActivity, 1));
                return;
        }
    }
}
