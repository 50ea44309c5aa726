package app.core;

public final class PlaceholderTimeline2 extends ForwardingTimeline {
    public PlaceholderTimeline2(SinglePeriodTimeline singlePeriodTimeline) {
        super(singlePeriodTimeline);
    }

    /**
     * Returns the wrapped timeline's period, but always marked as a placeholder.
     */
    @Override
    public final AdPlaybackTracker getPeriod(int i, AdPlaybackTracker period, boolean z) {
        super.getPeriod(i, period, z);
        period.isPlaceholder = true;
        return period;
    }

    /**
     * Windows are always marked as placeholders too.
     */
    @Override
    public final TimelineWindow getWindow(int i, TimelineWindow window, long j) {
        super.getWindow(i, window, j);
        window.isPlaceholder = true;
        return window;
    }
}
