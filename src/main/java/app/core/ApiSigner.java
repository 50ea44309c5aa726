package app.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs app-API and TV-login query parameters: appkey and ts are added, and sign is the MD5 of the
 * sorted parameters joined with '&' followed by the app secret.
 * The app key and secret are kept encoded in the app and are not part of this source, so both are
 * empty here and decode hands its argument back unchanged: it knows no encoding.
 */
public class ApiSigner {
    public static final ApiSigner INSTANCE = new ApiSigner();

    public static String appKey = "";
    public static String appSecret = "";

    public static String decode(String value) {
        return value;
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of params with appkey, ts and sign added. */
    public static Map sign(Map params) {
        TreeMap sorted = new TreeMap(params);
        sorted.put("appkey", decode(appKey));
        sorted.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder query = new StringBuilder();
        for (Object o : sorted.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        LinkedHashMap signed = new LinkedHashMap(sorted);
        signed.put("sign", digest(query + decode(appSecret)));
        return signed;
    }

    /** The same signing; the flag names the app API's form, which signs the same way. */
    public Map sign(Map params, boolean appForm) {
        return sign(params);
    }
}
