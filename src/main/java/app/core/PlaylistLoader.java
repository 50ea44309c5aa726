/*
 * Turns an HLS playlist stream into playlist objects. load reads every line first, checks the
 * header, and hands the list to one of two parsers that each walk it once from the second line.
 * parseMedia carries per-segment state (duration, title, gap, byte range, pending parts) across
 * tag lines and turns it into a segment when a URI line arrives. The key and init map carry on to
 * later segments until replaced. Attribute lists, byte ranges and numbers go through small helpers
 * that fall back to defaults instead of throwing, so malformed values rarely stop a parse.
 */
package app.core;

import android.net.Uri;

import androidx.media3.common.Format;
import androidx.media3.common.util.UriUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an HLS playlist (.m3u8). A playlist with #EXT-X-STREAM-INF or #EXT-X-MEDIA tags is a
 * multivariant playlist and becomes a MediaItemSet (variants as SourceInfo, audio and subtitle
 * renditions as LoadRequest); any other becomes a MediaPlaylist of segments (DownloadOwner) and
 * parts (FlaggedDownload). URIs in the playlist are resolved against the playlist's own URI.
 * multivariantPlaylist and previousMediaPlaylist are the playlists this one was loaded for and
 * replaces (null for the first load).
 */
public final class PlaylistLoader implements UriLoader {
    /**
     * Equals Long.MIN_VALUE + 1, the Media3 marker for an unknown time. It stays in the target
     * durations when their tags are absent.
     */
    private static final long TIME_UNSET = -9223372036854775807L;
    /**
     * Group 1 is the name, group 2 a quoted value (commas allowed), group 3 an unquoted value up
     * to a comma or quote. For BANDWIDTH=1280000,CODECS="avc1.4d401f,mp4a.40.2" it yields
     * BANDWIDTH 1280000 and CODECS avc1.4d401f,mp4a.40.2.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(?:\"([^\"]*)\"|([^\",]*))");

    public final MediaItemSet multivariantPlaylist;
    public final MediaPlaylist previousMediaPlaylist;

    public PlaylistLoader(MediaItemSet multivariantPlaylist, MediaPlaylist previousMediaPlaylist) {
        this.multivariantPlaylist = multivariantPlaylist;
        this.previousMediaPlaylist = previousMediaPlaylist;
    }

    /**
     * The whole stream is buffered before parsing. An empty stream, or one whose first non-blank
     * line lacks #EXTM3U, throws ParsingException.
     */
    @Override
    public Object load(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        ArrayList<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines are trimmed and blank ones dropped. So index 0 is the first real line, and the
            // parsers never see empty lines.
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw ParsingException.createForMalformedManifest("Input does not start with the #EXTM3U header.", null);
        }
        for (String l : lines) {
            // One matching line anywhere makes the playlist multivariant. The colon in
            // #EXT-X-MEDIA: keeps #EXT-X-MEDIA-SEQUENCE, which media playlists carry, from
            // matching.
            if (l.startsWith("#EXT-X-STREAM-INF") || l.startsWith("#EXT-X-MEDIA:")) {
                return parseMultivariant(lines, uri.toString());
            }
        }
        return parseMedia(lines, uri.toString());
    }

    private static MediaItemSet parseMultivariant(List<String> lines, String baseUri) {
        ArrayList tags = new ArrayList();
        ArrayList variants = new ArrayList();
        ArrayList audios = new ArrayList();
        ArrayList subtitles = new ArrayList();
        boolean hasIndependentSegments = false;
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                HashMap<String, String> attrs = attributes(line);
                // The variant's URI is the next line that is not a tag.
                String url = null;
                // Moves i past tag lines between the tag and its URI. Those skipped tags are
                // neither parsed nor added to tags.
                while (i + 1 < lines.size()) {
                    i++;
                    if (!lines.get(i).startsWith("#")) {
                        url = lines.get(i);
                        break;
                    }
                }
                // A #EXT-X-STREAM-INF with no URI after it ends the parse. Variants and renditions
                // found before it are kept.
                if (url == null) {
                    break;
                }
                // Ids are the variant's index as text: "0", "1" and so on. A missing or malformed
                // BANDWIDTH or AVERAGE-BANDWIDTH gives -1.
                Format.Builder format = new Format.Builder()
                        .setId(Integer.toString(variants.size()))
                        .setContainerMimeType("application/x-mpegURL")
                        .setCodecs(attrs.get("CODECS"))
                        .setPeakBitrate(parseInt(attrs.get("BANDWIDTH"), -1))
                        .setAverageBitrate(parseInt(attrs.get("AVERAGE-BANDWIDTH"), -1));
                String resolution = attrs.get("RESOLUTION");
                if (resolution != null) {
                    // 1280x720 gives width 1280 and height 720. Other shapes leave the size unset,
                    // and a non-numeric side becomes -1.
                    String[] size = resolution.split("x");
                    if (size.length == 2) {
                        format.setWidth(parseInt(size[0], -1)).setHeight(parseInt(size[1], -1));
                    }
                }
                String frameRate = attrs.get("FRAME-RATE");
                if (frameRate != null) {
                    // An unparsable FRAME-RATE is ignored and leaves the frame rate unset.
                    try {
                        format.setFrameRate(Float.parseFloat(frameRate));
                    } catch (NumberFormatException ignored) {
                    }
                }
                // The URI line is resolved against the playlist's own URI, so hi/index.m3u8 sits
                // beside the playlist file.
                variants.add(new SourceInfo(Uri.parse(UriUtil.resolve(baseUri, url)), format.build(), attrs.get("VIDEO"), attrs.get("AUDIO"), attrs.get("SUBTITLES"), attrs.get("CLOSED-CAPTIONS")));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                HashMap<String, String> attrs = attributes(line);
                String type = attrs.get("TYPE");
                String url = attrs.get("URI");
                // Closed captions are carried in the video and have no URI of their own.
                if (url == null || (!"AUDIO".equals(type) && !"SUBTITLES".equals(type))) {
                    continue;
                }
                // The id is GROUP-ID:NAME, such as aud:English. A missing attribute shows up as
                // the text null through string concatenation.
                String groupId = attrs.get("GROUP-ID");
                String name = attrs.get("NAME");
                // Only subtitle renditions get text/vtt as their sample type; audio leaves it
                // null.
                Format format = new Format.Builder()
                        .setId(groupId + ":" + name)
                        .setLabel(name)
                        .setLanguage(attrs.get("LANGUAGE"))
                        .setContainerMimeType("application/x-mpegURL")
                        .setSampleMimeType("SUBTITLES".equals(type) ? "text/vtt" : null)
                        .build();
                LoadRequest rendition = new LoadRequest(Uri.parse(UriUtil.resolve(baseUri, url)), format, groupId);
                ("AUDIO".equals(type) ? audios : subtitles).add(rendition);
            } else if (line.startsWith("#EXT-X-INDEPENDENT-SEGMENTS")) {
                hasIndependentSegments = true;
            } else if (line.startsWith("#")) {
                // Other tags are kept verbatim. Non-tag lines not claimed by a #EXT-X-STREAM-INF
                // are ignored.
                tags.add(line);
            }
        }
        ArrayList empty = new ArrayList();
        return new MediaItemSet(baseUri, tags, variants, empty, audios, subtitles, empty, null, null, hasIndependentSegments, new HashMap(), empty);
    }

    private MediaPlaylist parseMedia(List<String> lines, String baseUri) throws IOException {
        ArrayList tags = new ArrayList();
        ArrayList segments = new ArrayList();
        ArrayList parts = new ArrayList();
        HashMap renditionReports = new HashMap();
        // 1 for VOD, 2 for EVENT, and 0 when the tag is absent or carries another value.
        int playlistType = 0;
        long mediaSequence = 0;
        int discontinuitySequence = 0;
        long targetDurationUs = TIME_UNSET;
        long partTargetDurationUs = TIME_UNSET;
        boolean hasIndependentSegments = false;
        boolean hasEndTag = false;
        boolean hasProgramDateTime = false;
        long startTimeUs = 0;
        boolean canBlockReload = false;

        // Counts #EXT-X-DISCONTINUITY tags seen so far. It is not reset per segment, so each
        // segment records how many discontinuities precede it.
        int relativeDiscontinuitySequence = 0;
        // Running sum of segment durations, so each segment starts where the last ended.
        // partStartTimeUs restarts from it at every segment.
        long segmentStartTimeUs = 0;
        long partStartTimeUs = 0;
        long segmentDurationUs = 0;
        String segmentTitle = "";
        boolean gap = false;
        long byteRangeOffset = 0;
        // -1 means no byte range, that is, the whole resource.
        long byteRangeLength = -1;
        // The end of the last explicit segment range. A BYTERANGE without an offset starts here.
        long nextByteRangeOffset = 0;
        // The init map and key apply to every later segment until another #EXT-X-MAP or #EXT-X-KEY
        // replaces them.
        DownloadOwner initializationSegment = null;
        String keyUri = null;
        String keyIv = null;

        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
                String type = line.substring("#EXT-X-PLAYLIST-TYPE:".length());
                playlistType = "VOD".equals(type) ? 1 : "EVENT".equals(type) ? 2 : 0;
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                // Whole seconds only: 6 gives 6000000. A malformed value gives 0. The int is
                // widened by the long multiply, so it cannot overflow.
                targetDurationUs = parseInt(line.substring("#EXT-X-TARGETDURATION:".length()), 0) * 1000000L;
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                mediaSequence = parseLong(line.substring("#EXT-X-MEDIA-SEQUENCE:".length()), 0);
            } else if (line.startsWith("#EXT-X-DISCONTINUITY-SEQUENCE:")) {
                discontinuitySequence = parseInt(line.substring("#EXT-X-DISCONTINUITY-SEQUENCE:".length()), 0);
            } else if (line.equals("#EXT-X-DISCONTINUITY")) {
                relativeDiscontinuitySequence++;
            } else if (line.startsWith("#EXT-X-INDEPENDENT-SEGMENTS")) {
                hasIndependentSegments = true;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            } else if (line.startsWith("#EXT-X-GAP")) {
                gap = true;
            } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                // Only the first date-time is used; later ones are ignored.
                if (!hasProgramDateTime) {
                    // The date-time is that of the next segment; the playlist starts that much earlier.
                    long programDateTimeUs = Util.msToUs(androidx.media3.common.util.Util.parseXsDateTime(line.substring("#EXT-X-PROGRAM-DATE-TIME:".length())));
                    // After two 5-second segments, startTimeUs is the tag's time minus 10000000
                    // µs.
                    startTimeUs = programDateTimeUs - segmentStartTimeUs;
                    hasProgramDateTime = true;
                }
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                // #EXTINF:5.005,Intro gives 5005000 µs with title Intro. With no comma, the whole
                // value is the duration and the title is "". An unparsable duration gives 0.
                segmentDurationUs = (long) (parseDouble(comma >= 0 ? value.substring(0, comma) : value) * 1000000.0);
                segmentTitle = comma >= 0 ? value.substring(comma + 1) : "";
            } else if (line.startsWith("#EXT-X-BYTERANGE:")) {
                // 1000@2000 gives length 1000 at offset 2000. A bare 1000 starts at
                // nextByteRangeOffset, right after the previous explicit range.
                long[] range = parseByteRange(line.substring("#EXT-X-BYTERANGE:".length()), nextByteRangeOffset);
                byteRangeLength = range[0];
                byteRangeOffset = range[1];
            } else if (line.startsWith("#EXT-X-MAP:")) {
                HashMap<String, String> attrs = attributes(line);
                long offset = 0;
                long length = -1;
                String byteRange = attrs.get("BYTERANGE");
                if (byteRange != null) {
                    long[] range = parseByteRange(byteRange, 0);
                    length = range[0];
                    offset = range[1];
                }
                // The init segment takes the key in force at this point. A BYTERANGE without an
                // offset starts at 0.
                initializationSegment = new DownloadOwner(attrs.get("URI"), null, "", 0, relativeDiscontinuitySequence, 0, null, keyUri, keyIv, offset, length, false, new ArrayList());
            } else if (line.startsWith("#EXT-X-KEY:")) {
                HashMap<String, String> attrs = attributes(line);
                // Any METHOD other than AES-128, NONE included, clears the key, so the following
                // segments carry no key URI or IV.
                if ("AES-128".equals(attrs.get("METHOD"))) {
                    keyUri = attrs.get("URI") == null ? null : UriUtil.resolve(baseUri, attrs.get("URI"));
                    keyIv = attrs.get("IV");
                } else {
                    keyUri = null;
                    keyIv = null;
                }
            } else if (line.startsWith("#EXT-X-SERVER-CONTROL:")) {
                // An absent or non-YES attribute sets canBlockReload to false.
                canBlockReload = "YES".equals(attributes(line).get("CAN-BLOCK-RELOAD"));
            } else if (line.startsWith("#EXT-X-PART-INF:")) {
                // 1.002 gives 1002000 µs; a missing PART-TARGET gives 0.
                partTargetDurationUs = (long) (parseDouble(attributes(line).get("PART-TARGET")) * 1000000.0);
            } else if (line.startsWith("#EXT-X-PART:") || line.startsWith("#EXT-X-PRELOAD-HINT:")) {
                HashMap<String, String> attrs = attributes(line);
                boolean preload = line.startsWith("#EXT-X-PRELOAD-HINT:");
                // Preload hints of any TYPE other than PART are skipped.
                if (preload && !"PART".equals(attrs.get("TYPE"))) {
                    continue;
                }
                // A hint has no DURATION, so it takes the part target, or 0 if no #EXT-X-PART-INF
                // came earlier. A part lacking DURATION gets 0.
                long durationUs = preload ? (partTargetDurationUs == TIME_UNSET ? 0 : partTargetDurationUs) : (long) (parseDouble(attrs.get("DURATION")) * 1000000.0);
                long offset = 0;
                long length = -1;
                // Hints use BYTERANGE-START and parts use BYTERANGE. Without an offset, either
                // starts at 0, not after the previous part.
                String byteRange = attrs.get(preload ? "BYTERANGE-START" : "BYTERANGE");
                if (byteRange != null) {
                    long[] range = parseByteRange(byteRange, 0);
                    length = range[0];
                    offset = range[1];
                }
                parts.add(new FlaggedDownload(attrs.get("URI"), initializationSegment, durationUs, relativeDiscontinuitySequence, partStartTimeUs, null, keyUri, keyIv, offset, length, "YES".equals(attrs.get("GAP")), "YES".equals(attrs.get("INDEPENDENT")), preload));
                // Parts of 1 s each starting at 10 s begin at 10 s and 11 s, and the next one
                // would begin at 12 s.
                partStartTimeUs += durationUs;
            } else if (line.startsWith("#EXT-X-RENDITION-REPORT:")) {
                HashMap<String, String> attrs = attributes(line);
                if (attrs.get("URI") != null) {
                    Uri reportUri = Uri.parse(UriUtil.resolve(baseUri, attrs.get("URI")));
                    // Keyed by the resolved URI, so a later report for the same URI replaces an
                    // earlier one. A missing LAST-MSN or LAST-PART becomes -1.
                    renditionReports.put(reportUri, new UriRange(reportUri, parseLong(attrs.get("LAST-MSN"), -1), parseInt(attrs.get("LAST-PART"), -1)));
                }
            } else if (line.startsWith("#")) {
                tags.add(line);
            } else {
                // A URI line ends the segment the tags before it describe.
                segments.add(new DownloadOwner(line, initializationSegment, segmentTitle, segmentDurationUs, relativeDiscontinuitySequence, segmentStartTimeUs, null, keyUri, keyIv, byteRangeOffset, byteRangeLength, gap, parts));
                segmentStartTimeUs += segmentDurationUs;
                partStartTimeUs = segmentStartTimeUs;
                // Only an explicit range moves nextByteRangeOffset. After 1000@0, a bare 500
                // becomes 500 bytes at 1000.
                if (byteRangeLength != -1) {
                    nextByteRangeOffset = byteRangeOffset + byteRangeLength;
                }
                // A fresh list, not clear(), because the segment just built holds the old one.
                parts = new ArrayList();
                segmentDurationUs = 0;
                segmentTitle = "";
                gap = false;
                byteRangeOffset = 0;
                byteRangeLength = -1;
            }
        }
        // Parts still pending after the last URI line belong to no segment. They are passed here
        // as the playlist's own parts list.
        return new MediaPlaylist(playlistType, baseUri, tags, startTimeUs, mediaSequence, discontinuitySequence, targetDurationUs, partTargetDurationUs, hasIndependentSegments, hasEndTag, hasProgramDateTime, segments, parts, new ServerControl(canBlockReload), renditionReports);
    }

    /** The NAME=value and NAME="value" attributes of a tag line. */
    private static HashMap<String, String> attributes(String line) {
        // Attributes are read after the first colon; a tag without one yields an empty map. A
        // repeated name keeps its last value.
        HashMap<String, String> attrs = new HashMap<>();
        int colon = line.indexOf(':');
        Matcher matcher = ATTRIBUTE.matcher(colon >= 0 ? line.substring(colon + 1) : "");
        while (matcher.find()) {
            attrs.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        return attrs;
    }

    /** "length[@offset]"; without an offset the range starts at defaultOffset. */
    private static long[] parseByteRange(String value, long defaultOffset) {
        // Returns {length, offset}. An unparsable length becomes -1, and an unparsable offset
        // falls back to defaultOffset.
        int at = value.indexOf('@');
        long length = parseLong(at >= 0 ? value.substring(0, at) : value, -1);
        long offset = at >= 0 ? parseLong(value.substring(at + 1), defaultOffset) : defaultOffset;
        return new long[]{length, offset};
    }

    /**
     * Trims before parsing and returns the fallback for null or malformed text.
     */
    private static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String value, long fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Null or malformed text gives 0, so a missing DURATION or PART-TARGET becomes a zero duration
     * rather than an error.
     */
    private static double parseDouble(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
