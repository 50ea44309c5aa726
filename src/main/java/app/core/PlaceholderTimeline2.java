/*
 * Forwarding timeline over a single-period timeline that marks every period and window it returns
 * as a placeholder and takes all other values from the wrapped timeline.
 */
package app.core;

import androidx.media3.common.Timeline;

public final class PlaceholderTimeline2 extends ForwardingTimeline {
    public PlaceholderTimeline2(SinglePeriodTimeline singlePeriodTimeline) {
        super(singlePeriodTimeline);
    }

    @Override
    public final Timeline.Period getPeriod(int i, Timeline.Period period, boolean z) {
        super.getPeriod(i, period, z);
        // The flag is set after the wrapped timeline fills the period, so the fill cannot clear
        // it.
        period.isPlaceholder = true;
        return period;
    }

    @Override
    public final Timeline.Window getWindow(int i, Timeline.Window window, long j) {
        super.getWindow(i, window, j);
        // Windows receive the same treatment, and the flag is set after filling as well.
        window.isPlaceholder = true;
        return window;
    }
}
