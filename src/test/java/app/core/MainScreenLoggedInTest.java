package app.core;

import static com.elvetix.bt.MainScreenTest.await;
import static com.elvetix.bt.MainScreenTest.find;
import static com.elvetix.bt.MainScreenTest.launch;
import static com.elvetix.bt.MainScreenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.VideoDetailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's pages that need the login, against the stub server (logged in by QR first). */
@RunWith(RobolectricTestRunner.class)
public final class MainScreenLoggedInTest {
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @org.junit.AfterClass
    public static void stopStub() throws InterruptedException {
        com.elvetix.bt.MainScreenTest.stopStub();
    }

    @Before
    public void logIn() throws Exception {
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
        BilibiliApiTest.login();
    }

    @Test
    public void followingFeedShowsThePostsOfFollowedUsersAndOpensOne() throws Exception {
        NativeMainActivity main = launch("dynamic");
        DynamicFeedView feed = (DynamicFeedView) main.tabViews[1];
        assertEquals(View.GONE, feed.getEmptyView().getVisibility());
        Intent started = open(main, feed, "Night train, episode 2");
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        // The gallery's one photo post: its shown last row asks from the page's offset, where the stub has nothing more.
        feed.selectTab(1);
        assertTrue(await(() -> feed.itemsByTab.get(1) != null && !feed.loading));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(await(() -> !feed.loading));
        assertEquals(1, feed.gridAdapter.getItemCount());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void otherTabListsTheTextPostAndTheForwardAndOkOpensTheTextPost() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("dynamic");
        DynamicFeedView feed = (DynamicFeedView) main.tabViews[1];
        feed.selectTab(3);
        assertTrue(await(() -> find(feed, "Waiting for the last train") != null && find(feed, "Worth a watch") != null));
        View card = find(feed, "Waiting for the last train");
        while (!card.isFocusable()) card = (View) card.getParent();
        card.requestFocus();
        longOk(main); // a post is no video: a long OK offers no video options
        assertTrue(!feed.keyHandler.isShowing());
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.elvetix.bt.DynamicDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(720001L, started.getLongExtra("comment_oid", 0)); // the text post's comments, as the stub keeps them
        assertEquals(17, started.getIntExtra("comment_type", 0));
    }

    @Test
    public void dynamicsRailListsAFollowedUploaderAndShowsOnlyTheirPosts() throws Exception {
        BilibiliApi.followUser(20002, true); // Bob, beside Alice
        AppPrefs.putBoolPref("dynamic_up_rail_enabled", true);
        NativeMainActivity main = launch("dynamic");
        DynamicFeedView feed = (DynamicFeedView) main.tabViews[1];
        // The click waits until the page's own loads have ended (see NOTES.md: a load still running can set the offset).
        assertTrue(await(() -> !feed.loading && find(feed, "Trains at dawn") != null && find(feed.railView, "Bob Up") != null));
        View row = find(feed.railView, "Bob Up");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        assertTrue(await(() -> !feed.loading && find(feed, "Noodles in ten minutes") != null && find(feed, "Trains at dawn") == null));
        assertEquals(20002L, feed.selectedItemId);
        AppPrefs.removePref("dynamic_up_rail_enabled");
        BilibiliApi.followUser(20002, false);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void downOnAnEmptyDynamicsTabKeepsTheTabRowFocused() throws Exception {
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        AppContextHolder.screenWidthPx = 0;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("dynamic");
        DynamicFeedView feed = (DynamicFeedView) main.tabViews[1];
        View decor = main.getWindow().getDecorView();
        // RIGHT along the tab row to Columns (the stub has no column posts) and OK: its empty page.
        View columns = feed.tabViews.get(feed.tabDefs.indexOf(feed.tabDefs.stream().filter(t -> t.sourceIndex == 2).findFirst().get()));
        feed.tabViews.get(0).requestFocus();
        for (int i = 0; i < 5 && decor.findFocus() != columns; i++) remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> feed.currentTab == 2 && feed.itemsByTab.get(2) != null && !feed.loading));
        assertEquals(0, feed.gridAdapter.getItemCount());
        // DOWN keeps the focus on the tab (it went to the empty grid, from where LEFT switched to the sidebar's Live).
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(columns, decor.findFocus());
        assertEquals(1, main.currentTab);
        AppContextHolder.screenWidthPx = 0;
    }

    @Test
    public void liveTabShowsFollowedRoomsAndOpensOne() throws Exception {
        NativeMainActivity main = launch("live");
        Intent started = open(main, main.tabViews[4], "Live from the platform");
        assertEquals(LivePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7001, started.getIntExtra("room_id", 0));
    }

    @Test
    public void historyShowsTheWatchedVideosAndDeletesOne() throws Exception {
        NativeMainActivity main = launch("history");
        HistoryView page = ((HistorySidebarView) main.tabViews[3]).getWatchPage();
        assertTrue(await(() -> find(page, "Noodles in ten minutes") != null));
        page.selectedKeys.add(page.keyOf((VideoItem) page.currentItems().get(0)));
        HistoryView.confirmBatchDelete(page);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleted on the server (the session is there) and dropped from the page's list.
        assertTrue(await(() -> page.items.isEmpty()));
        assertTrue(page.selectedKeys.isEmpty());
    }

    /** A key as the remote sends it to window's focus: DOWN then UP; an arrow nothing takes moves the focus, as the window does. */
    /** OK held for a second, as the remote sends a long press. */
    static void longOk(NativeMainActivity main) {
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
    }

    public static void press(android.view.Window window, int keyCode) {
        View focused = window.getDecorView().findFocus();
        if (!window.getCallback().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode)) && focused != null) {
            int direction = keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
                    ? View.FOCUS_DOWN : keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
            View next = focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        window.getCallback().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** A key through the window's ViewRootImpl, as the remote sends it: an arrow no view takes moves the focus by the window's own focus search. */
    public static void remote(android.view.Window window, int keyCode) {
        android.view.ViewRootImpl root = window.getDecorView().getViewRootImpl();
        if (!window.getDecorView().hasWindowFocus()) root.windowFocusChanged(true);
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            root.dispatchInputEvent(new android.view.KeyEvent(action, keyCode));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void historyBatchDeleteWithTheRemoteStaysDeletedAtTheNextRefresh() throws Exception {
        ViewUtils.historyHelper = null;
        BilibiliApi.reportProgress(1004, 5005, 30, 320, 30, 30, 30, 0, 0, 0, 0, 0);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("history");
        HistoryView page = ((HistorySidebarView) main.tabViews[3]).getWatchPage();
        assertTrue(await(() -> find(page, "Night train, episode 2") != null && !page.loading
                && org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing())));
        View card = find(page, "Night train, episode 2");
        while (!card.isFocusable()) card = (View) card.getParent();
        card.requestFocus();
        // A long OK picks the card, UP and RIGHT reach the batch bar's delete, OK asks, and OK on Delete deletes.
        longOk(main);
        assertTrue(page.selectMode);
        View decor = main.getWindow().getDecorView();
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_UP);
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page.batchBar.deleteButton, decor.findFocus());
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View delete = ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 3 && ask.getWindow().getDecorView().findFocus() != delete; i++) press(ask.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        press(ask.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        java.util.function.BooleanSupplier deletedShown = () -> page.currentItems().stream().anyMatch(v -> ((VideoItem) v).aid == 1004);
        assertTrue(await(() -> !deletedShown.getAsBoolean()));
        // The next refresh reads the local history again: the deleted entry is not there.
        page.refreshHistory();
        assertTrue(await(() -> !page.loading));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!deletedShown.getAsBoolean());
        ViewUtils.historyHelper = null; // the next test starts without this local history
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // AppLauncher's layout
    public void historyGridStartsBelowItsFilterBarAndRightWalksEveryChip() throws Exception {
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        AppContextHolder.screenWidthPx = 0;
        ViewUtils.historyHelper = null;
        BilibiliApi.reportProgress(1001, 5001, 30, 95, 30, 30, 30, 0, 0, 0, 0, 0); // a second card: "Trains at dawn"
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("history");
        HistoryView page = ((HistorySidebarView) main.tabViews[3]).getWatchPage();
        assertTrue(await(() -> page.gridAdapter.getItemCount() > 1 && !page.loading
                && org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing())));
        View decor = main.getWindow().getDecorView();
        View second = page.gridView.getLayoutManager().findViewByPosition(1);
        second.requestFocus();
        // The cards start below the filter bar (they were drawn under it); UP from the second card reaches the bar's first
        // chip, and RIGHT each next chip up to the local-history toggle (RIGHT from the Type chips went into a card).
        int[] card = new int[2], bar = new int[2];
        second.getLocationInWindow(card);
        page.localToggleBar.getLocationInWindow(bar);
        assertTrue(card[1] >= bar[1] + page.localToggleBar.getHeight());
        java.util.List<View> chips = new java.util.ArrayList<>();
        for (Object entry : page.localToggleBar.chipEntries) chips.add((View) ((SaveResult) entry).second);
        chips.add(page.localToggleBar.localChip);
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_UP);
        for (View chip : chips) {
            if (chip != chips.get(0)) remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(chip, decor.findFocus());
        }
        BilibiliApi.deleteHistoryItems(java.util.List.of("archive_1001"));
        ViewUtils.historyHelper = null;
        AppContextHolder.screenWidthPx = 0;
    }

    @Test
    public void localHistorySyncsFirstAllThenOnlyWhatIsNewer() throws Exception {
        ViewUtils.historyHelper = null; // this device has no local history yet
        BilibiliApi.reportProgress(1003, 5004, 30, 300, 30, 30, 30, 0, 0, 0, 0, 0);
        NativeMainActivity main = launch("history");
        HistoryView page = ((HistorySidebarView) main.tabViews[3]).getWatchPage();
        // The first sync stores the server's history under its progress dialog, which closes at the end.
        assertTrue(await(() -> find(page, "Night train, episode 1") != null));
        android.app.Dialog sync = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d ->
                find(d.getWindow().getDecorView(), "Syncing your history") != null).findFirst().get();
        assertTrue(await(() -> !sync.isShowing()));
        // Later syncs fetch only entries newer than the stored ones: one deleted on the server stays.
        BilibiliApi.deleteHistoryItems(java.util.List.of("archive_1003"));
        BilibiliApi.reportProgress(1001, 5001, 30, 95, 30, 30, 30, 0, 0, 0, 0, 0);
        page.refreshHistory();
        assertTrue(await(() -> find(page, "Trains at dawn") != null && find(page, "Night train, episode 1") != null));
    }

    /** The following tab's list tab key, selected: its page. */
    public static View listTab(NativeMainActivity main, String key) {
        FollowingView following = (FollowingView) main.tabViews[2];
        int id = AppPrefs.galleryTabIds.indexOf(key);
        following.selectTab(id);
        return following.tabViews.get(id).getView();
    }

    @Test
    public void favouritesShowTheFoldersAndAFoldersVideos() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]"); // read before: it takes no focus
        NativeMainActivity main = launch("following");
        FavoritesGridView page = (FavoritesGridView) listTab(main, "favorites");
        assertTrue(await(() -> find(page, "Default folder") != null && find(page, "Cooking") != null));
        // From the folder list's first card the remote's UP reaches the page's tab row.
        View decor = main.getWindow().getDecorView();
        page.gridView.getLayoutManager().findViewByPosition(0).requestFocus();
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_UP);
        FollowingView following = (FollowingView) main.tabViews[2];
        assertEquals(following.tabLabels.get(following.tabIds.indexOf(following.selectedTab)), decor.findFocus());
        // DOWN to the folders, RIGHT to "Cooking"; OK opens it in place: the page stays, the focus on its first video.
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(find(decor.findFocus(), "Cooking") != null);
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> decor.findFocus() != null && find(decor.findFocus(), "Noodles in ten minutes") != null));
        assertTrue(page.isShown() && page.gridView.hasFocus());
        // From the first video the remote's UP reaches the sort bar, LEFT the sidebar.
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(page.sortViews.contains(decor.findFocus()));
        page.gridView.getLayoutManager().findViewByPosition(0).requestFocus();
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(decor.findFocus() != null && main.sidebarItemsContainer.findFocus() == decor.findFocus());
        Intent started = open(main, page, "Noodles in ten minutes");
        assertEquals(View.GONE, page.emptyHint.getVisibility()); // no "no content" over the videos
        assertEquals("BV1St411A002", started.getStringExtra("bvid"));
        // The folder is the play source of what opens from it (its next pages: Supplier 0, PostResultTask).
        assertEquals("Cooking", ((MediaSource2) PlayUrlCache.cache.get(started.getStringExtra("source_token"))).label);
        // BACK on a video leaves the folder: the folder list shows with the focus on the folder's card. (The activity
        // reads the focus with getCurrentFocus, which Robolectric's shadow keeps apart from the window's.)
        page.gridView.getLayoutManager().findViewByPosition(0).requestFocus();
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(decor.findFocus());
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_BACK);
        assertTrue(await(() -> find(page, "Default folder") != null && decor.findFocus() != null && find(decor.findFocus(), "Cooking") != null));
        assertTrue(page.isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void leftFromTheFollowingTabRowReachesItsOwnSidebarEntry() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("following");
        FollowingView following = (FollowingView) main.tabViews[2];
        View decor = main.getWindow().getDecorView();
        // RIGHT from the sidebar's Following reaches the page's first tab; LEFT goes back to that entry, not to Home.
        main.focusSidebar();
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(following.tabLabels.get(0), decor.findFocus());
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(main.sidebarItems[2], decor.findFocus());
        assertTrue(main.currentTab == 2 && following.isShown());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void backClosesTheDynamicsCardMenu() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("dynamic");
        DynamicFeedView feed = (DynamicFeedView) main.tabViews[1];
        assertTrue(await(() -> find(feed, "Night train, episode 2") != null && !feed.loading));
        View card = find(feed, "Night train, episode 2");
        while (!card.isFocusable()) card = (View) card.getParent();
        card.requestFocus();
        // A long OK opens the card's menu; BACK closes it and the focus stays on the card.
        longOk(main);
        assertTrue(feed.keyHandler.isShowing());
        View decor = main.getWindow().getDecorView();
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(decor.findFocus()); // the activity reads getCurrentFocus
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_BACK);
        assertTrue(!feed.keyHandler.isShowing());
        assertEquals(card, decor.findFocus());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // AppLauncher's layout
    public void searchResultsWithTheRemoteOpenAUserAndBackReturnsToTheKeyboard() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        AppContextHolder.screenWidthPx = 0;
        NativeMainActivity main = launch("home");
        android.view.Window window = main.getWindow();
        View decor = window.getDecorView();
        // DOWN from the All tab reaches the sort row, DOWN from there a video card (the window's own move went to the
        // sidebar's Dynamics).
        BlurContainer search = search(main, "TRAIN");
        assertTrue(await(() -> find(search.getResultsView(), "Trains at dawn") != null));
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(search.getResultsView().hasFocus() && decor.findFocus() instanceof VideoCardView);
        // BACK goes to the results' tab, BACK again to the keyboard; the page stays.
        for (int i = 0; i < 2; i++) {
            org.robolectric.Shadows.shadowOf(main).setCurrentFocus(decor.findFocus()); // the activity reads getCurrentFocus
            remote(window, android.view.KeyEvent.KEYCODE_BACK);
            assertTrue(search.hasFocus());
        }
        assertTrue(!search.getResultsView().isShown() && main.currentTab == NativeMainActivity.TAB_SEARCH);
        // The header's "Clear history" and the full-keyboard key show their words; RIGHT from Search reaches Clear history,
        // OK clears the history and the focus goes to the history toggle (it went to the sidebar's Home, which switched the page).
        for (TextView t : new TextView[] {search.getHistoryClear(), search.getFullButton()})
            assertTrue(t.getPaint().measureText(t.getText().toString()) <= t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight());
        search.getSearchButton().requestFocus();
        for (int i = 0; i < 4 && decor.findFocus() != search.getHistoryClear(); i++) remote(window, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(search.getHistoryToggle(), decor.findFocus());
        assertTrue(main.currentTab == NativeMainActivity.TAB_SEARCH && AppPrefs.getStringList("search_history") == null);
        // ESCAPE in the text field goes to the sidebar, as BACK does (the field's own ESCAPE left no focus).
        search.getSearchField().requestFocus();
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(decor.findFocus());
        remote(window, android.view.KeyEvent.KEYCODE_ESCAPE);
        assertEquals(main.sidebarItems[NativeMainActivity.TAB_SEARCH], decor.findFocus());
        // UP (Alice Up, Bob Up), RIGHT along the tabs to Users and OK; DOWN to its sort row (the window's own move went to
        // Bob, right of the chips), DOWN to Alice, OK opens the user's space.
        search.getSearchField().setText("UP");
        search.getSearchButton().requestFocus();
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        View users = search.getTabViews().get(search.getTabOrder().indexOf(PageMode.USER));
        for (int i = 0; i < 9 && decor.findFocus() != users; i++) remote(window, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> find(search.getUserGrid(), "Bob Up") != null));
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(search.getSortRow().hasFocus());
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(find(decor.findFocus(), "Alice Up") != null);
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.elvetix.bt.UpSpaceActivity.class.getName(), started.getComponent().getClassName());
        AppContextHolder.screenWidthPx = 0;
    }

    /** From the sidebar DOWN to Search and RIGHT into it, the words typed, OK on Search searches. */
    static BlurContainer search(NativeMainActivity main, String words) {
        android.view.Window window = main.getWindow();
        main.focusSidebar();
        for (int i = 0; i < 9 && main.currentTab != NativeMainActivity.TAB_SEARCH; i++) remote(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        BlurContainer search = (BlurContainer) main.tabViews[NativeMainActivity.TAB_SEARCH];
        search.getSearchField().setText(words);
        search.getSearchButton().requestFocus();
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        return search;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // AppLauncher's layout
    public void searchSortRowNewestThenMostPlayedReordersTheVideos() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        AppContextHolder.screenWidthPx = 0;
        NativeMainActivity main = launch("home");
        android.view.Window window = main.getWindow();
        View decor = window.getDecorView();
        BlurContainer search = search(main, "episode");
        // Episode 1 has more plays, episode 2 is newer: DOWN to the sort row, RIGHT to "Newest" and OK, LEFT to "Most played" and OK.
        java.util.function.Predicate<String> first = t -> !search.getResultsView().rowGroups.isEmpty()
                && find(search.getResultsView().rowGroups.get(0).get(0), t) != null;
        assertTrue(await(() -> first.test("Night train, episode 1")));
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 4 && decor.findFocus() != search.getResultKeys().get(2); i++) remote(window, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Newest", ((TextView) decor.findFocus()).getText().toString());
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> first.test("Night train, episode 2")));
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Most played", ((TextView) decor.findFocus()).getText().toString());
        remote(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> first.test("Night train, episode 1") && find(search.getResultsView().rowGroups.get(0).get(1), "episode 2") != null));
        AppContextHolder.screenWidthPx = 0;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void longOkOnAFolderOffersItsOptionsAndOnAFoldersVideoRemovesIt() throws Exception {
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        AppContextHolder.screenWidthPx = 0;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("following");
        FavoritesGridView page = (FavoritesGridView) listTab(main, "favorites");
        assertTrue(await(() -> find(page, "Cooking") != null));
        View decor = main.getWindow().getDecorView();
        View card = find(page, "Cooking");
        while (!card.isFocusable()) card = (View) card.getParent();
        card.requestFocus();
        // A long OK on a folder offers the folder's options; BACK closes them.
        longOk(main);
        assertTrue(page.keyNavigator.isShowing());
        assertTrue(find(page.keyNavigator.overlay, "Rename folder") != null);
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_BACK);
        assertTrue(!page.keyNavigator.isShowing());
        // In the folder a long OK on a video and OK on the first option take it out of the folder.
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> decor.findFocus() != null && find(decor.findFocus(), "Noodles in ten minutes") != null));
        longOk(main);
        assertTrue(page.keyNavigator.isShowing());
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> find(page, "Noodles in ten minutes") == null));
        assertTrue(BilibiliApi.addToFavorites(1002, "", "8002")); // back in "Cooking" for the other cases
        AppContextHolder.screenWidthPx = 0;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void backFromAFoldersSortBarLeavesTheFolderWithTheFocusOnItsCard() throws Exception {
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        AppContextHolder.screenWidthPx = 0;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("following");
        FavoritesGridView page = (FavoritesGridView) listTab(main, "favorites");
        assertTrue(await(() -> find(page, "Cooking") != null));
        View decor = main.getWindow().getDecorView();
        View card = find(page, "Cooking");
        while (!card.isFocusable()) card = (View) card.getParent();
        card.requestFocus();
        // OK opens "Cooking", UP from its first video reaches "Recently added", BACK leaves the folder: the focus on its card, not Home.
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> decor.findFocus() != null && find(decor.findFocus(), "Noodles in ten minutes") != null));
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(page.sortViews.get(0), decor.findFocus());
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(decor.findFocus()); // the activity reads getCurrentFocus
        remote(main.getWindow(), android.view.KeyEvent.KEYCODE_BACK);
        assertTrue(await(() -> decor.findFocus() != null && find(decor.findFocus(), "Cooking") != null));
        assertTrue(main.currentTab == 2 && page.isShown());
        AppContextHolder.screenWidthPx = 0;
    }

    @Test
    public void followingTabSwitchedOffInTheSettingsIsGoneWhenTheTabIsShownAgain() throws Exception {
        NativeMainActivity main = launch("following");
        FollowingView following = (FollowingView) main.tabViews[2];
        listTab(main, "favorites");
        main.selectTab(NativeMainActivity.TAB_SETTINGS, false);
        // What the interface page's chips for the following tabs save (SettingsWriter 25).
        java.util.Set shown = new java.util.LinkedHashSet(AppPrefs.galleryTabIds);
        shown.remove("favorites");
        new SettingsWriter(25).invoke(shown);
        main.selectTab(2, false);
        AppPrefs.removePref("enabled_following_tabs");
        // The tab is gone and the first one is selected in its place.
        assertEquals(-1, following.tabIds.indexOf(AppPrefs.galleryTabIds.indexOf("favorites")));
        assertEquals(following.tabIds.get(0), following.selectedTab);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void watchLaterListsWhatTheServerHoldsAndDeletesTwoPicked() throws Exception {
        BilibiliApi.addToWatchLater(1001);
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]"); // the notice would take the focus
        AppContextHolder.screenWidthPx = 0; // the app scales its pages from the first screen it meets: this one, the TV's
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("following");
        VideoGridPanel page = (VideoGridPanel) listTab(main, "watch_later");
        assertTrue(await(() -> find(page, "Night train, episode 2") != null && !page.loading));
        // From the first card the remote's UP reaches the page's current tab, LEFT the sidebar.
        View decor = main.getWindow().getDecorView();
        FollowingView following = (FollowingView) main.tabViews[2];
        page.gridView.getLayoutManager().findViewByPosition(0).requestFocus();
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(following.tabLabels.get(following.tabIds.indexOf(following.selectedTab)), decor.findFocus());
        page.gridView.getLayoutManager().findViewByPosition(0).requestFocus();
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(decor.findFocus() != null && main.sidebarItemsContainer.findFocus() == decor.findFocus());
        // One page: DOWN from the last card reaches the page bar's page number, RIGHT its Select, OK starts multi-select.
        page.gridView.getLayoutManager().findViewByPosition(page.gridAdapter.getItemCount() - 1).requestFocus();
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(page.header.pageLabel, decor.findFocus());
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page.header.selectButton, decor.findFocus());
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(page.selectionMode);
        // UP to a card, OK picks it, the other beside it and OK; UP reaches the bar's Cancel, RIGHT Delete, OK: both cards go.
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_UP);
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        press(main.getWindow(), page.gridView.getChildAdapterPosition(decor.findFocus()) == 0 ? android.view.KeyEvent.KEYCODE_DPAD_RIGHT
                : android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        for (int key : new int[] {android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_DPAD_UP, android.view.KeyEvent.KEYCODE_DPAD_RIGHT}) {
            press(main.getWindow(), key);
        }
        assertEquals(page.selectionBar.deleteButton, decor.findFocus());
        java.util.List<Integer> counts = new java.util.ArrayList<>(); // the cards after each redraw of the list
        page.gridAdapter.registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { counts.add(page.gridAdapter.getItemCount()); }
        });
        press(main.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        // Gone with the answer, not only at the reload after it.
        assertTrue(await(() -> !counts.isEmpty()));
        assertEquals(0, (int) counts.get(0));
        assertTrue(await(() -> find(page, "Night train, episode 2") == null && find(page, "Trains at dawn") == null && page.isShown()));
        AppContextHolder.screenWidthPx = 0;
    }

    @Test
    public void followingListOpensAFollowedUsersSpace() throws Exception {
        NativeMainActivity main = launch("following");
        Intent started = open(main, main.tabViews[2], "Alice Up");
        assertEquals(com.elvetix.bt.UpSpaceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(20001L, started.getLongExtra("up_mid", 0));
    }

    @Test
    public void followingPullAfterTheSessionExpiredEndsTheRefresh() throws Exception {
        NativeMainActivity main = launch("following");
        FollowingView following = (FollowingView) main.tabViews[2];
        assertTrue(await(() -> find(following, "Alice Up") != null && !following.loading));
        // The site refused the session meanwhile (-101); then the list is pulled (PullRefreshLayout's release).
        AccountStore.markSessionExpired(AccountStore.getActiveAccountId());
        following.getState().showIndicator();
        new MainActivityAction(main, 22).invoke();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!following.getState().visible);
    }

    @Test
    public void historyPullAfterTheSessionExpiredEndsTheRefresh() throws Exception {
        AppPrefs.putBoolPref("local_history_enabled", false);
        NativeMainActivity main = launch("history");
        HistoryView page = ((HistorySidebarView) main.tabViews[3]).getWatchPage();
        assertTrue(await(() -> find(page, "Noodles in ten minutes") != null && !page.loading));
        // The site refused the session meanwhile (-101); then the grid is pulled (PullRefreshLayout's release).
        AccountStore.markSessionExpired(AccountStore.getActiveAccountId());
        ((ResultCallback6) main.tabViews[3]).getState().showIndicator();
        new MainActivityAction(main, 22).invoke();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AppPrefs.removePref("local_history_enabled");
        assertTrue(!page.focusState.visible);
    }

    @Test
    public void liveTabShowsRecommendedRoomsAndOpensOne() throws Exception {
        NativeMainActivity main = launch("live");
        CategoryPanel live = (CategoryPanel) main.tabViews[4];
        assertTrue(await(() -> !live.loading));
        for (int i = 0; i < live.categories.size(); i++) if ("recommended".equals(live.categories.get(i).key)) live.selectPage(i);
        // A recommended room of a user the account does not follow.
        Intent started = open(main, live, "Cooking live");
        assertEquals(7002, started.getIntExtra("room_id", 0));
    }

    @Test
    public void seriesFollowListShowsTheFollowedSeries() throws Exception {
        BilibiliApi.httpPost("https://api.bilibili.com/pgc/web/follow/add", "season_id=4001&csrf=" + BilibiliApi.getBiliJct(),
                HttpHeaders.build(true, false));
        NativeMainActivity main = launch("following");
        View page = listTab(main, "bangumi");
        assertTrue(await(() -> find(page, "Lighthouse Keepers") != null));
        View card = find(page, "Lighthouse Keepers");
        while (!card.isClickable()) card = (View) card.getParent();
        // A card's click opens its options; the detail page option opens the series.
        card.performClick();
        Intent started = open(main, main.getWindow().getDecorView(), main.getString(com.elvetix.bt.R.string.card_option_detail_page));
        assertEquals(com.elvetix.bt.PgcDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4001L, started.getLongExtra("season_id", 0));
    }

    @Test
    public void likesPageShowsTheLikedVideosAndOpensOneWithTheRemote() throws Exception {
        BilibiliApi.likeVideo(1002, true);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = launch("home");
        android.view.Window window = main.getWindow();
        View decor = window.getDecorView();
        // From the sidebar (where BACK puts the focus), DOWN to Me, RIGHT into its tab row at the tab shown, Likes; DOWN to a card.
        main.focusSidebar();
        for (int i = 0; i < 8 && main.currentTab != 6; i++) press(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        ProfileView profile = (ProfileView) main.tabViews[6];
        assertEquals("likes", profile.currentTab);
        press(window, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(main.getString(com.elvetix.bt.R.string.profile_tab_likes), ((TextView) decor.findFocus()).getText().toString());
        assertTrue(await(() -> find(profile, "Noodles in ten minutes") != null && !profile.likesLoading));
        press(window, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(profile.likesRecycler.getLayoutManager().findViewByPosition(0), decor.findFocus());
        press(window, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("BV1St411A002", org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("bvid"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()); // once, not again on the key's UP
    }

    @Test
    public void historyShowsTheFailureWhenTheServerRefuses() throws Exception {
        // A restarted server has forgotten the session: it answers the history request with an error code.
        stopStub();
        BilibiliApiTest.startStub();
        AppPrefs.putBoolPref("local_history_enabled", false);
        NativeMainActivity main = launch("history");
        HistoryView page = ((HistorySidebarView) main.tabViews[3]).getWatchPage();
        assertTrue(await(() -> find(page, main.getString(com.elvetix.bt.R.string.common_action_failed)) != null));
    }
}
