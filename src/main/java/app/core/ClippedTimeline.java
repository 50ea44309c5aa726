/*
 * Wraps a timeline that has exactly one window and one period, and exposes only the span from
 * startUs to endUs of it. The constructor checks the wrapped window, clamps the bounds and fixes
 * the clipped duration and the dynamic flag. getPeriod and getWindow then always read index 0 of
 * the wrapped timeline and shift or trim its positions by those fixed values.
 */
package app.core;

import androidx.media3.exoplayer.source.ClippingMediaSource.IllegalClippingException;

import androidx.media3.common.AdPlaybackState;

import androidx.media3.common.Timeline;

public final class ClippedTimeline extends ForwardingTimeline {

    public final long durationUs;
    public final long endUs;
    public final boolean isDynamic;
    public final long startUs;

    public ClippedTimeline(Timeline timeline, long startPositionUs, long endPositionUs) throws IllegalClippingException {
        super(timeline);
        // Each IllegalClippingException reason code marks a distinct rejection: 0 for a window or
        // period count other than one, 1 for a start that cannot be honored, 2 for a start after the end.
        if (timeline.getWindowCount() != 1 || timeline.getPeriodCount() != 1) {
            throw new IllegalClippingException(0);
        }
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window(), 0L);
        // Negative starts become 0. A nonzero start is rejected only for a window that is neither
        // a placeholder nor seekable.
        long startUs = Math.max(0L, startPositionUs);
        if (!window.isPlaceholder && startUs != 0 && !window.isSeekable) {
            throw new IllegalClippingException(1);
        }
        // An end of Long.MIN_VALUE takes the window's positionInFirstPeriodUs as the end; any
        // other end is floored at 0.
        long endUs = endPositionUs == Long.MIN_VALUE
                ? window.positionInFirstPeriodUs
                : Math.max(0L, endPositionUs);
        long windowPositionInFirstPeriodUs = window.positionInFirstPeriodUs;
        // When that position is not the marker value, the end is capped at it before the order
        // check. Example: start 2000000, end 10000000 and position 8000000 give an end of 8000000
        // and a durationUs of 6000000.
        if (windowPositionInFirstPeriodUs != -9223372036854775807L) {
            if (endUs > windowPositionInFirstPeriodUs) {
                endUs = windowPositionInFirstPeriodUs;
            }
            if (startUs > endUs) {
                throw new IllegalClippingException(2);
            }
        }
        this.startUs = startUs;
        this.endUs = endUs;
        // An end holding the -9223372036854775807L marker gives the duration that same marker
        // instead of a subtraction.
        this.durationUs = endUs == -9223372036854775807L ? -9223372036854775807L : endUs - startUs;
        // The clip is dynamic only if the wrapped window is, and the clip is either open-ended or
        // ends exactly at the window's position.
        this.isDynamic = window.isDynamic && (endUs == -9223372036854775807L || (windowPositionInFirstPeriodUs != -9223372036854775807L && endUs == windowPositionInFirstPeriodUs));
    }

    @Override
    public final Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
        this.timeline.getPeriod(0, period, setIds);
        // Example: positionInWindowUs 0 and startUs 2000000 give -2000000, and with a durationUs
        // of 6000000 the period length becomes 8000000.
        long positionInClippedWindowUs = period.positionInWindowUs - this.startUs;
        long clippedDurationUs = this.durationUs;
        period.set(period.id, period.uid, 0, clippedDurationUs != -9223372036854775807L ? clippedDurationUs - positionInClippedWindowUs : -9223372036854775807L, positionInClippedWindowUs, AdPlaybackState.NONE, false);
        return period;
    }

    @Override
    public final Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
        this.timeline.getWindow(0, window, 0L);
        long defaultPositionUs = window.defaultPositionUs;
        long clipStartUs = this.startUs;
        window.defaultPositionUs = defaultPositionUs + clipStartUs;
        window.positionInFirstPeriodUs = this.durationUs;
        window.isDynamic = this.isDynamic;
        long windowDurationUs = window.durationUs;
        if (windowDurationUs != -9223372036854775807L) {
            // The window length is first raised to at least startUs, then capped at endUs, then
            // reduced by startUs. Example: duration 10000000, start 2000000 and end 8000000 give
            // 6000000.
            windowDurationUs = Math.max(windowDurationUs, clipStartUs);
            window.durationUs = windowDurationUs;
            long clipEndUs = this.endUs;
            if (clipEndUs != -9223372036854775807L) {
                windowDurationUs = Math.min(windowDurationUs, clipEndUs);
            }
            window.durationUs = windowDurationUs - clipStartUs;
        }
        // The wall-clock times are in milliseconds, so the start offset is converted before
        // shifting them; marker values are left alone.
        long startMs = Util.usToMs(clipStartUs);
        long presentationTimeUs = window.presentationStartTimeMs;
        if (presentationTimeUs != -9223372036854775807L) {
            window.presentationStartTimeMs = presentationTimeUs + startMs;
        }
        long windowStartUs = window.windowStartTimeMs;
        if (windowStartUs != -9223372036854775807L) {
            window.windowStartTimeMs = windowStartUs + startMs;
        }
        return window;
    }
}
