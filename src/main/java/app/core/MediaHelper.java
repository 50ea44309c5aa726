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

    /**
     * The DASH manifest (MPD) of a play-URL answer's {@code dash} block: one period with the video
     * representations (only quality {@code videoId} when given, only codec family {@code codecPrefix},
     * e.g. "avc1"/"hev1"/"av01", when given and present) and the audio ones (only {@code audioId}
     * when given and present), each addressed by its base URL and SegmentBase ranges. The trailing
     * mask is the default-argument mask of the call form: bits 2, 4, 8 and 16 drop videoId,
     * codecPrefix, audioId and hdr. With {@code hdr} false, the Dolby Vision/HDR qualities (125, 126)
     * are left out while another quality remains.
     */
    public static String buildDashManifestWithDefaults(org.json.JSONObject dash, Object videoId, String codecPrefix,
            Object audioId, boolean hdr, int mask) {
        if ((mask & 2) != 0) videoId = null;
        if ((mask & 4) != 0) codecPrefix = null;
        if ((mask & 8) != 0) audioId = null;
        if ((mask & 16) != 0) hdr = false;
        if (dash == null) return null;
        double duration = dash.optDouble("duration", 0);
        double minBuffer = dash.optDouble("minBufferTime", dash.optDouble("min_buffer_time", 1.5));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\"")
                .append(" type=\"static\" mediaPresentationDuration=\"PT").append(duration).append("S\"")
                .append(" minBufferTime=\"PT").append(minBuffer).append("S\">\n<Period>\n");
        List<org.json.JSONObject> videos = dashTracks(dash.optJSONArray("video"));
        if (videoId != null) videos = keepMatching(videos, "id", videoId.toString());
        if (codecPrefix != null && codecPrefix.length() > 0) {
            List<org.json.JSONObject> sameCodec = new ArrayList<>();
            for (org.json.JSONObject v : videos) if (v.optString("codecs").startsWith(codecPrefix)) sameCodec.add(v);
            if (!sameCodec.isEmpty()) videos = sameCodec;
        }
        if (!hdr) {
            List<org.json.JSONObject> sdr = new ArrayList<>();
            for (org.json.JSONObject v : videos) if (v.optInt("id") != 125 && v.optInt("id") != 126) sdr.add(v);
            if (!sdr.isEmpty()) videos = sdr;
        }
        List<org.json.JSONObject> audios = dashTracks(dash.optJSONArray("audio"));
        org.json.JSONObject dolby = dash.optJSONObject("dolby");
        if (dolby != null) audios.addAll(dashTracks(dolby.optJSONArray("audio")));
        org.json.JSONObject flac = dash.optJSONObject("flac");
        if (flac != null && flac.optJSONObject("audio") != null) audios.add(flac.optJSONObject("audio"));
        if (audioId != null) audios = keepMatching(audios, "id", audioId.toString());
        appendAdaptationSet(sb, "video", videos);
        appendAdaptationSet(sb, "audio", audios);
        return sb.append("</Period>\n</MPD>\n").toString();
    }

    static List<org.json.JSONObject> dashTracks(org.json.JSONArray array) {
        List<org.json.JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The tracks whose key equals value, or all of them when none does. */
    static List<org.json.JSONObject> keepMatching(List<org.json.JSONObject> tracks, String key, String value) {
        List<org.json.JSONObject> kept = new ArrayList<>();
        for (org.json.JSONObject t : tracks) if (t.optString(key).equals(value)) kept.add(t);
        return kept.isEmpty() ? tracks : kept;
    }

    static void appendAdaptationSet(StringBuilder sb, String type, List<org.json.JSONObject> tracks) {
        if (tracks.isEmpty()) return;
        sb.append("<AdaptationSet contentType=\"").append(type).append("\" segmentAlignment=\"true\">\n");
        for (org.json.JSONObject t : tracks) {
            String mime = t.optString("mimeType", t.optString("mime_type", type + "/mp4"));
            String codecs = t.optString("codecs");
            String base = t.optString("baseUrl", t.optString("base_url"));
            org.json.JSONObject seg = t.optJSONObject("SegmentBase");
            if (seg == null) seg = t.optJSONObject("segment_base");
            String init = seg == null ? "" : seg.optString("Initialization", seg.optString("initialization"));
            String index = seg == null ? "" : seg.optString("indexRange", seg.optString("index_range"));
            sb.append("<Representation id=\"").append(t.optInt("id")).append('-').append(escapeXml(codecs))
                    .append("\" bandwidth=\"").append(t.optLong("bandwidth")).append("\" mimeType=\"").append(escapeXml(mime))
                    .append("\" codecs=\"").append(escapeXml(codecs)).append('"');
            if ("video".equals(type)) {
                sb.append(" width=\"").append(t.optInt("width")).append("\" height=\"").append(t.optInt("height")).append('"');
                String frameRate = t.optString("frameRate", t.optString("frame_rate"));
                if (frameRate.length() > 0) sb.append(" frameRate=\"").append(escapeXml(frameRate)).append('"');
            }
            sb.append(">\n<BaseURL>").append(escapeXml(base)).append("</BaseURL>\n");
            if (index.length() > 0) {
                sb.append("<SegmentBase indexRange=\"").append(index).append("\"><Initialization range=\"")
                        .append(init).append("\"/></SegmentBase>\n");
            }
            sb.append("</Representation>\n");
        }
        sb.append("</AdaptationSet>\n");
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
