/*
 * An immutable value holder that copies every field from a PlaybackState3 builder, freezing the
 * map into a Guava ImmutableMap and the metadata into an ImmutableSetBase. It provides value-based
 * equals and hashCode. The static block builds one instance from a fresh builder and derives keys
 * for the numbers 1 to 31.
 */
package app.core;

import androidx.media3.common.TrackSelectionParameters;

/**
 * 不可变的参数集合，由 PlaybackState3 构建。
 */
public class VideoConfig {
    public final int width;
    public final int height;
    public final int bitrate;
    public final int frameRate;
    public final int channels;
    public final int sampleRate;
    public final boolean enabled;
    public final ImmutableList primaryKey;
    public final ImmutableList secondaryKey;
    public final int timeoutMs;
    public final int retryCount;
    public final ImmutableList label;
    public final TrackSelectionParameters.AudioOffloadPreferences source;
    public final ImmutableList filter;
    public final int flags;
    /**
     * Takes the builder's priority field, while tags takes the builder's extras.
     */
    public final int extras;
    public final com.google.common.collect.ImmutableMap tags;
    public final ImmutableSetBase ready;

    static {
        PlaybackState3 builder = new PlaybackState3();
        new VideoConfig(builder);
        Util.intToKey(1);
        Util.intToKey(2);
        Util.intToKey(3);
        Util.intToKey(4);
        FieldKeys.intToKeys(5, 6, 7, 8, 9);
        FieldKeys.intToKeys(10, 11, 12, 13, 14);
        FieldKeys.intToKeys(15, 16, 17, 18, 19);
        FieldKeys.intToKeys(20, 21, 22, 23, 24);
        FieldKeys.intToKeys(25, 26, 27, 28, 29);
        Util.intToKey(30);
        Util.intToKey(31);
    }

    public VideoConfig(PlaybackState3 playbackState3) {
        this.width = playbackState3.width;
        this.height = playbackState3.height;
        this.bitrate = playbackState3.bitrate;
        this.frameRate = playbackState3.frameRate;
        this.channels = playbackState3.channels;
        this.sampleRate = playbackState3.sampleRate;
        this.enabled = playbackState3.enabled;
        this.primaryKey = playbackState3.primaryKey;
        this.secondaryKey = playbackState3.secondaryKey;
        this.timeoutMs = playbackState3.timeoutMs;
        this.retryCount = playbackState3.retryCount;
        this.label = playbackState3.label;
        this.source = playbackState3.source;
        this.filter = playbackState3.filter;
        this.flags = playbackState3.flags;
        this.extras = playbackState3.priority;
        // ImmutableMap.copyOf takes a snapshot, so later changes to the builder's map are not seen
        // here.
        this.tags = com.google.common.collect.ImmutableMap.copyOf(playbackState3.extras);
        this.ready = ImmutableSetBase.copyOf(playbackState3.metadata);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        VideoConfig other = (VideoConfig) obj;
        // The map field is compared through CommonUtils.mapsEqual; every other field uses == or
        // equals.
        return this.width == other.width && this.height == other.height && this.bitrate == other.bitrate
                && this.frameRate == other.frameRate
                && this.enabled == other.enabled && this.channels == other.channels && this.sampleRate == other.sampleRate
                && this.primaryKey.equals(other.primaryKey) && this.secondaryKey.equals(other.secondaryKey)
                && this.timeoutMs == other.timeoutMs
                && this.retryCount == other.retryCount && this.label.equals(other.label)
                && this.source.equals(other.source)
                && this.filter.equals(other.filter)
                && this.flags == other.flags && this.extras == other.extras
                && CommonUtils.mapsEqual(this.tags, other.tags) && this.ready.equals(other.ready);
    }

    @Override
    public int hashCode() {
        // The multipliers are powers of 31 (961 = 31², 29791 = 31³, 28629151 = 31⁵) in a standard
        // 31-based combination, and overflow wraps silently in int arithmetic. source is not
        // included, which is allowed because objects that are equal still hash the same.
        int result = (((((((this.width + 31) * 31 + this.height) * 31 + this.bitrate) * 31 + this.frameRate) * 28629151
                + (this.enabled ? 1 : 0)) * 31 + this.channels) * 31 + this.sampleRate) * 31;
        result = (this.primaryKey.hashCode() + result) * 961;
        result = (((this.secondaryKey.hashCode() + result) * 961 + this.timeoutMs) * 31 + this.retryCount) * 31;
        result = (this.label.hashCode() + result) * 31;
        result = (((this.filter.hashCode() + (result + 29791) * 31) * 31 + this.flags) * 31 + this.extras) * 28629151;
        result = (this.tags.hashCode() + result) * 31;
        return this.ready.hashCode() + result;
    }
}
