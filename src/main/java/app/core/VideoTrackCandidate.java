/*
 * Wraps one video track as a selection candidate, ordered by resolution. Its support level is 1 or
 * 0, taken from UiHelper.isCenterAligned with params.flagSix.
 */
package app.core;

import androidx.media3.common.TrackGroup;

import androidx.media3.common.Format;

public final class VideoTrackCandidate extends TrackCandidate2 implements Comparable {
    public final int formatSupport;
    public final int pixelCount;

    public VideoTrackCandidate(int rendererIndex, TrackGroup trackGroup, int trackIndex, ConfigOptions params, int support) {
        super(rendererIndex, trackGroup, trackIndex);
        this.formatSupport = UiHelper.isCenterAligned(support, params.flagSix) ? 1 : 0;
        Format format = this.format;
        // -1 marks an unknown width or height, so such tracks sort below every sized one;
        // 1920x1080 gives 2073600.
        int pixels = -1;
        int width = format.width;
        if (width != -1) {
            int height = format.height;
            if (height != -1) {
                pixels = width * height;
            }
        }
        this.pixelCount = pixels;
    }

    @Override
    public final int getSupportLevel() {
        return this.formatSupport;
    }

    @Override
    public final boolean isCompatibleWith(TrackCandidate2 other) {
        return false;
    }

    @Override
    public final int compareTo(Object other) {
        // Sorts ascending by pixel count; comparing with anything other than a VideoTrackCandidate
        // throws ClassCastException.
        return Integer.compare(this.pixelCount, ((VideoTrackCandidate) other).pixelCount);
    }
}
