package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.elvetix.bt.NativeMainActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's home grid, started from the launcher against the stub server, driven with the D-pad. */
@RunWith(RobolectricTestRunner.class)
public final class HomeGridTest {
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    private static boolean await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** A key press as the window delivers it: an arrow the grid leaves alone moves focus. */
    private static void press(ScreenGridView grid, int keyCode) {
        if (!grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
            View focused = grid.findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeGridShowsTheStubsVideosMovesAcrossRowsLeavesByItsEdgesAndKeepsItsPlacePerTab() throws Exception {
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
        AppPrefs.putStringPref("default_start_page", "home");
        AppPrefs.putIntPref("video_grid_columns", 3);
        new com.elvetix.bt.MainScreenTest().logOut(); // the logged-out feed, with nothing an earlier class showed left out
        AppPrefs.removePref("recommend_seen_aids");
        AppPrefs.seenAidsCache = null;
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NativeMainActivity main = Robolectric.buildActivity(NativeMainActivity.class, launcher).setup().get();
        HomeTabView home = (HomeTabView) main.tabViews[NativeMainActivity.TAB_HOME];
        // The stub's feed in rows of three: its first page (twelve). The screen shows three of its four rows, so the
        // last row is not bound and the next page comes with the walk down the rows.
        assertTrue(await(() -> home.videoAdapter.getItemCount() >= 12 && !home.loading));
        ScreenGridView grid = home.videoGrid;
        // The remote's DOWN (press, release) on the tab row moves into the grid, onto the first card.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        home.focusCurrentTab();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_DOWN));
            shadowOf(Looper.getMainLooper()).idle();
        }
        View card = main.getWindow().getDecorView().findFocus();
        assertTrue(card != null && card.getParent() == grid && grid.getChildAdapterPosition(card) == 0);
        grid.selectPosition(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, grid.getSelectedPosition());
        // The row end is the grid's right edge (the rollback button, hidden here): focus stays.
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, grid.getSelectedPosition());
        press(grid, KeyEvent.KEYCODE_DPAD_LEFT);
        press(grid, KeyEvent.KEYCODE_DPAD_LEFT);
        press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, grid.getSelectedPosition());
        // Down the rows: each last row in sight asks for the next page, up to the two videos the feed sends last.
        for (int i = 0; i < 12 && home.videoAdapter.getItemCount() < 26; i++) {
            press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(await(() -> !home.loading));
        }
        assertEquals(26, home.videoAdapter.getItemCount());
        // Their row asks again; the feed has sent all it has, so no card repeats.
        for (int i = 0; i < 4 && grid.getSelectedPosition() < 24; i++) {
            press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(24, grid.getSelectedPosition());
        assertTrue(await(() -> !home.loading));
        assertEquals(26, home.videoAdapter.getItemCount());

        // Another tab and back: the home list comes back from memory with its place.
        home.selectTab(1);
        assertTrue(await(() -> !home.loading));
        home.selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, home.videoAdapter.getItemCount());
        assertEquals(24, grid.getSelectedPosition());

        // Left of the first column leaves the grid for the sidebar.
        press(grid, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(main.sidebarItems[NativeMainActivity.TAB_HOME].hasFocus());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as on the TV
    public void rightWalksTheFirstRowsCardsInOrder() throws Exception {
        AppContextHolder.screenWidthPx = 0; // the app scales its pages from the first screen it meets: this one, the TV's
        AppPrefs.removePref("video_grid_columns");
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        new com.elvetix.bt.MainScreenTest().logOut();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = com.elvetix.bt.MainScreenTest.launch("home");
        HomeTabView home = (HomeTabView) main.tabViews[NativeMainActivity.TAB_HOME];
        assertTrue(await(() -> home.videoAdapter.getItemCount() >= 8 && !home.loading));
        View decor = main.getWindow().getDecorView();
        home.videoGrid.getLayoutManager().findViewByPosition(0).requestFocus();
        // Cards as wide as their column, lined up in rows: RIGHT reaches the row's next card, and the last card keeps the focus.
        for (int i = 1; i < 5; i++) {
            MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(Math.min(i, 3), home.videoGrid.getChildAdapterPosition(decor.findFocus()));
        }
        assertEquals(0, home.currentIndex);
        AppContextHolder.screenWidthPx = 0;
    }

    /** A finger down at (x, y) on the screen, moved dy down and lifted, as the window hands it to target. */
    private static void pull(View target, float x, float y, float dy) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 16, i == 0 ? 0 : i == 11 ? 1 : 2, x,
                    y + dy * Math.min(i, 10) / 10, 0);
            event.offsetLocation(-at[0], -at[1]);
            target.dispatchTouchEvent(event);
        }
    }

    @Test
    public void rankingAndCategoryTabsShowTheStubsVideosPageOnFocusAndRefreshOnAPull() throws Exception {
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
        AppPrefs.putStringPref("default_start_page", "home");
        AppPrefs.saveStringList("enabled_categories", java.util.Arrays.asList("recommend", "ranking", "food"));
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NativeMainActivity main = Robolectric.buildActivity(NativeMainActivity.class, launcher).setup().get();
        HomeTabView home = (HomeTabView) main.tabViews[NativeMainActivity.TAB_HOME];
        assertTrue(await(() -> !home.loading));
        // The ranking tab: the stub's ranking list, one list that never pages.
        int ranking = home.tabs.indexOf(TabKind.RANKING);
        home.selectTab(ranking);
        assertTrue(await(() -> home.videoAdapter.getItemCount() == 4 && !home.loading));
        // A zone tab: the zone's newest videos; focus on the last row asks for the next page.
        int food = home.tabs.indexOf(TabKind.FOOD);
        home.selectTab(food);
        assertTrue(await(() -> home.videoAdapter.getItemCount() == 4 && !home.loading));
        int page = home.pageNumbers.get(food);
        home.videoGrid.selectPosition(3, false);
        assertTrue(await(() -> home.pageNumbers.get(food) == page + 1 && !home.loading));
        // The stub's next page holds the same four: no card repeats.
        assertEquals(4, home.videoAdapter.getItemCount());
        // A pull down on the list, scrolled to its top, reloads the tab from the stub. Back at the top the grid lays
        // out its last row again, which asks for the next page itself: that layout and load end first, so what
        // follows the pull is the pull's own load.
        home.videoGrid.scrollToPosition(0);
        assertTrue(await(() -> !home.loading && !home.videoGrid.isLayoutRequested() && !home.scrollHelper.visible
                && !home.videoGrid.canScrollVertically(-1)));
        int before = home.pageNumbers.get(food);
        // The pull starts on the grid, where the layout looks for it on the screen.
        int[] grid = new int[2];
        home.videoGrid.getLocationOnScreen(grid);
        pull(main.swipeRefresh, grid[0] + home.videoGrid.getWidth() / 2f, grid[1] + 20, 400);
        assertTrue(home.scrollHelper.visible && home.loading);
        assertTrue(await(() -> home.pageNumbers.get(food) > before && !home.loading && !home.scrollHelper.visible));
        assertEquals(4, home.videoAdapter.getItemCount());
        AppPrefs.removePref("enabled_categories");
    }
}
