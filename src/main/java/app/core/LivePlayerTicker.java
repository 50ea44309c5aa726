package app.core;

import android.widget.TextView;

import com.elvetix.bt.LivePlayerActivity;

/**
 * The live player's two repeating ticks on the main handler. Kind 0 (danmaku sync) shows held-back
 * danmaku whose send time the playback position has reached, every 100 ms while sync is on. Kind 1
 * (info) refreshes the info line (watchers, streaming time) and the stats overlay once a second
 * while there is a live start time, a PK end time or the stats overlay to keep current.
 */
public final class LivePlayerTicker implements Runnable {
    public static final long SYNC_INTERVAL_MS = 100L;
    public static final long INFO_INTERVAL_MS = 1000L;
    /** A held-back danmaku older than this is shown anyway, so a stalled stream doesn't hoard them. */
    public static final long MAX_HOLD_MS = 30000L;

    public final int kind;
    public final LivePlayerActivity activity;

    public LivePlayerTicker(int kind, LivePlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LivePlayerActivity activity = this.activity;
        if (activity.finished || activity.isFinishing()) return;
        if (kind == 0) {
            if (!activity.danmakuSync) return;
            long wallClock = activity.getPlaybackWallClockMs();
            long now = System.currentTimeMillis();
            DanmakuView view = activity.danmakuView;
            while (true) {
                PendingDanmaku next = activity.pendingDanmaku.peekFirst();
                if (next == null) break;
                // With the playback clock unknown, everything held is shown at once.
                boolean due = wallClock == -9223372036854775807L || next.timestamp <= wallClock
                        || now - next.receivedAt > MAX_HOLD_MS;
                if (!due) break;
                activity.pendingDanmaku.pollFirst();
                if (view != null) {
                    view.addStyledText(next.text, next.color, false, next.emotes);
                }
            }
            activity.mainHandler.postDelayed(this, SYNC_INTERVAL_MS);
            return;
        }
        TextView info = activity.infoView;
        if (info != null) {
            info.setText(activity.buildInfoLine());
        }
        activity.updateStatsDisplay();
        if (activity.liveStartTime > 0L || activity.pkEndTime > 0L
                || AppPrefs.getBoolPref("live_show_stats", false)) {
            activity.mainHandler.postDelayed(this, INFO_INTERVAL_MS);
        }
    }
}
