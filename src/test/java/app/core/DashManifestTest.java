/*
 * Checks the DASH manifest that MediaHelper.buildDashManifestWithDefaults builds from a play-URL
 * dash block, then parses it with media3's DashManifestParser as the player would. The DASH
 * fixture offers quality 80 in two codecs, quality 64, and two audio tracks. The arguments pick
 * quality, codec prefix, audio id and a mask. The tests check which BaseURLs survive, the
 * duration, and how SegmentBase ranges are written.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.dash.manifest.Representation;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The DASH manifest the player serves itself from a play-URL answer's dash block. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public final class DashManifestTest {
    /**
     * Only the first video entry carries frameRate and SegmentBase, so its ranges are the ones the
     * second test can find in the output.
     */
    static final String DASH = "{\"duration\":95,\"minBufferTime\":1.5,\"video\":["
            + "{\"id\":80,\"baseUrl\":\"https://cdn/a-80-7.m4s\",\"bandwidth\":1600000,\"mimeType\":\"video/mp4\",\"codecs\":\"avc1.640032\",\"width\":1920,\"height\":1080,\"frameRate\":\"30\",\"SegmentBase\":{\"Initialization\":\"0-999\",\"indexRange\":\"1000-1999\"}},"
            + "{\"id\":80,\"baseUrl\":\"https://cdn/a-80-12.m4s\",\"bandwidth\":1600000,\"mimeType\":\"video/mp4\",\"codecs\":\"hev1.1.6.L150.90\",\"width\":1920,\"height\":1080},"
            + "{\"id\":64,\"baseUrl\":\"https://cdn/a-64-7.m4s\",\"bandwidth\":1280000,\"mimeType\":\"video/mp4\",\"codecs\":\"avc1.640028\",\"width\":1280,\"height\":720}],"
            + "\"audio\":[{\"id\":30280,\"baseUrl\":\"https://cdn/a-30280.m4s\",\"bandwidth\":192000,\"mimeType\":\"audio/mp4\",\"codecs\":\"mp4a.40.2\"},"
            + "{\"id\":30216,\"baseUrl\":\"https://cdn/a-30216.m4s\",\"bandwidth\":64000,\"mimeType\":\"audio/mp4\",\"codecs\":\"mp4a.40.2\"}]}";

    @Test
    public void keepsTheChosenQualityCodecAndAudio() throws Exception {
        // Quality 80, codec "hev1" and audio 30216 with mask 0 keep one video and one audio track.
        // Duration 95 is written as PT95.0S.
        String mpd = MediaHelper.buildDashManifestWithDefaults(new JSONObject(DASH), 80, "hev1", 30216, false, 0);
        assertTrue(mpd, mpd.contains("mediaPresentationDuration=\"PT95.0S\""));
        assertTrue(mpd.contains("<BaseURL>https://cdn/a-80-12.m4s</BaseURL>"));
        assertFalse(mpd.contains("a-80-7.m4s"));
        assertFalse(mpd.contains("a-64-7.m4s"));
        assertTrue(mpd.contains("<BaseURL>https://cdn/a-30216.m4s</BaseURL>"));
        assertFalse(mpd.contains("a-30280.m4s"));
        // media3's own parser reads it as the player will: one video and one audio set, with ranges.
        DashManifest manifest = new DashManifestParser().parse(Uri.parse("http://127.0.0.1/video.mpd"),
                new ByteArrayInputStream(mpd.getBytes(StandardCharsets.UTF_8)));
        // PT95.0S parses to 95 × 1000 = 95000 ms. Two adaptation sets means video and audio each
        // kept one set.
        assertEquals(95000L, manifest.durationMs);
        assertEquals(2, manifest.getPeriod(0).adaptationSets.size());
        Representation video = manifest.getPeriod(0).adaptationSets.get(0).representations.get(0);
        assertEquals("hev1.1.6.L150.90", video.format.codecs);
        assertEquals("https://cdn/a-80-12.m4s", video.baseUrls.get(0).url);
    }

    @Test
    public void anAbsentCodecOrMaskedArgumentsKeepEveryTrack() throws Exception {
        // av1 is not offered, so the codec filter keeps both codecs of quality 80; the mask drops audioId.
        String mpd = MediaHelper.buildDashManifestWithDefaults(new JSONObject(DASH), 80, "av01", 30216, false, 8);
        assertTrue(mpd.contains("a-80-7.m4s") && mpd.contains("a-80-12.m4s"));
        assertTrue(mpd.contains("a-30280.m4s") && mpd.contains("a-30216.m4s"));
        // The JSON pair Initialization "0-999" and indexRange "1000-1999" becomes an indexRange
        // attribute with a nested Initialization range.
        assertTrue(mpd.contains("<SegmentBase indexRange=\"1000-1999\"><Initialization range=\"0-999\"/></SegmentBase>"));
    }
}
