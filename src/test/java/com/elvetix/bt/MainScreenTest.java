package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppPrefs;
import app.core.BilibiliApiTest;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's tabs, started from the launcher intent, against the stub server (logged out). */
@RunWith(RobolectricTestRunner.class)
public final class MainScreenTest {
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    /** Stops the stub this JVM started and waits until its port is free, so the next class starts its own. */
    @org.junit.AfterClass
    public static void stopStub() throws InterruptedException {
        BilibiliApiTest.stopStub();
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket s = new java.net.Socket()) {
                s.connect(new java.net.InetSocketAddress("127.0.0.1", 443), 100);
            } catch (java.io.IOException e) {
                return;
            }
            Thread.sleep(100);
        }
    }

    @org.junit.Before
    public void logOut() {
        app.core.AccountStore.init(RuntimeEnvironment.getApplication());
        long id = app.core.AccountStore.getActiveAccountId();
        if (id > 0) {
            app.core.AuthManager.removeAccount(id);
        }
    }

    public static NativeMainActivity launch(String startPage) {
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
        AppPrefs.putStringPref("default_start_page", startPage);
        // The home feed leaves out what it has shown before.
        AppPrefs.removePref("recommend_seen_aids");
        AppPrefs.seenAidsCache = null;
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(NativeMainActivity.class, launcher).setup().get();
    }

    /** Runs the main looper until cond holds (the pages load on worker threads and post back). */
    public static boolean await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The shown TextView whose text contains label, or null. */
    public static TextView find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(label)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for label on page, clicks the card that holds it and returns the activity it started. */
    public static Intent open(NativeMainActivity main, View page, String label) throws InterruptedException {
        assertTrue(label + " shown", await(() -> find(page, label) != null));
        View card = find(page, label);
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("a screen is started", started);
        return started;
    }

    @Test
    public void homeShowsTheStubsVideosAndOpensTheDetail() throws Exception {
        NativeMainActivity main = launch("home");
        Intent started = open(main, main.tabViews[NativeMainActivity.TAB_HOME], "Trains at dawn");
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("BV1St411A001", started.getStringExtra("bvid"));
    }

    @Test
    public void liveCategoryShowsItsRoomsAndOpensOne() throws Exception {
        NativeMainActivity main = launch("live");
        app.core.CategoryPanel live = (app.core.CategoryPanel) main.tabViews[4];
        // The stub's rooms are all of the lifestyle area: online games lists none of them.
        for (int category : new int[] {R.string.live_category_online_games, R.string.live_category_lifestyle}) {
            assertTrue(await(() -> !live.loading));
            key(live, main.getString(category)).performClick();
            assertTrue(await(() -> !live.loading));
            assertEquals(category == R.string.live_category_lifestyle, find(live, "Live from the platform") != null);
        }
        // The shown last row asks for the next page: past the stub's two rooms it is empty, so paging stops and no room repeats.
        assertTrue(await(() -> Boolean.FALSE.equals(live.pendingReload.get(live.selectedIndex)) && !live.loading));
        assertEquals(2, live.adapter.getItemCount());
        assertEquals(7001, open(main, live, "Live from the platform").getIntExtra("room_id", 0));
    }

    @Test
    public void liveTabsChangedWhileAPageLoadsShowTheNewFirstTab() throws Exception {
        NativeMainActivity main = launch("live");
        app.core.CategoryPanel live = (app.core.CategoryPanel) main.tabViews[4];
        assertTrue(await(() -> !live.loading));
        // Online games is still loading (its answer not taken yet) when the settings leave lifestyle the only live tab.
        key(live, main.getString(R.string.live_category_online_games)).performClick();
        assertTrue(live.loading);
        main.selectTab(NativeMainActivity.TAB_SETTINGS, false);
        new app.core.SettingsWriter(29).invoke(java.util.Collections.singleton("lifestyle"));
        main.selectTab(4, false);
        AppPrefs.removePref("enabled_live_tabs");
        assertTrue(await(() -> !live.loading));
        assertTrue(await(() -> find(live, "Live from the platform") != null));
    }

    @Test
    public void historyTabsChangedInTheSettingsShowOnlyThePageSelectedInstead() throws Exception {
        NativeMainActivity main = launch("history");
        app.core.HistorySidebarView history = (app.core.HistorySidebarView) main.tabViews[3];
        ShadowLooper.idleMainLooper();
        key(history, main.getString(R.string.history_category_usage)).performClick();
        assertTrue(history.getUsagePanel().isShown());
        // The settings switch usage off and put stats first: stats is selected in its place.
        main.selectTab(NativeMainActivity.TAB_SETTINGS, false);
        new app.core.SettingsWriter(28).invoke(java.util.Arrays.asList("stats", "watch", "live", "usage"));
        new app.core.SettingsWriter(27).invoke(new java.util.LinkedHashSet<>(java.util.Arrays.asList("stats", "watch", "live")));
        main.selectTab(3, false);
        AppPrefs.removePref("enabled_history_tabs");
        AppPrefs.removePref("history_tab_order");
        assertEquals(history.getWATCH_TAB(), history.selectedTab);
        assertTrue(history.getModernPanel().isShown());
        assertEquals(View.GONE, history.getUsagePanel().getVisibility());
    }

    @Test
    public void aPullOnTheHistoryLoggedOutWithoutLocalHistoryIsToldTheLoadEnded() throws Exception {
        AppPrefs.putBoolPref("local_history_enabled", false);
        NativeMainActivity main = launch("history");
        int[] calls = {0};
        // The load ends at once (login required): the pull's completion runs with it.
        ((app.core.ResultCallback6) main.tabViews[3]).deliver(() -> calls[0]++);
        AppPrefs.removePref("local_history_enabled");
        assertNotNull(find(((app.core.HistorySidebarView) main.tabViews[3]).getWatchPage(), main.getString(R.string.common_login_required)));
        assertEquals(1, calls[0]);
    }

    @Test
    public void seriesTabOpensTheSeries() throws Exception {
        NativeMainActivity main = launch("pgc");
        app.core.PgcHomeView series = (app.core.PgcHomeView) main.tabViews[5];
        // The first entry is the timeline: the stub's fifteen days around its clock, today's ongoing series on today's row;
        // the recommended list is picked once it has loaded.
        assertTrue(await(() -> !series.loading));
        assertEquals(15, series.timelineItems.stream().mapToInt(m -> m.groupKey).max().getAsInt() + 1);
        assertNotNull(find(series, "10-9" + main.getString(R.string.pgc_timeline_today_suffix)));
        assertNotNull(find(series, "River School"));
        series.selectEntry(app.core.ListQuery.RECOMMEND);
        Intent started = open(main, series, "Lighthouse Keepers");
        assertEquals(PgcDetailActivity.class.getName(), started.getComponent().getClassName());
        // DOWN from the timeline's entry goes to today's card (not the first day's).
        series.selectEntry(app.core.ListQuery.TIMELINE);
        assertTrue(await(() -> !series.loading && find(series, "River School") != null));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        key(series, main.getString(R.string.pgc_entry_timeline)).requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertNotNull(find(series.findFocus(), "River School"));
        assertNotEquals(series.timelineCards.get(0), series.findFocus());
    }

    @Test
    public void seriesWithNoCategoryEnabledOpensEmptyAndTakesRightFromTheSidebar() throws Exception {
        AppPrefs.saveStringList("enabled_pgc_categories", new java.util.ArrayList<String>());
        try {
            NativeMainActivity main = launch("pgc");
            app.core.PgcHomeView series = (app.core.PgcHomeView) main.tabViews[5];
            assertEquals(0, series.getCategoryViews().size());
            // RIGHT from the sidebar asks the page for its first category: with none it asks without a crash.
            assertTrue(main.focusPageTab(5));
        } finally {
            AppPrefs.removePref("enabled_pgc_categories");
        }
    }

    @Test
    public void seriesIndexShowsTheSeriesOfTheChosenFilter() throws Exception {
        NativeMainActivity main = launch("pgc");
        app.core.PgcHomeView series = (app.core.PgcHomeView) main.tabViews[5];
        assertTrue(await(() -> !series.loading));
        // The filter entry opens the index's filters (loaded from the server); a status and Apply list what matches.
        for (String status : new String[] {"Finished", "Ongoing"}) {
            key(series, main.getString(R.string.pgc_filter_title)).performClick();
            assertTrue(await(() -> key(series, status) != null));
            key(series, status).performClick();
            // The remote's OK on Apply (press, release) closes the popup once: the release on the filter tab opens none.
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            key(series, main.getString(R.string.common_apply)).requestFocus();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
            }
            assertTrue(await(() -> !series.loading));
            assertEquals(null, key(series, main.getString(R.string.common_apply)));
            assertEquals(status.equals("Finished"), find(series, "Lighthouse Keepers") != null);
        }
    }

    @Test
    public void seriesIndexLoadsItsNextPageWhenTheRemoteReachesTheEnd() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The stub's notice was read before: it does not take the focus from the remote's walk.
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        NativeMainActivity main = launch("pgc");
        app.core.PgcHomeView series = (app.core.PgcHomeView) main.tabViews[5];
        assertTrue(await(() -> !series.loading));
        // The recommended list (a page of 20 of the stub's 21 series), its first card focused; DOWN until the focus
        // stays shows the 21st, from the second page.
        series.selectEntry(app.core.ListQuery.RECOMMEND);
        assertTrue(await(() -> series.contentAdapter.getItemCount() == 20 && !series.loading));
        assertTrue(await(() -> series.contentGrid.getChildCount() > 0 && series.contentGrid.getChildAt(0).requestFocus()));
        View decor = main.getWindow().getDecorView();
        for (int at = -1; at != series.contentGrid.getChildAdapterPosition(decor.findFocus()); ) {
            at = series.contentGrid.getChildAdapterPosition(decor.findFocus());
            app.core.MainScreenLoggedInTest.press(main.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(await(() -> !series.loading));
        }
        assertTrue(await(() -> series.contentAdapter.getItemCount() == 21 && !series.loading));
        app.core.MainScreenLoggedInTest.press(main.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(await(() -> find(series.contentGrid, "Far Shore") != null));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void seriesRankAndSearchReachASeriesPastTheFirst() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        NativeMainActivity main = launch("pgc");
        app.core.PgcHomeView series = (app.core.PgcHomeView) main.tabViews[5];
        assertTrue(await(() -> !series.loading));
        // RIGHT to the categories, DOWN to the lists, RIGHT to the rank list, DOWN into it: all 21, most episodes first.
        int r = KeyEvent.KEYCODE_DPAD_RIGHT, d = KeyEvent.KEYCODE_DPAD_DOWN;
        for (int k : new int[] {r, d, r, r, r, d}) {
            app.core.MainScreenLoggedInTest.press(main.getWindow(), k);
            assertTrue(await(() -> !series.loading));
        }
        View decor = main.getWindow().getDecorView();
        assertEquals(21, series.contentAdapter.getItemCount());
        assertNotNull(find(decor.findFocus(), "The Last Ferry"));
        // LEFT to the sidebar, DOWN twice to Search and RIGHT into it; a word of that title finds it among the series, and
        // OK on Search, DOWN from the All tab past the sort row and OK open it.
        for (int k : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, d, d, r}) app.core.MainScreenLoggedInTest.press(main.getWindow(), k);
        app.core.BlurContainer search = (app.core.BlurContainer) main.tabViews[NativeMainActivity.TAB_SEARCH];
        assertTrue(await(() -> search.hasFocus()));
        for (String k : new String[] {"F", "E", "R", "R", "Y"}) key(search, k).performClick();
        key(search, main.getString(R.string.search_action_search)).requestFocus();
        for (int k : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, d, d, KeyEvent.KEYCODE_DPAD_CENTER}) {
            app.core.MainScreenLoggedInTest.press(main.getWindow(), k);
            assertTrue(await(() -> find(search.getResultsView(), "The Last Ferry") != null));
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PgcDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4004, started.getLongExtra("season_id", 0));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void seriesListKeepsTheFocusOnItsLastCardAtRight() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        app.core.AppContextHolder.screenWidthPx = 0;
        NativeMainActivity main = launch("pgc");
        app.core.PgcHomeView series = (app.core.PgcHomeView) main.tabViews[5];
        assertTrue(await(() -> !series.loading));
        // The rank list (the stub's 21 series: a short last row), its last card focused; RIGHT keeps the card and the list.
        series.selectEntry(app.core.ListQuery.RANK);
        assertTrue(await(() -> series.contentAdapter.getItemCount() == 21 && !series.loading));
        series.contentGrid.scrollToPosition(20);
        assertTrue(await(() -> series.contentGrid.getLayoutManager().findViewByPosition(20) != null));
        View last = series.contentGrid.getLayoutManager().findViewByPosition(20);
        assertTrue(last.requestFocus());
        app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(last, main.getWindow().getDecorView().findFocus());
        assertEquals(app.core.ListQuery.RANK, series.currentEntry);
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    /** The shown view whose text is exactly label (a key of the search page's keyboard), or null. */
    static View key(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void searchTypedOnTheKeyboardShowsResultsAndOpensOne() throws Exception {
        NativeMainActivity main = launch("home");
        main.selectTab(NativeMainActivity.TAB_SEARCH, false);
        app.core.BlurContainer search = (app.core.BlurContainer) main.tabViews[NativeMainActivity.TAB_SEARCH];
        for (String k : new String[] {"T", "R", "A", "I", "N"}) key(search, k).performClick();
        key(search, main.getString(R.string.search_action_search)).performClick();
        Intent started = open(main, search.getResultsView(), "Trains at dawn");
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("BV1St411A001", started.getStringExtra("bvid"));
        // The video tab pages the same answer: three cards, not the first page again at the end of the grid.
        search.setTab(app.core.PageMode.VIDEO);
        assertTrue(await(() -> search.getVideoAdapter().getItemCount() == 3 && !search.getVideoState().loading));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, search.getVideoAdapter().getItemCount());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void emergencyNoticeIsFetchedShownAndDismissed() throws Exception {
        // A notice is shown only while none is open, on the screen that started last: forget the
        // notice and the screen an earlier test left.
        app.core.EmergencyNoticeDialog.dialog = null;
        app.core.EmergencyNoticeDialog.activity = null;
        app.core.AppContextHolder.screenWidthPx = 0; // the notice is sized from the first screen the app meets: this one
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("home");
        View window = main.getWindow().getDecorView();
        assertTrue(await(() -> find(window, "Maintenance tonight") != null));
        assertEquals(null, find(window, "Old notice"));
        // The remote: the arrows keep the focus on "Got it", OK closes the notice and the focus goes back to Home.
        View gotIt = key(window, main.getString(R.string.common_got_it));
        for (int k : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            app.core.MainScreenLoggedInTest.press(main.getWindow(), k);
            assertEquals(gotIt, window.findFocus());
        }
        app.core.MainScreenLoggedInTest.press(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> find(window, "Maintenance tonight") == null));
        assertEquals(main.sidebarItems[NativeMainActivity.TAB_HOME], window.findFocus());
        assertTrue(main.getSharedPreferences("app_prefs", 0).getString("emergency_notice_dismissed_ids", "").contains("maint-1"));
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    @Test
    public void offlineCacheCardOpensItsDownloadDetail() throws Exception {
        // A finished download, as the download service leaves it.
        app.core.OfflineCache.cachedEntries = null;
        app.core.OfflineCache.saveEntry(RuntimeEnvironment.getApplication(), app.core.OfflineCache.entryFromJson(
                new org.json.JSONObject().put("id", "q32").put("bvid", "BV1St411A002").put("cid", 5003)
                        .put("title", "Noodles in ten minutes").put("qn", 32).put("state", "completed").put("is_dash", true)));
        NativeMainActivity main = launch("following");
        app.core.FollowingView following = (app.core.FollowingView) main.tabViews[2];
        following.selectTab(AppPrefs.galleryTabIds.indexOf("offline_cache"));
        View window = main.getWindow().getDecorView();
        String state = main.getString(R.string.offline_cache_info_state);
        assertTrue(await(() -> find(following, "Noodles in ten minutes") != null));
        View card = find(following, "Noodles in ten minutes");
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        assertTrue(await(() -> find(window, state) != null));
    }

    @Test
    public void feedAsksToLogInWhenLoggedOut() throws Exception {
        NativeMainActivity main = launch("dynamic");
        app.core.DynamicFeedView feed = (app.core.DynamicFeedView) main.tabViews[1];
        assertEquals(View.VISIBLE, feed.getEmptyView().getVisibility());
    }

    @Test
    public void profileLogsInByQrAndOut() throws Exception {
        NativeMainActivity main = launch("home");
        main.selectTab(6, false);
        app.core.ProfileView profile = (app.core.ProfileView) main.tabViews[6];
        assertTrue("QR code shown", await(() -> profile.qrToken.length() > 0));
        // The phone scans the code: it opens the QR's URL.
        assertNotNull(app.core.BilibiliApi.httpGet(10000, profile.qrToken, app.core.HttpHeaders.build(false, false)));
        assertTrue("logged in", await(() -> app.core.AuthManager.INSTANCE.isLoggedIn()));
        assertTrue(await(() -> find(profile, "StubViewer") != null));
        profile.onOptionSelected("logout");
        ShadowLooper.idleMainLooper();
        assertTrue(!app.core.AuthManager.INSTANCE.isLoggedIn());
    }

    /** The search page's keys (PlayerKeyListener): the centre key on the T9 / full button switches the keyboard. */
    @Test
    public void searchKeysSwitchTheKeyboard() {
        NativeMainActivity main = launch("home");
        main.selectTab(NativeMainActivity.TAB_SEARCH, false);
        app.core.BlurContainer search = (app.core.BlurContainer) main.tabViews[NativeMainActivity.TAB_SEARCH];
        search.getT9Button().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(app.core.KeyLayout.T9, search.getInputMode());
        search.getFullButton().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(app.core.KeyLayout.QWERTY, search.getInputMode());
    }

    @Test
    public void sidebarReorderSavesTheOrder() {
        NativeMainActivity main = launch("home");
        View first = main.sidebarItemsContainer.getChildAt(0);
        new app.core.SidebarReorderAction(main, 0).apply(0, 1);
        assertEquals("dynamic", NativeMainActivity.getTabName((Integer) NativeMainActivity.getVisibleTabs().get(0)));
        assertEquals(first, main.sidebarItemsContainer.getChildAt(1));
        new app.core.SidebarReorderAction(main, 0).apply(0, 1);
        assertEquals("home", NativeMainActivity.getTabName((Integer) NativeMainActivity.getVisibleTabs().get(0)));
    }

    /** The shown EditText of the activity's window whose hint is hint. */
    static android.widget.EditText field(View view, String hint) {
        if (view instanceof android.widget.EditText && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void profileLogsInByTypedCookies() throws Exception {
        // A session the server made (a browser login), typed in as one cookie string.
        long mid = BilibiliApiTest.login();
        android.content.SharedPreferences account = app.core.AccountStore.getActivePrefs();
        String cookie = "SESSDATA=" + account.getString("sessdata", "") + "; bili_jct=" + account.getString("bili_jct", "")
                + "; DedeUserID=" + mid;
        app.core.AuthManager.removeAccount(mid);
        NativeMainActivity main = launch("home");
        main.selectTab(6, false);
        app.core.ProfileView profile = (app.core.ProfileView) main.tabViews[6];
        View window = main.getWindow().getDecorView();
        // A cookie without bili_jct is refused before any request; the right one logs in.
        for (String typed : new String[] {"SESSDATA=abc", cookie}) {
            profile.cookieInputButton.performClick();
            field(window, main.getString(R.string.login_cookie_full_input)).setText(typed);
            find(window, main.getString(R.string.login_cookie_confirm_ok)).performClick();
            // The confirmation shows the parsed values; its OK goes on.
            assertNotNull(find(window, "DedeUserID: " + (typed == cookie ? mid : "-")));
            find(window, main.getString(R.string.common_ok)).performClick();
            if (typed != cookie) {
                assertTrue(await(() -> main.getString(R.string.login_cookie_malformed)
                        .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
            }
        }
        assertTrue("logged in", await(() -> app.core.AuthManager.INSTANCE.isLoggedIn()));
        // The account change rebuilds the pages: the new profile's account lines show the user.
        main.selectTab(6, false);
        assertTrue(await(() -> "StubViewer".equals(((app.core.ProfileView) main.tabViews[6]).accountName.getText().toString())));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void meLoginRowAndARefusedCookieKeepTheFocusOnThePage() throws Exception {
        app.core.AppContextHolder.screenWidthPx = 0;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        NativeMainActivity main = launch("home");
        android.view.Window window = main.getWindow();
        View decor = window.getDecorView();
        int l = KeyEvent.KEYCODE_DPAD_LEFT, r = KeyEvent.KEYCODE_DPAD_RIGHT, d = KeyEvent.KEYCODE_DPAD_DOWN;
        // DOWN the sidebar to Me, RIGHT to the tab row, DOWN to the login row's TV; LEFT goes back to the Me entry.
        main.focusSidebar();
        for (int i = 0; i < 8 && main.currentTab != 6; i++) app.core.MainScreenLoggedInTest.remote(window, d);
        app.core.ProfileView profile = (app.core.ProfileView) main.tabViews[6];
        for (int k : new int[] {r, d}) app.core.MainScreenLoggedInTest.remote(window, k);
        assertEquals("TV", ((TextView) decor.findFocus()).getText().toString());
        app.core.MainScreenLoggedInTest.remote(window, l);
        assertEquals(main.sidebarItems[6], decor.findFocus());
        // RIGHT, DOWN twice to the QR buttons (DOWN again stays), RIGHT to the cookie login (RIGHT again stays).
        for (int k : new int[] {r, d, d, d, r, r, r}) app.core.MainScreenLoggedInTest.remote(window, k);
        assertEquals(profile.cookieInputButton, decor.findFocus());
        // OK opens the cookie form; a cookie the server refuses, OK and OK on the confirmation: the focus is back on the button.
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        field(decor, main.getString(R.string.login_cookie_full_input)).setText("SESSDATA=refused-session; bili_jct="
                + "0123456789abcdef0123456789abcdef; DedeUserID=42");
        find(decor, main.getString(R.string.login_cookie_confirm_ok)).requestFocus();
        for (int i = 0; i < 2; i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> main.getString(R.string.login_cookie_invalid).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(profile.cookieInputButton, decor.findFocus());
        assertEquals(6, main.currentTab);
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    @Test
    public void localFavouritesShowWhatWasSavedOnTheDevice() throws Exception {
        long now = System.currentTimeMillis();
        app.core.LocalFavorites.addFavorite(new app.core.LocalFavVideo("BV1St411A003", "Night train, episode 1", "", "Alice Up",
                2001L, 300, now, app.core.EmptyList.INSTANCE), new app.core.LocalFavNode(60_000L, 5005L, "the bridge", "", now, "", ""));
        NativeMainActivity main = launch("following");
        View page = app.core.MainScreenLoggedInTest.listTab(main, "local_fav");
        assertTrue(await(() -> find(page, "Night train, episode 1") != null));
        // Logged out, the favourite folders ask for the login.
        View folders = app.core.MainScreenLoggedInTest.listTab(main, "favorites");
        assertNotNull(find(folders, main.getString(R.string.common_login_required)));
    }

    /** The start page and startup focus rows of the settings (SettingWriter 4 / 5) act at the next start. */
    @Test
    public void startPageAndStartupFocusApplyAtTheNextStart() throws Exception {
        java.util.List pages = new java.util.ArrayList(AppPrefs.startPageLabels().keySet());
        java.util.List focus = new java.util.ArrayList(AppPrefs.startupFocusLabels().keySet());
        new app.core.SettingWriter(4, pages).invoke(pages.indexOf("live"));
        new app.core.SettingWriter(5, focus).invoke(focus.indexOf("tab"));
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
        Context context = RuntimeEnvironment.getApplication();
        // The notice the stub serves was read before: it takes no focus at this start.
        context.getSharedPreferences("app_prefs", 0).edit().putString("emergency_notice_dismissed_ids", "[\"maint-1\"]").commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        org.robolectric.android.controller.ActivityController<NativeMainActivity> first =
                Robolectric.buildActivity(NativeMainActivity.class, launcher).setup();
        NativeMainActivity main = first.get();
        assertTrue(await(() -> main.currentTab == 4 && ((app.core.CategoryPanel) main.tabViews[4]).tabViews.get(0).hasFocus()));
        // The card focus: the start page's content.
        first.pause().stop();
        new app.core.SettingWriter(4, pages).invoke(pages.indexOf("home"));
        new app.core.SettingWriter(5, focus).invoke(focus.indexOf("card"));
        NativeMainActivity next = Robolectric.buildActivity(NativeMainActivity.class, launcher).setup().get();
        assertTrue(await(() -> next.currentTab == NativeMainActivity.TAB_HOME && next.tabViews[NativeMainActivity.TAB_HOME].hasFocus()));
        first.destroy();
        AppPrefs.removePref("startup_focus_target");
        context.getSharedPreferences("app_prefs", 0).edit().remove("emergency_notice_dismissed_ids").commit();
    }
}
