/*
 * Collects timestamped, colored log lines while the playback flow log preference is on, and starts
 * a LAN log server at most once per instance. Each entry point returns at once when the preference
 * is off. start resets the clock and clears lines, and each appended line posts a task to the main
 * looper.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 调试用黑盒日志: 记录带时间戳的彩色日志行, 并通过 LAN log 服务输出.
 */
public final class LogOverlay {

    public final Activity activity;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final PlaybackLogServer server = new PlaybackLogServer(new CallableTask(11, this));
    /**
     * This is set after the first start3 call, so later start calls do not start the server again.
     */
    public volatile boolean serverRunning = false;
    public android.view.View panel;
    public ScrollView scrollView;
    public TextView textView;
    public int renderedCount;

    public LogOverlay(Activity activity) {
        this.activity = activity;
    }

    // ========== 黑盒日志 ==========
    public long startTime = 0;
    public final ArrayList<LogEntry> lines = new ArrayList<>();

    public static final int COLOR_NEUTRAL = Color.parseColor("#D0D0D0");
    public static final int COLOR_OK = Color.parseColor("#4CAF50");
    public static final int COLOR_WARN = Color.parseColor("#FFC107");
    public static final int COLOR_ERROR = Color.parseColor("#FF5252");

    public final void appendLine(String msg, int color) {
        if (!AppPrefs.showPlaybackFlowLog()) return;
        // Elapsed seconds are measured from start, or are 0 before start has run. A start at 1000
        // ms and a log at 3456 ms gives "  2.46s  msg".
        double elapsed = startTime > 0 ? (System.currentTimeMillis() - startTime) / 1000.0 : 0.0;
        String text = String.format("%6.2fs  %s\n", elapsed, msg);
        // lines is locked here and in start, which clears it under the same lock, so appends from
        // other threads and the clear do not interleave.
        synchronized (lines) { lines.add(new LogEntry(text, color)); }
        uiHandler.post(new LogOverlayTask(this, 1));
    }

    public final void info(String msg) {
        UtilsKt.checkParameterIsNotNull("msg", msg);
        appendLine(msg, COLOR_NEUTRAL);
    }

    public final void error(String msg) {
        UtilsKt.checkParameterIsNotNull("msg", msg);
        appendLine(msg, COLOR_ERROR);
    }

    public final void success(String msg) {
        UtilsKt.checkParameterIsNotNull("msg", msg);
        appendLine(msg, COLOR_OK);
    }

    public final void warn(String msg) {
        UtilsKt.checkParameterIsNotNull("msg", msg);
        appendLine(msg, COLOR_WARN);
    }

    public final void start() {
        // 同时启动 LAN log server (仅 playback flow log 开启时)
        if (!AppPrefs.showPlaybackFlowLog()) return;
        startTime = System.currentTimeMillis();
        synchronized (lines) { lines.clear(); }
        uiHandler.post(new LogOverlayTask(this, 3));
        String ip = MediaHelper.getLocalIpAddress();
        if (ip == null) {
            // With no local IP, this warning becomes the first line after the clear and the server
            // stays stopped. serverRunning is still false, so a later start tries again.
            warn("\ud83d\udce1 LAN log: 无可用网络，未启动");
            return;
        }
        if (!serverRunning) {
            int port = server.start3(9530);
            serverRunning = true;
            // The address shown combines the local IP with the port that start3 returns.
            success("\ud83d\udce1 LAN log \u2192 http://" + ip + ":" + port);
            success("build  0.9.40-api19  b48538b  2026-10-10 09:24:54 UTC");
        }
    }
}
