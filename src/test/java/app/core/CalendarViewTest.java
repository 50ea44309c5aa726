/*
 * Drives CalendarView over November and December 2026 with two marked dates, checking the day grid
 * and month stepping. setUp gives the marked set, the allowed range (November to December 2026)
 * and the shown month, and only then calls refreshDays, which builds dayKeys and dayViews from
 * them. The first callback records each picked value in picked; the other three do nothing.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The usage page's month calendar as UsageStatsUpdater fills it: weeks from Monday, days with
 * usage pickable, months limited to the ones with data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class CalendarViewTest {
    private final List<Object> picked = new ArrayList<>();
    private CalendarView calendar;

    @Before
    public void setUp() {
        AppContextHolder.screenWidthPx = 960;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendar = new CalendarView(activity, value -> { picked.add(value); return null; },
                () -> null, () -> null, () -> null);
        HashSet<String> marked = new HashSet<>();
        marked.add("2026-12-01");
        marked.add("2026-11-30");
        calendar.markedDates = marked;
        calendar.minYear = 2026;
        calendar.minMonth = 11;
        calendar.maxYear = 2026;
        calendar.maxMonth = 12;
        calendar.year = 2026;
        calendar.month = 12;
        // Months are 1-based here: 12 is December.
        calendar.refreshDays();
    }

    @Test
    public void laysTheMonthOutFromMondayAndPicksMarkedDays() {
        // 1 December 2026 is a Tuesday: the Monday cell stays empty.
        assertNull(calendar.dayKeys[0]);
        // A day's index is the weekday offset plus day - 1: Tuesday gives offset 1, so the 1st
        // sits at 1 and the 31st at 31, and 32 is past the month.
        assertEquals("2026-12-01", calendar.dayKeys[1]);
        assertEquals("2026-12-31", calendar.dayKeys[31]);
        assertNull(calendar.dayKeys[32]);
        // Only marked days are focusable: the 1st is marked, the 2nd is not.
        assertTrue(calendar.dayViews.get(1).isFocusable());
        assertFalse(calendar.dayViews.get(2).isFocusable());
        // A click on a marked day hands its date key to the pick callback.
        calendar.dayViews.get(1).performClick();
        assertEquals("2026-12-01", picked.get(0));
    }

    @Test
    public void stepsOnlyThroughTheMonthsWithData() {
        // December is maxMonth, so a step forward stays there; stepping back stops at minMonth,
        // November.
        calendar.step(1);
        assertEquals(12, calendar.month);
        calendar.step(-1);
        assertEquals(11, calendar.month);
        // November 2026 starts on a Sunday: six empty cells, the 30th is the last day.
        assertEquals("2026-11-01", calendar.dayKeys[6]);
        assertTrue(calendar.dayViews.get(35).isFocusable());
        calendar.step(-1);
        assertEquals(11, calendar.month);
        // November is 2026 * 12 + (11 - 1) = 24322: the month index is zero-based within the year.
        assertEquals(CalendarView.toMonthIndex(2026, 11), 2026 * 12 + 10);
    }
}
