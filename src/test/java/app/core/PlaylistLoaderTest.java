/*
 * Feeds HLS playlist text from an in-memory stream to the loader that
 * SubtitleCodecFactory.createSource returns, along with a base uri. A media playlist comes back as
 * a MediaPlaylist carrying segment times and discontinuity counts. A multivariant playlist comes
 * back as a MediaItemSet whose variant uris are resolved against the base uri. Text without the
 * #EXTM3U header fails with ParsingException.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The HLS playlist parser the subtitle/codec factory hands out (SubtitleCodecFactory.createSource). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public final class PlaylistLoaderTest {

    /**
     * A fresh loader is built for each call from an empty MediaItemSet and null; the uri given is
     * the base that relative entries resolve against, as the multivariant test shows.
     */
    private static Object parse(String text, String uri) throws IOException {
        UriLoader loader = new SubtitleCodecFactory(0).createSource(MediaItemSet.EMPTY, null);
        return loader.load(Uri.parse(uri), new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void mediaPlaylistSegmentsTimesAndEnd() throws IOException {
        MediaPlaylist playlist = (MediaPlaylist) parse("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:100\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:6.0,\nseg100.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:4.5,\nseg101.ts\n#EXT-X-ENDLIST\n",
                "https://live.example/hls/index.m3u8");
        // The #EXT-X-PLAYLIST-TYPE:VOD tag parses to 1 here.
        assertEquals(1, playlist.playlistType);
        assertEquals(100, playlist.mediaSequence);
        assertTrue(playlist.hasEndTag);
        assertEquals(2, playlist.segments.size());
        DownloadOwner second = (DownloadOwner) playlist.segments.get(1);
        assertEquals("seg101.ts", second.url);
        // The second segment starts after the first one's 6.0 s, which is 6,000,000 µs; the
        // discontinuity tag in front of it raises its discontinuity sequence from 0 to 1.
        assertEquals(6000000L, second.relativeStartTimeUs);
        assertEquals(1, second.relativeDiscontinuitySequence);
        // The duration is the sum of the segment lengths: 6.0 + 4.5 = 10.5 s, which is 10,500,000
        // µs.
        assertEquals(10500000L, playlist.durationUs);
    }

    @Test
    public void multivariantPlaylistVariantsResolved() throws IOException {
        MediaItemSet set = (MediaItemSet) parse("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1280000,RESOLUTION=1280x720,CODECS=\"avc1.64001f,mp4a.40.2\"\n"
                + "720/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=640000,RESOLUTION=640x360\nhttps://other.example/360.m3u8\n",
                "https://live.example/hls/master.m3u8");
        assertEquals(2, set.items2.size());
        SourceInfo first = (SourceInfo) set.items2.get(0);
        // "720/index.m3u8" resolves against the directory of master.m3u8, while the absolute url
        // of the second variant is kept as it is.
        assertEquals(Uri.parse("https://live.example/hls/720/index.m3u8"), first.uri);
        // The width comes from RESOLUTION=1280x720 and the peak bitrate from BANDWIDTH.
        assertEquals(1280, first.format.width);
        assertEquals(1280000, first.format.peakBitrate);
        assertEquals(Uri.parse("https://other.example/360.m3u8"), ((SourceInfo) set.items2.get(1)).uri);
    }

    @Test
    public void inputWithoutHeaderIsRejected() {
        try {
            parse("#EXTINF:6.0,\nseg.ts\n", "https://live.example/a.m3u8");
            fail();
        } catch (IOException expected) {
            // Failing with any IOException is not enough; it must be the ParsingException subtype.
            assertTrue(expected instanceof ParsingException);
        }
    }
}
