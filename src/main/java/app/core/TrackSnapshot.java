/*
 * Immutable value holding ten playback track facts: times, sizes, counts and four format objects,
 * with equality over all of them. equals compares the six primitive fields first and only then
 * compares videoFormat, colorSpace, audioFormat and subtitleFormat through Closer.safeEquals.
 * hashCode covers the same ten fields, so snapshots that equals accepts hash alike as long as the
 * format objects' own hashes agree with safeEquals.
 */
package app.core;

import androidx.media3.common.Timeline;

import java.util.Arrays;

public final class TrackSnapshot {
    public final long startMs;
    public final Timeline videoFormat;
    public final int width;
    public final ItemEntry colorSpace;
    public final long durationMs;
    public final Timeline audioFormat;
    public final int channels;
    public final ItemEntry subtitleFormat;
    public final long bitrate;
    public final long sizeBytes;

    public TrackSnapshot(long startMs, Timeline videoFormat, int width,
                         ItemEntry colorSpace, long durationMs, Timeline audioFormat,
                         int channels, ItemEntry subtitleFormat, long bitrate, long sizeBytes) {
        this.startMs = startMs;
        this.videoFormat = videoFormat;
        this.width = width;
        this.colorSpace = colorSpace;
        this.durationMs = durationMs;
        this.audioFormat = audioFormat;
        this.channels = channels;
        this.subtitleFormat = subtitleFormat;
        this.bitrate = bitrate;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match. A null argument has already returned false above.
        if (TrackSnapshot.class != obj.getClass()) {
            return false;
        }
        TrackSnapshot other = (TrackSnapshot) obj;
        if (this.startMs != other.startMs) {
            return false;
        }
        if (this.width != other.width) {
            return false;
        }
        if (this.durationMs != other.durationMs) {
            return false;
        }
        if (this.channels != other.channels) {
            return false;
        }
        if (this.bitrate != other.bitrate) {
            return false;
        }
        if (this.sizeBytes != other.sizeBytes) {
            return false;
        }
        // The format objects are compared last, after every primitive field has matched.
        if (!Closer.safeEquals(this.videoFormat, other.videoFormat)) {
            return false;
        }
        if (!Closer.safeEquals(this.colorSpace, other.colorSpace)) {
            return false;
        }
        if (!Closer.safeEquals(this.audioFormat, other.audioFormat)) {
            return false;
        }
        if (!Closer.safeEquals(this.subtitleFormat, other.subtitleFormat)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Primitives are boxed so that Arrays.hashCode can combine all ten values in constructor
        // order. A null format field contributes 0.
        Long boxedStartMs = this.startMs;
        Integer boxedWidth = this.width;
        Long boxedDurationMs = this.durationMs;
        Integer boxedChannels = this.channels;
        Long boxedBitrate = this.bitrate;
        Long boxedSizeBytes = this.sizeBytes;
        Object[] values = new Object[]{boxedStartMs, this.videoFormat, boxedWidth,
                this.colorSpace, boxedDurationMs, this.audioFormat,
                boxedChannels, this.subtitleFormat, boxedBitrate, boxedSizeBytes};
        return Arrays.hashCode(values);
    }
}
