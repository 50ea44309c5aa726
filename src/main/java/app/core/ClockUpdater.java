/*
 * Self-rescheduling tick for a ClockOverlay. Each run rewrites the date text, optionally writes
 * the battery percentage into the time view, and then posts itself back on the overlay's handler.
 * Depending on alignSeconds, the next tick lands on the next whole second or the next whole minute
 * of wall-clock time.
 */
package app.core;

import android.content.Intent;
import android.content.IntentFilter;

public final class ClockUpdater implements Runnable {
    public final boolean alignSeconds;
    public final boolean showBattery;
    public final ClockOverlay target;

    public ClockUpdater(ClockOverlay clockOverlay, boolean z, boolean z2) {
        this.target = clockOverlay;
        this.showBattery = z;
        this.alignSeconds = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long delay;
        ClockOverlay clockOverlay = this.target;
        if (clockOverlay.dateView != null) {
            clockOverlay.dateView.setText(ClockOverlay.buildClockText(clockOverlay));
        }
        if (this.showBattery && clockOverlay.timeView != null) {
            clockOverlay.timeView.setText(batteryText(clockOverlay));
        }
        if (this.alignSeconds) {
            // Subtracting the time already spent in the current unit aligns the tick. At
            // 12,345,678 ms the minute branch gives 60000 - 45678 = 14322 ms, so the next run
            // falls on the minute.
            delay = 1000 - (System.currentTimeMillis() % 1000);
        } else {
            delay = 60000 - (System.currentTimeMillis() % 60000);
        }
        clockOverlay.handler.postDelayed(this, delay);
    }

    private static String batteryText(ClockOverlay clockOverlay) {
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // broadcast without subscribing to later ones.
            Intent registerReceiver = clockOverlay.rootLayout.getContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int intExtra = registerReceiver != null ? registerReceiver.getIntExtra("level", -1) : -1;
            int intExtra2 = registerReceiver != null ? registerReceiver.getIntExtra("scale", 100) : 100;
            int i = -1;
            // The level is scaled to a percentage, so level 45 of scale 50 gives 90. A missing
            // intent, a non-positive scale or any exception yields an empty string.
            if (intExtra2 > 0) {
                i = (intExtra * 100) / intExtra2;
            }
            if (i >= 0) {
                return i + "%";
            }
            return "";
        } catch (Exception unused) {
            return "";
        }
    }
}
