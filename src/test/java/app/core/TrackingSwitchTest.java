package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TaskRunner4's tracking switch on the usage tracker (its default kind). */
@RunWith(RobolectricTestRunner.class)
public final class TrackingSwitchTest {

    @Test
    public void switchingOnOpensTheSessionOnlyInTheForegroundAndOffClosesIt() {
        AppSharedController tracker = new AppSharedController(RuntimeEnvironment.getApplication());

        // In the background the session stays unopened and nothing is posted.
        new TaskRunner4(tracker, true, 6).run();
        assertTrue(tracker.trackingEnabled);
        assertEquals(0L, tracker.session.startMs);
        assertFalse(tracker.startPosted);

        new TaskRunner4(tracker, false, 6).run();
        tracker.startedCount = 1;
        long before = System.currentTimeMillis();
        new TaskRunner4(tracker, true, 6).run();
        assertTrue(tracker.session.startMs >= before);
        assertEquals(tracker.session.startMs, tracker.session.lastMs);

        // The same value again changes nothing; switching off logs it and closes the session.
        long started = tracker.session.startMs;
        new TaskRunner4(tracker, true, 6).run();
        assertEquals(started, tracker.session.startMs);
        new TaskRunner4(tracker, false, 6).run();
        assertFalse(tracker.trackingEnabled);
        assertEquals(0L, tracker.session.startMs);
        List entries = (List) tracker.dailyMap.get(MediaHelper.formatTimestamp(System.currentTimeMillis()));
        assertTrue(((String) entries.get(entries.size() - 1)).endsWith(" detail-off"));
    }
}
