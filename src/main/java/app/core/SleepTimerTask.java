/*
 * Repeating sleep-timer tick posted on TimedOverlay.mainHandler. It compares the shared deadline
 * with the elapsed-realtime clock. At expiry it stops the active background audio service and
 * closes a front player screen. In the last 30 seconds it shows a per-second countdown banner on
 * the front activity. Before that, it sleeps until the 30-second mark.
 */
package app.core;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.BackgroundAudioService;
import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

public final class SleepTimerTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        BackgroundAudioService backgroundAudioService1;
        // Remaining time in milliseconds on the elapsed-realtime clock, which keeps counting
        // during device sleep and ignores wall-clock changes.
        long jElapsedRealtime = TimedOverlay.elapsedRealtimeDeadline - SystemClock.elapsedRealtime();
        String str = "getString(...)";
        if (jElapsedRealtime <= 0) {
            Log.w("SleepTimer", "expired after " + TimedOverlay.timeoutMinutes + " min, stopping playback");
            TimedOverlay.showForMinutes(0);
            BackgroundAudioService backgroundAudioService = BackgroundAudioService.instance;
            // The service is stopped only if an instance exists and is neither stopped nor
            // released.
            if (backgroundAudioService != null && !backgroundAudioService.stopped && !backgroundAudioService.released) {
                backgroundAudioService1 = backgroundAudioService;
            } else {
                backgroundAudioService1 = null;
            }
            if (backgroundAudioService1 != null) {
                backgroundAudioService1.stopEverything();
            }
            BTApp app = BTApp.instance;
            // Only the first entry of pendingActivities is checked, and it is finished only if it
            // is a native or live player activity. Other screens stay open.
            Activity activity = (Activity) CollectionUtils.firstOrNull(MediaUtils.getApp().pendingActivities);
            if (!(activity instanceof NativePlayerActivity) && !(activity instanceof LivePlayerActivity)) {
                return;
            }
            activity.finish();
            return;
        }
        // 最后 30 秒内每秒刷新一次倒计时提示
        if (jElapsedRealtime <= 30000L) {
            // Rounds up to whole seconds: 29,001 ms shows 30 and 1 ms shows 1, so the banner never
            // reads 0 before expiry.
            int i = (int) ((jElapsedRealtime + 999) / 1000);
            BTApp app = BTApp.instance;
            Activity activity2 = (Activity) CollectionUtils.firstOrNull(MediaUtils.getApp().pendingActivities);
            // If the front activity has changed, the banner is dismissed so it is not left on a
            // screen that is no longer in front.
            if (activity2 != TimedOverlay.hostActivity) {
                TimedOverlay.dismiss();
            }
            Window window = activity2 != null ? activity2.getWindow() : null;
            Object decorView = window != null ? window.getDecorView() : null;
            FrameLayout frameLayout = decorView instanceof FrameLayout ? (FrameLayout) decorView : null;
            if (frameLayout != null) {
                BannerView bannerView = TimedOverlay.overlayView;
                // The banner is created and attached once per host and reused on later ticks,
                // where only its text changes.
                if (bannerView == null) {
                    bannerView = new BannerView(activity2);
                    frameLayout.addView(bannerView, Assertions.overlayLayoutParams(activity2));
                    TimedOverlay.overlayView = bannerView;
                    TimedOverlay.hostActivity = activity2;
                }
                // Raised on every tick so views added later do not cover it.
                bannerView.bringToFront();
                String string = activity2.getString(R.string.settings_sleep_timer_countdown, Integer.valueOf(i));
                UtilsKt.checkNotNullParam(str, string);
                bannerView.showPersistent(string);
            }
            // Reposts every second until expiry, even when no FrameLayout decor view was found.
            TimedOverlay.mainHandler.postDelayed(this, 1000L);
            return;
        }
        // With 90,000 ms left, the next run comes in 60,000 ms, right at the countdown threshold.
        TimedOverlay.mainHandler.postDelayed(this, jElapsedRealtime - 30000L);
    }
}
