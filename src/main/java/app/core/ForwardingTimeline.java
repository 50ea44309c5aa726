/*
 * Wraps another media timeline and passes every window and period query on to it unchanged. Window
 * counts and window navigation (first, last, next, previous) are final, so subclasses cannot
 * change a timeline's structure. getWindow, getPeriod, getIndexOfPeriod and getUidOfPeriod stay
 * overridable, so a subclass can alter the data reported for each window or period.
 */
package app.core;

import androidx.media3.common.Timeline;

public abstract class ForwardingTimeline extends Timeline {
    /**
     * The wrapped timeline; it answers every query unless a subclass overrides one of the four
     * non-final methods.
     */
    public final Timeline timeline;

    public ForwardingTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    /**
     * Final: the shuffle and repeat order of windows always comes from the wrapped timeline.
     */
    @Override
    public final int getFirstWindowIndex(boolean useShuffleMode) {
        return this.timeline.getFirstWindowIndex(useShuffleMode);
    }

    @Override
    public int getIndexOfPeriod(Object periodUid) {
        return this.timeline.getIndexOfPeriod(periodUid);
    }

    @Override
    public final int getLastWindowIndex(boolean useShuffleMode) {
        return this.timeline.getLastWindowIndex(useShuffleMode);
    }

    @Override
    public final int getNextWindowIndex(int windowIndex, int repeatMode, boolean useShuffleMode) {
        return this.timeline.getNextWindowIndex(windowIndex, repeatMode, useShuffleMode);
    }

    /**
     * Overridable so subclasses can adjust the period the wrapped timeline has filled in.
     */
    @Override
    public Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
        return this.timeline.getPeriod(periodIndex, period, setIds);
    }

    @Override
    public final int getPeriodCount() {
        return this.timeline.getPeriodCount();
    }

    @Override
    public final int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean useShuffleMode) {
        return this.timeline.getPreviousWindowIndex(windowIndex, repeatMode, useShuffleMode);
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        return this.timeline.getUidOfPeriod(periodIndex);
    }

    /**
     * Overridable for the same reason, at window level.
     */
    @Override
    public Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
        return this.timeline.getWindow(windowIndex, window, defaultPositionProjectionUs);
    }

    @Override
    public final int getWindowCount() {
        return this.timeline.getWindowCount();
    }
}
