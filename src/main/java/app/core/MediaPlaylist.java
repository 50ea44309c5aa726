package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An HLS media playlist: its segments (DownloadOwner, each with its parts) from mediaSequence on,
 * the parts after the last whole segment (trailingParts), and the playlist-wide settings. title
 * (baseUri) is the URI the playlist was loaded from, items its tags. Times are in microseconds;
 * startTimeUs is the program date-time of the first segment, or 0 without one.
 */
public final class MediaPlaylist extends ItemCollection {
    /** #EXT-X-PLAYLIST-TYPE: 0 none, 1 VOD, 2 EVENT. */
    public final int playlistType;
    public final long startTimeUs;
    public final long mediaSequence;
    public final int discontinuitySequence;
    public final long targetDurationUs;
    /** #EXT-X-PART-INF PART-TARGET, or -9223372036854775807L without parts. */
    public final long partDurationUs;
    public final boolean hasEndTag;
    public final boolean hasProgramDateTime;
    public final List segments;
    public final List trailingParts;
    /** #EXT-X-RENDITION-REPORT: other renditions' URI to UriRange(uri, last media sequence, last part index). */
    public final Map renditionReports;
    public final ServerControl serverControl;
    public final long durationUs;
    public final String baseUri;

    public MediaPlaylist(int playlistType, String baseUri, List tags, long startTimeUs, long mediaSequence, int discontinuitySequence, long targetDurationUs, long partDurationUs, boolean hasIndependentSegments, boolean hasEndTag, boolean hasProgramDateTime, List segments, List trailingParts, ServerControl serverControl, Map renditionReports) {
        super(baseUri, tags, hasIndependentSegments);
        this.baseUri = baseUri;
        this.playlistType = playlistType;
        this.startTimeUs = startTimeUs;
        this.mediaSequence = mediaSequence;
        this.discontinuitySequence = discontinuitySequence;
        this.targetDurationUs = targetDurationUs;
        this.partDurationUs = partDurationUs;
        this.hasEndTag = hasEndTag;
        this.hasProgramDateTime = hasProgramDateTime;
        this.segments = Collections.unmodifiableList(segments);
        this.trailingParts = Collections.unmodifiableList(trailingParts);
        this.serverControl = serverControl;
        this.renditionReports = Collections.unmodifiableMap(renditionReports);
        // The duration runs to the end of the last part after the segments, else of the last segment.
        if (!trailingParts.isEmpty()) {
            Download last = (Download) trailingParts.get(trailingParts.size() - 1);
            this.durationUs = last.relativeStartTimeUs + last.durationUs;
        } else if (!segments.isEmpty()) {
            Download last = (Download) segments.get(segments.size() - 1);
            this.durationUs = last.relativeStartTimeUs + last.durationUs;
        } else {
            this.durationUs = 0;
        }
    }

    /** A media playlist has no renditions to pick from: the same playlist whatever the stream keys. */
    @Override
    public Object transform(List streamKeys) {
        return this;
    }
}
