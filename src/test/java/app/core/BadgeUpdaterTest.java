/*
 * Checks that an up cleared from the rail badges stays filtered out of later poll results until
 * reset forgets the dismissals.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import com.elvetix.bt.NativeMainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rail badges: an up the user opened stays cleared when the next poll lists it again. */
@RunWith(RobolectricTestRunner.class)
public final class BadgeUpdaterTest {

    @Test
    public void dismissedUpStaysClearedUntilReset() {
        NativeMainActivity activity = Robolectric.buildActivity(NativeMainActivity.class).setup().get();
        BadgeUpdater badges = new BadgeUpdater(activity);
        badges.updateEntries(Arrays.asList(new FollowUpdate(5L, "a", ""), new FollowUpdate(6L, "b", "")));
        // Clearing id 5 removes it at once, leaving one entry.
        badges.clearEntry(5L);
        assertEquals(1, badges.entries.size());

        // A poll listing 5 again still leaves only 6, because the dismissal is remembered.
        badges.excludeDismissed(new ArrayList(Arrays.asList(new FollowUpdate(5L, "a", ""), new FollowUpdate(6L, "b", ""))));
        assertEquals(1, badges.entries.size());
        assertEquals(6L, ((FollowUpdate) badges.entries.get(0)).mid);

        // After reset the same id 5 passes the filter again and becomes the first entry.
        badges.reset();
        badges.excludeDismissed(new ArrayList(Arrays.asList(new FollowUpdate(5L, "a", ""))));
        assertEquals(5L, ((FollowUpdate) badges.entries.get(0)).mid);
    }
}
