/*
 * Keeps a process-wide offset between server time and device time, taken from HTTP Date headers
 * and persisted in SharedPreferences, so currentServerTimeMillis returns server-aligned time.
 * loadFromPrefs has to run first for the offset to be saved and for the one-time history repair to
 * happen.
 */
package app.core;

import android.content.SharedPreferences;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ServerClock {
    /**
     * Starts true and is cleared after the first parsed header once prefs are loaded, so
     * repairHistoryTimestamps runs at most once per process.
     */
    public static boolean offsetSynced = true;
    public static volatile long serverTimeOffsetMs = 0L;
    public static SharedPreferences prefs = null;
    public static final ServerClock INSTANCE = new ServerClock();
    public static final SimpleDateFormat httpDateFormat;

    static {
        SimpleDateFormat format;

        // Uses the RFC 1123 form of HTTP date headers, and parsing is non-lenient, so malformed
        // dates are rejected rather than adjusted.
        format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        format.setLenient(false);
        httpDateFormat = format;
    }

    public static long currentServerTimeMillis() {
        return System.currentTimeMillis() + serverTimeOffsetMs;
    }

    public final synchronized void loadFromPrefs(SharedPreferences prefs) {
        ServerClock.prefs = prefs;
        serverTimeOffsetMs = prefs.getLong("server_time_offset_ms", 0L);
    }

    // Parses an HTTP date header and stores the offset between server and local time.
    public final synchronized void setServerDate(String dateHeader) {
        if (dateHeader == null) {
            return;
        }
        try {
            // A header that does not parse throws ParseException, which is caught below and leaves
            // the previous offset in place.
            Date date = httpDateFormat.parse(dateHeader);
            if (date == null) {
                return;
            }
            long serverMs = date.getTime();
            // The offset is positive when the server is ahead; a server 5 s ahead of the device
            // gives 5000, which currentServerTimeMillis adds back.
            serverTimeOffsetMs = serverMs - System.currentTimeMillis();
            SharedPreferences sp = prefs;
            if (sp != null) {
                SharedPreferences.Editor putLong;

                SharedPreferences.Editor editor = sp.edit();
                if (editor != null && (putLong = editor.putLong("server_time_offset_ms", serverTimeOffsetMs)) != null) {
                    putLong.apply();
                } 
            } 
            if (offsetSynced && prefs != null) {
                // Server time is passed in seconds.
                AppPrefs.INSTANCE.repairHistoryTimestamps(serverMs / 1000);
                offsetSynced = false;
            } 
        } catch (Exception exception) {
        } 
    }


}
