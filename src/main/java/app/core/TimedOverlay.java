/*
 * Keeps one process-wide overlay and a countdown in static state shared by all callers.
 * showForMinutes cancels any pending dismiss task, removes the current overlay, then records
 * deadlines for the new duration and posts the task on the main thread. dismiss detaches the
 * banner from its parent and clears the activity reference.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class TimedOverlay {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static BannerView overlayView;
    public static Activity hostActivity;
    public static final SleepTimerTask dismissTask = new SleepTimerTask();
    public static int timeoutMinutes;
    public static long elapsedRealtimeDeadline;
    public static long elapsedDeadlineMs;

    public static void dismiss() {
        BannerView v = overlayView;
        if (v != null) {
            v.cancelAll();
            ViewParent parent = v.getParent();
            ViewGroup vg = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (vg != null) {
                vg.removeView(v);
            }
            overlayView = null;
        }
        hostActivity = null;
    }

    public static void showForMinutes(int min) {
        mainHandler.removeCallbacks(dismissTask);
        dismiss();
        timeoutMinutes = min;
        // A zero or negative count only clears both deadlines, so nothing is scheduled.
        if (min <= 0) {
            elapsedRealtimeDeadline = 0L;
            elapsedDeadlineMs = 0L;
            return;
        }
        // The deadline is kept both on the elapsed-realtime clock and on the wall clock.
        long durationMs = min * 60000L;
        long now = SystemClock.elapsedRealtime();
        long elapsedRealtimeDeadline2 = now + durationMs;
        elapsedRealtimeDeadline = elapsedRealtimeDeadline2;
        elapsedDeadlineMs = System.currentTimeMillis() + durationMs;
        mainHandler.post(dismissTask);
    }
}
