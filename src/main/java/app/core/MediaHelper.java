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

    /**
     * The request headers a stream URL is fetched with: the browser user agent the site's web
     * API is called with, and the site as referer (the live site for live streams, the main site
     * for video and audio, also when the URL is not known).
     */
    public static java.util.Map headersForUrl(String url) {
        java.util.LinkedHashMap headers = new java.util.LinkedHashMap();
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
        boolean live = url != null && (url.contains("/live-bvc/") || url.contains("live.bilibili.com") || url.contains(".live-"));
        headers.put("Referer", live ? "https://live.bilibili.com/" : "https://www.bilibili.com/");
        return headers;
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

    // ---- TLS for the update and plug-in downloads on old releases ----

    /**
     * The socket factory the update check and downloads put on their https connections; null
     * while the platform's own is good enough (API 21 and up) or before {@link #initTls} ran.
     */
    public static volatile javax.net.ssl.SSLSocketFactory sslFactory;

    /** True when {@link #sslFactory} came from the platform's TLS, not from Conscrypt. */
    public static volatile boolean platformTls;

    private static boolean tlsInitialized;

    /**
     * Sets up {@link #sslFactory} once. Below API 21 the platform lacks TLS 1.2 by default, so
     * Conscrypt's context is used where it loads, else the platform's; every socket then gets SNI
     * and the modern protocols. A failure leaves the factory null and the platform default in use.
     */
    public static synchronized void initTls(Context context) {
        if (tlsInitialized) {
            return;
        }
        tlsInitialized = true;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            return;
        }
        try {
            javax.net.ssl.SSLContext sslContext = null;
            ConscryptPlatform conscrypt = ConscryptPlatform.create();
            if (conscrypt != null) {
                sslContext = conscrypt.newSslContext();
            }
            boolean platform = sslContext == null;
            if (platform) {
                sslContext = javax.net.ssl.SSLContext.getInstance("TLS");
            }
            sslContext.init(null, null, null);
            sslFactory = new SniSocketFactory(sslContext.getSocketFactory());
            platformTls = platform;
        } catch (Exception e) {
            android.util.Log.w("MediaHelper", "TLS setup failed", e);
            sslFactory = null;
        }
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

    // ---- numpad dialogs: the app lock, the kids-mode and lock verification, setting a PIN ----

    /** Digits of a PIN; at least this many before OK takes it. */
    private static final int PIN_MIN_LENGTH = 4;
    private static final int PIN_MAX_LENGTH = 16;

    /**
     * Asks for the PIN whose lowercase hex SHA-256 is hash on a numpad (buttons or the remote's
     * digit keys). The right PIN closes the dialog and runs onResult with true. A cancelable
     * dialog closes on back with false; otherwise back runs onBack (the app lock leaves the app).
     * opaque covers the whole screen, so nothing behind the lock shows. hint, when set, is shown
     * under the title.
     */
    public static void showPasscodeDialog(android.app.Activity activity, String title, String hash, String hint, boolean cancelable,
                                          boolean opaque, ItemSource onBack, ValueTransform onResult) {
        showNumpad(activity, title, hint, cancelable, opaque, onBack, new ValueTransform() {
            @Override
            public Object invoke(Object pin) {
                return Boolean.valueOf(sha256Hex((String) pin).equals(hash));
            }
        }, onResult, true);
    }

    /**
     * Asks for a new PIN (at least four digits); OK closes the dialog and runs onResult with the
     * PIN. Back closes it with nothing set.
     */
    public static void showUnlockDialog(android.app.Activity activity, String title, ValueTransform onResult) {
        showNumpad(activity, title, "", true, false, null, null, onResult, false);
    }

    /** Lowercase hex SHA-256 of the text's UTF-8 bytes, as the app lock stores a PIN. */
    public static String sha256Hex(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 255));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The numpad: check (null when setting a PIN) tells whether the digits are right; a right PIN
     * is taken as soon as it is typed, a wrong one on OK shows the wrong-PIN hint and clears.
     */
    private static void showNumpad(final android.app.Activity activity, String title, String hint, final boolean cancelable,
                                   boolean opaque, final ItemSource onBack, final ValueTransform check,
                                   final ValueTransform onResult, final boolean verify) {
        final android.app.Dialog dialog = new android.app.Dialog(activity, opaque
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setCancelable(false);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        android.widget.LinearLayout root = new android.widget.LinearLayout(activity);
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setGravity(android.view.Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xF0202020);

        android.widget.TextView titleView = new android.widget.TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(-1);
        titleView.setTextSize(20);
        titleView.setGravity(android.view.Gravity.CENTER);
        root.addView(titleView);

        if (hint != null && hint.length() > 0) {
            android.widget.TextView hintView = new android.widget.TextView(activity);
            hintView.setText(activity.getString(com.elvetix.bt.R.string.numpad_password_hint, hint));
            hintView.setTextColor(0xB3FFFFFF);
            hintView.setGravity(android.view.Gravity.CENTER);
            root.addView(hintView);
        }

        final android.widget.TextView dots = new android.widget.TextView(activity);
        dots.setTextColor(-1);
        dots.setTextSize(24);
        dots.setGravity(android.view.Gravity.CENTER);
        dots.setMinHeight((int) (40 * density));
        root.addView(dots);

        final android.widget.TextView status = new android.widget.TextView(activity);
        status.setTextColor(0xFFFF6666);
        status.setGravity(android.view.Gravity.CENTER);
        root.addView(status);

        final StringBuilder entered = new StringBuilder();
        final boolean[] done = new boolean[1];
        final Runnable[] submit = new Runnable[1];
        final ValueTransform typed = new ValueTransform() {
            @Override
            public Object invoke(Object key) {
                if (done[0]) {
                    return UNIT;
                }
                int code = ((Integer) key).intValue();
                if (code >= 0 && code <= 9) {
                    if (entered.length() < PIN_MAX_LENGTH) {
                        entered.append((char) ('0' + code));
                        status.setText("");
                    }
                    // The right PIN is taken as soon as it is complete.
                    if (verify && entered.length() >= PIN_MIN_LENGTH && Boolean.TRUE.equals(check.invoke(entered.toString()))) {
                        submit[0].run();
                        return UNIT;
                    }
                } else if (code == -1) {
                    if (entered.length() > 0) {
                        entered.setLength(entered.length() - 1);
                    }
                } else {
                    submit[0].run();
                    return UNIT;
                }
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < entered.length(); i++) {
                    shown.append('\u25CF');
                }
                dots.setText(shown);
                return UNIT;
            }
        };
        submit[0] = new Runnable() {
            @Override
            public void run() {
                String pin = entered.toString();
                boolean ok = verify ? Boolean.TRUE.equals(check.invoke(pin)) : pin.length() >= PIN_MIN_LENGTH;
                if (!ok) {
                    if (verify) {
                        status.setText(com.elvetix.bt.R.string.numpad_hint_wrong);
                    }
                    entered.setLength(0);
                    dots.setText("");
                    return;
                }
                done[0] = true;
                dialog.dismiss();
                onResult.invoke(verify ? Boolean.TRUE : pin);
            }
        };

        // 1-9, then delete, 0, OK.
        android.widget.GridLayout grid = new android.widget.GridLayout(activity);
        grid.setColumnCount(3);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232B", "0", "OK"};
        int[] codes = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, 10};
        android.widget.Button first = null;
        for (int i = 0; i < labels.length; i++) {
            android.widget.Button button = new android.widget.Button(activity);
            button.setText(labels[i]);
            button.setFocusable(true);
            final int code = codes[i];
            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    typed.invoke(code);
                }
            });
            android.widget.GridLayout.LayoutParams params = new android.widget.GridLayout.LayoutParams();
            params.width = (int) (72 * density);
            params.height = (int) (56 * density);
            params.setMargins(pad / 4, pad / 4, pad / 4, pad / 4);
            grid.addView(button, params);
            if (first == null) {
                first = button;
            }
        }
        root.addView(grid);

        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface d, int keyCode, android.view.KeyEvent event) {
                boolean down = event.getAction() == android.view.KeyEvent.ACTION_DOWN;
                if (keyCode >= android.view.KeyEvent.KEYCODE_0 && keyCode <= android.view.KeyEvent.KEYCODE_9) {
                    if (down) {
                        typed.invoke(keyCode - android.view.KeyEvent.KEYCODE_0);
                    }
                    return true;
                }
                if (keyCode >= android.view.KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= android.view.KeyEvent.KEYCODE_NUMPAD_9) {
                    if (down) {
                        typed.invoke(keyCode - android.view.KeyEvent.KEYCODE_NUMPAD_0);
                    }
                    return true;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_DEL) {
                    if (down) {
                        typed.invoke(-1);
                    }
                    return true;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_ESCAPE) {
                    if (!down && event.getRepeatCount() == 0 && !done[0]) {
                        if (cancelable) {
                            done[0] = true;
                            dialog.dismiss();
                            if (verify) {
                                onResult.invoke(Boolean.FALSE);
                            }
                        } else if (onBack != null) {
                            done[0] = true;
                            dialog.dismiss();
                            onBack.invoke();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(root);
        dialog.show();
        if (first != null) {
            first.requestFocus();
        }
    }
}
