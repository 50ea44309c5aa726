/*
 * Deferred action for the native player, run through invoke(). Its branch is fixed by which
 * constructor built it. The (activity, value) form applies the value as the playback speed and
 * resets the comment panel. The (value, activity) form stores the value as the danmaku area
 * preference, reapplies the danmaku settings and rebuilds the panel's settings list.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class DanmakuAreaTask implements ItemSource {
    public final int kind;
    public final double areaValue;
    public final NativePlayerActivity activity;

    public DanmakuAreaTask(NativePlayerActivity activity, double areaValue) {
        this.kind = 0;
        this.activity = activity;
        this.areaValue = areaValue;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        NativePlayerActivity activity = this.activity;
        double d = this.areaValue;
        // kind is only ever set to 0 or 1 by the constructors, and every value other than 0 takes
        // the preference branch.
        switch (i) {
            case 0:
                WeakReference reference = NativePlayerActivity.instanceRef;
                activity.setPlaybackSpeed(d);
                CommentPanel panelController = activity.commentPanel;
                if (panelController != null) {
                    panelController.reset();
                }
                return MediaHelper.UNIT;
            default:
                WeakReference reference2 = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Writes the value first and then asks the activity to reapply its danmaku
                // preferences. After that, the panel steps back one level and is refilled with a
                // freshly built settings list.
                AppPrefs.putDoublePref(d, "danmaku_area");
                activity.applyDanmakuPrefs();
                CommentPanel panelController2 = activity.commentPanel;
                if (panelController2 != null) {
                    panelController2.navigateBack();
                }
                CommentPanel panelController3 = activity.commentPanel;
                if (panelController3 != null) {
                    panelController3.setItems(activity.buildDanmakuSettingsItems());
                }
                return MediaHelper.UNIT;
        }
    }

    public DanmakuAreaTask(double areaValue, NativePlayerActivity activity) {
        this.kind = 1;
        this.areaValue = areaValue;
        this.activity = activity;
    }
}
