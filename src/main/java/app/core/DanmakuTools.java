package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Danmaku helpers of the live player: the filter dump log and the check before sending.
 */
public final class DanmakuTools {
    /** Where filter dumps go (under the cache dir); the plug-in config server lists and clears them. */
    public static final String DUMP_DIR = "danmaku_filter_dumps";

    private DanmakuTools() {
    }

    /**
     * Opens a filter dump for one screen session: items go to "&lt;source&gt;_&lt;label&gt;_&lt;time&gt;.jsonl" and
     * the summary, written on close, to the matching "_summary.json". Null when the file can't be
     * created; the screen then goes on without a dump.
     */
    public static FilterStatsLogger openFilterLogger(Context context, String source, String label, int level) {
        try {
            File dir = new File(context.getCacheDir(), DUMP_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            String base = source + "_" + label + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            return new FilterStatsLogger(new File(dir, base + ".jsonl"), new File(dir, base + "_summary.json"), source, label, level);
        } catch (Exception e) {
            Log.w("DanmakuTools", "filter dump not opened", e);
            return null;
        }
    }

    /**
     * Sending needs a logged-in, unexpired session; otherwise a toast says so and false is
     * returned.
     */
    public static boolean ensureCanSend(Context context) {
        SharedPreferences prefs = AccountStore.getActivePrefs();
        String session = prefs != null ? prefs.getString("sessdata", null) : null;
        if (session != null && session.length() > 0 && !AccountStore.isActiveSessionExpired()) {
            return true;
        }
        Toast.makeText(context, R.string.common_login_required, Toast.LENGTH_SHORT).show();
        return false;
    }
}
