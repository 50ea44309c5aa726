/*
 * Groups a track's format with its sample index, its stream source and a mutable error count.
 */
package app.core;

import androidx.media3.common.Format;

public final class TrackBundle {

    public final Format format;
    public final SampleIndex decoder;
    public final StreamSource renderer;
    public final TrueHdInfo trueHdInfo;
    public int errorCount;

    public TrackBundle(Format format, SampleIndex decoder, StreamSource renderer) {
        this.format = format;
        this.decoder = decoder;
        this.renderer = renderer;
        // Set only when the MIME type is exactly audio/true-hd; otherwise null.
        this.trueHdInfo = "audio/true-hd".equals(format.sampleFormat.mimeType) ? new TrueHdInfo() : null;
    }
}
