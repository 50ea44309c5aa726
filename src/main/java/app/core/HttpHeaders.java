package app.core;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;

/**
 * Request headers for the site's web API: browser user agent, referer, and the active account's
 * cookies (SESSDATA, bili_jct, DedeUserID) plus the device buvid cookies. The user agent is always
 * sent.
 */
public final class HttpHeaders {
    public static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    private HttpHeaders() {
    }

    /**
     * {@code requireSession} adds the login cookies of the active account when it has any;
     * {@code includeUserAgent} is kept for callers that ask for it explicitly.
     */
    public static LinkedHashMap build(boolean requireSession, boolean includeUserAgent) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", USER_AGENT);
        headers.put("Referer", "https://www.bilibili.com/");
        StringBuilder cookies = new StringBuilder();
        String b3 = BuvidManager.buvid3;
        if (b3 != null && b3.length() > 0) cookies.append("buvid3=").append(b3);
        String b4 = BuvidManager.buvid4;
        if (b4 != null && b4.length() > 0) cookies.append(cookies.length() == 0 ? "" : "; ").append("buvid4=").append(b4);
        if (requireSession && AccountStore.prefs != null) {
            SharedPreferences prefs = AccountStore.getActivePrefs();
            String sess = prefs != null ? prefs.getString("sessdata", null) : null;
            if (sess != null && sess.length() > 0) {
                if (cookies.length() > 0) cookies.append("; ");
                cookies.append("SESSDATA=").append(sess);
                String jct = prefs.getString("bili_jct", null);
                if (jct != null && jct.length() > 0) cookies.append("; bili_jct=").append(jct);
                cookies.append("; DedeUserID=").append(AccountStore.getActiveAccountId());
            }
        }
        if (cookies.length() > 0) headers.put("Cookie", cookies.toString());
        return headers;
    }
}
