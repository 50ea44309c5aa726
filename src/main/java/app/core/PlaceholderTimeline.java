/*
 * Delegates to the wrapped timeline and rewrites uids only in the four overridden lookups; the
 * period mapping works in both directions, while the window uid is only rewritten outward.
 */
package app.core;

import androidx.media3.common.Timeline;

/**
 * Shows the period whose uid equals realUid as PLACEHOLDER_UID and the window matching windowUid
 * as Timeline.Window.SINGLE_WINDOW_UID, and maps back on lookup.
 */
public final class PlaceholderTimeline extends ForwardingTimeline {
    /**
     * A fresh Object equal only to itself, so no uid from the wrapped timeline can collide with
     * it.
     */
    public static final Object PLACEHOLDER_UID = new Object();
    public final Object realUid;
    public final Object windowUid;

    public PlaceholderTimeline(Timeline timeline, Object obj, Object obj2) {
        super(timeline);
        this.windowUid = obj;
        this.realUid = obj2;
    }

    @Override
    public int getIndexOfPeriod(Object obj) {
        if (PLACEHOLDER_UID.equals(obj)) {
            Object realUid = this.realUid;
            // With no realUid, the placeholder is passed through unchanged to the wrapped
            // timeline.
            if (realUid != null) {
                obj = realUid;
            }
        }
        return this.timeline.getIndexOfPeriod(obj);
    }

    @Override
    public Timeline.Period getPeriod(int i, Timeline.Period period, boolean z) {
        this.timeline.getPeriod(i, period, z);
        // Rewritten only when setIds (z) is true, since Timeline.getPeriod fills in the uid only
        // on that request.
        if (AppConstants.areEqual(period.uid, this.realUid) && z) {
            period.uid = PLACEHOLDER_UID;
        }
        return period;
    }

    @Override
    public Object getUidOfPeriod(int i) {
        Object uidOfPeriod = this.timeline.getUidOfPeriod(i);
        return AppConstants.areEqual(uidOfPeriod, this.realUid) ? PLACEHOLDER_UID : uidOfPeriod;
    }

    @Override
    public Timeline.Window getWindow(int i, Timeline.Window window, long j) {
        this.timeline.getWindow(i, window, j);
        if (AppConstants.areEqual(window.uid, this.windowUid)) {
            window.uid = Timeline.Window.SINGLE_WINDOW_UID;
        }
        return window;
    }
}
