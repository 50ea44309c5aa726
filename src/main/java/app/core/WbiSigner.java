package app.core;

import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Signs web API query parameters the way the site's "wbi" endpoints expect: adds {@code wts} and
 * {@code w_rid} = md5(sorted query + mixin key). The mixin key comes from the two key images named
 * by the nav endpoint and is cached for the day.
 */
public final class WbiSigner {
    public static final WbiSigner INSTANCE = new WbiSigner();

    private static final int[] MIXIN_TABLE = {
            46, 47, 18, 2, 53, 8, 23, 32, 15, 50, 10, 31, 58, 3, 45, 35, 27, 43, 5, 49,
            33, 9, 42, 19, 29, 28, 14, 39, 12, 38, 41, 13, 37, 48, 7, 16, 24, 55, 40,
            61, 26, 17, 0, 1, 60, 51, 30, 4, 22, 25, 54, 21, 56, 59, 6, 63, 57, 62, 11,
            36, 20, 34, 44, 52};

    public static volatile String mixinKey;
    public static volatile long mixinKeyAt;

    private WbiSigner() {
    }

    /** Same as {@link #signWbiParams}. */
    public final LinkedHashMap sign(Map params, boolean requireSession) {
        return signWbiParams(params, requireSession);
    }

    /**
     * Returns the parameters sorted by key with wts and w_rid added, or null when the mixin key
     * cannot be fetched.
     */
    public final LinkedHashMap signWbiParams(Map params, boolean requireSession) {
        String key = getMixinKey(requireSession);
        if (key == null) {
            return null;
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Object o : params.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String v = String.valueOf(e.getValue()).replaceAll("[!'()*]", "");
            sorted.put(String.valueOf(e.getKey()), v);
        }
        sorted.put("wts", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder query = new StringBuilder();
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            out.put(e.getKey(), e.getValue());
        }
        out.put("w_rid", md5(query + key));
        return out;
    }

    /**
     * Signs app-API parameters: adds ts and a sign over the sorted query. The app key itself is
     * added by the caller's ApiSigner where needed.
     */
    public static Map<String, String> signAppParams(Map params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Object o : params.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            sorted.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        if (!sorted.containsKey("ts")) {
            sorted.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        LinkedHashMap<String, String> out = new LinkedHashMap<>(sorted);
        out.put("sign", md5(query.toString()));
        return out;
    }

    /** The day's mixin key, fetched from the nav endpoint's wbi_img once a day. */
    public static synchronized String getMixinKey(boolean requireSession) {
        long now = System.currentTimeMillis();
        if (mixinKey != null && now - mixinKeyAt < 86_400_000L) {
            return mixinKey;
        }
        try {
            String body = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/web-interface/nav",
                    HttpHeaders.build(requireSession, false));
            if (body == null) return mixinKey;
            JSONObject img = new JSONObject(body).optJSONObject("data");
            BilibiliApi.loggedIn = img != null && img.optBoolean("isLogin", false);
            img = img != null ? img.optJSONObject("wbi_img") : null;
            if (img == null) return mixinKey;
            String raw = fileStem(img.optString("img_url")) + fileStem(img.optString("sub_url"));
            if (raw.length() < 64) return mixinKey;
            StringBuilder sb = new StringBuilder();
            for (int i : MIXIN_TABLE) sb.append(raw.charAt(i));
            mixinKey = sb.substring(0, 32);
            mixinKeyAt = now;
        } catch (Exception e) {
            Log.w("WbiSigner", "getMixinKey error", e);
        }
        return mixinKey;
    }

    static String fileStem(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%7E", "~");
        } catch (Exception e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
