package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The download rate and stall-timeout rules the hedged download schedules by. */
public final class RateTrackerTest {

    @Test
    public void medianRateIgnoresSmallSamplesAndTimeoutIsTwiceTheSlowGapsClamped() {
        RateTracker tracker = new RateTracker();
        assertNull(tracker.getMedianRate());
        // No gaps yet: the timeout floor.
        assertEquals(1000L, tracker.getTimeout());

        tracker.addRate(16383, 10);         // under 16 KiB: ignored
        assertNull(tracker.getMedianRate());
        tracker.addRate(65536, 500);        // 131072 B/s
        tracker.addRate(65536, 1000);       // 65536 B/s
        tracker.addRate(65536, 250);        // 262144 B/s
        assertEquals(Double.valueOf(131.072), tracker.getMedianRate());

        for (long gap : new long[] {100, 200, 300, 2000}) {
            tracker.addGap(gap);
        }
        // 75th percentile of 100, 200, 300, 2000 is 300, doubled is 600, raised to 1000.
        assertEquals(1000L, tracker.getTimeout());
        tracker.addGap(3000);
        tracker.addGap(5000);
        // Now the 75th percentile is 3000: 6000 ms.
        assertEquals(6000L, tracker.getTimeout());
        tracker.addGap(9000);
        tracker.addGap(9000);
        // 5000 doubled is above the 8000 ms cap.
        assertEquals(8000L, tracker.getTimeout());
    }
}
