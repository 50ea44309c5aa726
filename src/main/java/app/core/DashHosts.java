package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts of a DASH play-URL answer.
 */
public final class DashHosts {
    private DashHosts() {
    }

    /**
     * The authority (host or host:port) of the base URL of the video entry that plays: the entry
     * of that quality with those codecs, else the first entry of that quality, else the first
     * video entry. Null when there is no video entry or its base URL has no host.
     */
    public static String primaryAuthority(JSONObject dash, int quality, String codecs) {
        JSONArray video = dash != null ? dash.optJSONArray("video") : null;
        if (video == null || video.length() == 0) {
            return null;
        }
        JSONObject sameQuality = null;
        JSONObject chosen = null;
        for (int i = 0; i < video.length() && chosen == null; i++) {
            JSONObject entry = video.optJSONObject(i);
            if (entry == null || entry.optInt("id") != quality) {
                continue;
            }
            if (sameQuality == null) {
                sameQuality = entry;
            }
            if (codecs != null && codecs.equals(entry.optString("codecs"))) {
                chosen = entry;
            }
        }
        if (chosen == null) {
            chosen = sameQuality != null ? sameQuality : video.optJSONObject(0);
        }
        if (chosen == null) {
            return null;
        }
        String baseUrl = StreamUrls.getBaseUrl(chosen);
        return StringUtils2.isBlank(baseUrl) ? null : StreamUrls.getHostPort(baseUrl);
    }
}
