package app.core;

import android.content.Context;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.SSLSocket;

/**
 * Kotlin's {@code Unit} and the app's other shared singletons, each one an instance told apart
 * by its kind, with static helpers beside them.
 */
public class MediaHelper {
    /** The one value of a function that returns nothing. */
    public static final MediaHelper UNIT = new MediaHelper(0);

    /** The value a lazy holder keeps until it has computed its own. */
    public static final MediaHelper UNINITIALIZED_VALUE = new MediaHelper(1);

    /** Returned by a dialog launcher that delivers its result later through a callback. */
    public static final MediaHelper NO_RESULT = new MediaHelper(2);

    public static final MediaHelper INSTANCE = new MediaHelper(3);

    public static final MediaHelper MARKER_4 = new MediaHelper(4);

    public static final MediaHelper MARKER_10 = new MediaHelper(10);

    public static final MediaHelper MARKER_15 = new MediaHelper(15);

    public static final MediaHelper MARKER_20 = new MediaHelper(20);

    public static final MediaHelper MARKER_23 = new MediaHelper(23);

    /** The default authenticator of an HTTP client. */
    public static final MediaHelper AUTH_DEFAULT = new MediaHelper(30);

    /** The authenticator that answers no challenge. */
    public static final MediaHelper AUTH_NONE = new MediaHelper(31);

    public static final MediaHelper AUTH_FALLBACK = new MediaHelper(32);

    /** Which singleton this is. */
    public final int kind;

    public MediaHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return kind == 0 ? "kotlin.Unit" : "MediaHelper(" + kind + ")";
    }

    // ---- day ids of the usage statistics: "yyyy-MM-dd" in local time ----

    /** The local day of the moment, e.g. "2026-12-15". */
    public static String formatTimestamp(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMs));
    }

    /** The start of the local day named by the id, or 0 when the id is not a day. */
    public static long parseDateId(String dayId) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dayId);
            return date != null ? date.getTime() : 0L;
        } catch (ParseException e) {
            return 0L;
        }
    }

    // ---- network ----

    /** The device's first non-loopback IPv4 address, or null when it has none. */
    public static String getLocalIpAddress() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (Object each : Collections.list(interfaces)) {
                NetworkInterface networkInterface = (NetworkInterface) each;
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (Object address : Collections.list(networkInterface.getInetAddresses())) {
                    InetAddress inetAddress = (InetAddress) address;
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Same as {@link #getLocalIpAddress}. */
    public static String localIpAddress() {
        return getLocalIpAddress();
    }

    /** Enables TLS 1.2 and 1.3 on the socket where it supports them, beside what is enabled. */
    public static void enableModernProtocols(SSLSocket socket) {
        List supported = Arrays.asList(socket.getSupportedProtocols());
        ArrayList enabled = new ArrayList(Arrays.asList(socket.getEnabledProtocols()));
        for (String protocol : new String[]{"TLSv1.2", "TLSv1.3"}) {
            if (supported.contains(protocol) && !enabled.contains(protocol)) {
                enabled.add(protocol);
            }
        }
        socket.setEnabledProtocols((String[]) enabled.toArray(new String[0]));
    }

    // ---- danmaku filter dumps: a "<name>.jsonl" item file and a "<name>_summary.json" each ----

    /** How many dumps are kept; older ones are deleted. */
    private static final int KEPT_DUMPS = 5;

    /** The directory the filter dumps are written to. */
    public static File getDumpDirectory(Context context) {
        return new File(context.getFilesDir(), "danmaku_filter_dumps");
    }

    private static File[] summaries(File directory) {
        return directory.listFiles(file -> file.isFile() && file.getName().endsWith("_summary.json"));
    }

    /** The newest dump's summary file, or null when there is none. */
    public static File findLatestDump(Context context) {
        File[] summaries = summaries(getDumpDirectory(context));
        if (summaries == null || summaries.length == 0) {
            return null;
        }
        File latest = summaries[0];
        for (File summary : summaries) {
            if (summary.lastModified() > latest.lastModified()) {
                latest = summary;
            }
        }
        return latest;
    }

    /** Deletes all but the newest dumps in the directory, with their item files. */
    public static void deleteOldDumps(File directory) {
        if (directory == null) {
            return;
        }
        File[] summaries = summaries(directory);
        if (summaries == null || summaries.length <= KEPT_DUMPS) {
            return;
        }
        Arrays.sort(summaries, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int i = KEPT_DUMPS; i < summaries.length; i++) {
            File summary = summaries[i];
            String name = summary.getName();
            String items = name.substring(0, name.length() - "_summary.json".length()) + ".jsonl";
            new File(directory, items).delete();
            summary.delete();
        }
    }
}
