package app.core;

import android.os.SystemClock;
import android.util.Log;

/**
 * Marks the live player's lifecycle steps in the log with the time since the previous mark and
 * the thread, so a stall on the way out of the screen (releasing the player, closing sockets) shows
 * which step took the time.
 */
public final class AnrProbe {
    public long lastMarkAt;
    public String lastMark = "";

    public final synchronized void mark(String where) {
        long now = SystemClock.elapsedRealtime();
        long since = lastMarkAt > 0L ? now - lastMarkAt : 0L;
        Log.w("ANRProbe", where + " (+" + since + "ms since " + (lastMark.length() > 0 ? lastMark : "start")
                + ") thread=" + Thread.currentThread().getName());
        lastMark = where;
        lastMarkAt = now;
    }
}
