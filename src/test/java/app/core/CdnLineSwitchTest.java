/*
 * Checks StreamUrls.excludeAuthority, which takes a failed host out of a stream entry's base and
 * backup URLs, and DashHosts.primaryAuthority, which picks the host of the entry that will play.
 * entry builds the JSON shape both read: id for the quality, codecs, baseUrl and a backupUrl
 * array. The first test passes one MutableInt to three calls, so its value counts the entries
 * changed across all of them.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's CDN line switch after a connection failure: excluding the failed host, the new primary. */
@RunWith(RobolectricTestRunner.class)
public class CdnLineSwitchTest {

    /**
     * With no backups the backupUrl array is empty.
     */
    private static JSONObject entry(int id, String codecs, String base, String... backups) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("codecs", codecs);
        o.put("baseUrl", base);
        o.put("backupUrl", new JSONArray(java.util.Arrays.asList(backups)));
        return o;
    }

    @Test
    public void excludingTheFailedHostPromotesTheNextUrlAndKeepsSingleHostEntries() throws Exception {
        JSONObject both = entry(80, "avc1", "https://a.example:443/v.m4s", "https://b.example/v.m4s");
        JSONObject onlyFailed = entry(64, "avc1", "https://a.example:443/w.m4s");
        MutableInt changed = new MutableInt();

        // The host match ignores case: "A.EXAMPLE:443" still drops a.example:443, the backup is
        // promoted to base and changed goes from 0 to 1.
        StreamUrls.excludeAuthority("A.EXAMPLE:443", changed, both);
        // No other URL remains, so this entry stays as it is and changed is not raised; a null
        // entry is ignored too.
        StreamUrls.excludeAuthority("a.example:443", changed, onlyFailed);
        StreamUrls.excludeAuthority("a.example:443", changed, null);

        assertEquals(1, changed.value);
        assertEquals("https://b.example/v.m4s", StreamUrls.getBaseUrl(both));
        assertEquals(0, StreamUrls.getBackupUrls(both).size());
        // An entry served only by the failed host keeps its base URL.
        assertEquals("https://a.example:443/w.m4s", StreamUrls.getBaseUrl(onlyFailed));
    }

    @Test
    public void primaryAuthorityFollowsTheQualityAndCodecsThatPlay() throws Exception {
        JSONObject dash = new JSONObject();
        JSONArray video = new JSONArray();
        video.put(entry(80, "avc1.640032", "https://avc.example/a.m4s"));
        video.put(entry(80, "hev1.1.6.L120.90", "https://hevc.example:8080/h.m4s"));
        video.put(entry(64, "avc1.64001F", "https://low.example/l.m4s"));
        dash.put("video", video);

        // The authority keeps a non-default port when the URL has one (hevc.example:8080).
        assertEquals("hevc.example:8080", DashHosts.primaryAuthority(dash, 80, "hev1.1.6.L120.90"));
        // Unknown codecs fall back to the first entry of the quality, an unknown quality to the first entry.
        assertEquals("avc.example", DashHosts.primaryAuthority(dash, 80, "av01"));
        assertEquals("avc.example", DashHosts.primaryAuthority(dash, 16, null));
        // No video array yields null.
        assertNull(DashHosts.primaryAuthority(new JSONObject(), 80, null));
    }
}
