/*
 * A media3 Timeline with no windows and no periods. Both counts are zero, a period lookup by uid
 * returns -1, and each index-based accessor throws IndexOutOfBoundsException, because no index is
 * valid.
 */
package app.core;

import androidx.media3.common.Timeline;

public final class EmptyTimeline extends Timeline {
    @Override
    public final int getWindowCount() {
        return 0;
    }

    @Override
    public final Timeline.Window getWindow(int index, Timeline.Window window, long projection) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int getPeriodCount() {
        return 0;
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
        return -1;
    }

    @Override
    public final Object getUidOfPeriod(int index) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final Timeline.Period getPeriod(int index, Timeline.Period period, boolean setIds) {
        throw new IndexOutOfBoundsException();
    }
}
