/*
 * Shows this app's download and upload speed and running totals in a small text view added to a
 * given LinearLayout, using TrafficStats byte counts for the process UID. start hides the view and
 * cancels the pending task when the show_net_speed preference is off. Otherwise it builds the view
 * once, resets the sample state, takes a first reading through updateSpeed and posts a
 * ScheduledTask on the main-thread handler after 500 ms. updateSpeed compares each reading with
 * the previous one stored in the last* fields.
 */
package app.core;

import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public final class NetSpeedOverlay {
    public static final int uid = android.os.Process.myUid();
    /**
     * Captured once when the class loads, so the totals shown count bytes since then, not since
     * start was called.
     */
    public static long initialRxBytes = TrafficStats.getUidRxBytes(uid);
    public static long initialTxBytes = TrafficStats.getUidTxBytes(uid);
    public final Handler handler;
    public TextView speedView;
    public long lastRxBytes;
    public long lastTxBytes;
    public long lastTimeMillis;
    public final LinearLayout container;
    /**
     * Kept so that a later start can remove it from the handler before rescheduling.
     */
    public ScheduledTask updateTask;

    public NetSpeedOverlay(LinearLayout container) {
        this.container = container;
        handler = new Handler(Looper.getMainLooper());
    }

    public final void start() {
        if (updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
        updateTask = null;
        if (speedView != null) {
            speedView.setVisibility(View.GONE);
        }

        // With the preference off, start ends here with the view hidden and updateTask cleared.
        if (!AppPrefs.getBoolPref("show_net_speed", false)) return;
        if (updateTask == null) {
            if (AppPrefs.getBoolPref("show_net_speed", false)) {
                LinearLayout linearLayout = this.container;
                if (speedView == null) {
                    int screenWidth = AppContextHolder.screenWidthPx;
                    // The padding depends on screen width, so the view cannot be built before the
                    // width is known; a zero or negative value throws instead.
                    if (screenWidth <= 0) {
                        throw new IllegalStateException(
                                "ScreenAdapter not initialized — call init(context) first");
                    }
                    TextView textView = new TextView(linearLayout.getContext());
                    textView.setTextColor(-256);
                    textView.setBackgroundColor(0x80000000); // 半透明黑
                    textView.setTypeface(Typeface.create(
                            Typeface.MONOSPACE,
                            Typeface.BOLD
                    ));
                    ViewUtils.setTextSizeSp(14f, textView);
                    textView.setLineSpacing(0f, 0.85f);
                    // Padding scales with width relative to 960 px: a 1920 px screen gives 2 * 2.0
                    // = 4 px, and widths under 480 px give 0 after the int cast.
                    int pad = (int) (2 * (screenWidth / 960f));
                    textView.setPadding(pad, pad, pad, pad);
                    textView.setFocusable(false);
                    textView.setFocusableInTouchMode(false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMarginStart(pad);
                    params.gravity = Gravity.BOTTOM;
                    linearLayout.addView(textView, params);
                    speedView = textView;
                }
                if (speedView != null) {
                    speedView.setVisibility(View.VISIBLE);
                }
                // Zeroing lastTimeMillis makes the next updateSpeed take the first-sample branch,
                // so it shows 0K/s instead of a rate measured across the time the overlay was off.
                lastRxBytes = 0;
                lastTxBytes = 0;
                lastTimeMillis = 0;
                updateSpeed();
                updateTask = new ScheduledTask(10, this);
                this.handler.postDelayed(updateTask, 500);
            }
        }
    }

    public final void updateSpeed() {
        try {
            StringBuilder sb = new StringBuilder();
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            long now = System.currentTimeMillis();
            // Totals are bytes since class load divided by 1024 * 1024, so 3,145,728 bytes shows
            // as 3M.
            double totalRxMB = (rx - initialRxBytes) / (double) (1024 * 1024);
            double totalTxMB = (tx - initialTxBytes) / (double) (1024 * 1024);
            if (lastTimeMillis <= 0) {
                // First sample: no previous reading to compute a rate from
                sb.append(String.format("D     0K/s %6.0fM", Arrays.copyOf(new Object[]{totalRxMB}, 1)));
                sb.append(String.format("\nU     0K/s %6.0fM", Arrays.copyOf(new Object[]{totalTxMB}, 1)));
            } else {
                double deltaT = (now - lastTimeMillis) / 1000.0;
                // If the clock did not advance or went backwards, the builder stays empty and the
                // view text is cleared for this sample, while the last* fields still move to the
                // new reading.
                if (deltaT > 0) {
                    // The rate is the byte delta over seconds over 1024: 512,000 bytes in 0.5 s
                    // gives 1000K/s.
                    double inKBps = ((double) (rx - lastRxBytes)) / deltaT / (double) 1024;
                    sb.append(String.format("D%6.0fK/s %6.0fM", inKBps, totalRxMB));
                    double outKBps = ((double) (tx - lastTxBytes)) / deltaT / (double) 1024;
                    sb.append(String.format("\nU%6.0fK/s %6.0fM", outKBps, totalTxMB));
                }
            }
            lastRxBytes = rx;
            lastTxBytes = tx;
            lastTimeMillis = now;
            if (speedView != null) {
                speedView.setText(sb.toString());
            }
        } catch (Exception ignored) {
        }
    }
}
