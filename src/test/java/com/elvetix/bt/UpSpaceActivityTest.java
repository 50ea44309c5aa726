/*
 * Robolectric tests that open a user's space page against a local API stub and check what it loads
 * and how it reacts: profile stats, the video list in two sort orders, collections, feed posts,
 * following and unfollowing, keyword search within the space, and failure for an unknown user.
 * Each test builds the activity through open(), which sends the user id and display name as intent
 * extras. Loading is asynchronous, so each test polls with await until the relevant fields settle
 * before asserting.
 */
package com.elvetix.bt;

import static com.elvetix.bt.DynamicDetailActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.core.AccountStore;
import app.core.BilibiliApiTest;
import app.core.CollectionInfo;
import app.core.PageAction;
import app.core.VideoItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A user's space as the video page opens it (up_mid), against the stub's space API. */
@RunWith(RobolectricTestRunner.class)
public final class UpSpaceActivityTest {
    @BeforeClass
    public static void stub() throws Exception {
        // The stub is started once for the whole class and stopped after the last test, so every
        // test shares the same server and its data.
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the store bound to the Robolectric
        // application and account slot 0 selected.
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    static UpSpaceActivity open(long mid) {
        // setup() drives the activity through create, start and resume, which starts its loads.
        // The name "Alice Up" is what the feed test later expects as owner_name.
        return Robolectric.buildActivity(UpSpaceActivity.class,
                new Intent().putExtra("up_mid", mid).putExtra("up_name", "Alice Up")).setup().get();
    }

    static long firstAid(UpSpaceActivity activity) {
        // Casts because videoItems holds plain objects. Callers use it only after await has seen
        // at least one item.
        return ((VideoItem) activity.videoItems.get(0)).aid;
    }

    @Test
    public void cardStatsAndVideosSortedAndPaged() throws Exception {
        UpSpaceActivity activity = open(20001);
        // Waits for both the stats map and all three videos, since they may arrive separately.
        await(() -> activity.stateMap != null && activity.videoItems.size() == 3);
        assertEquals(activity.getString(R.string.up_space_stat_archives, "3"), activity.videoCountStat.getText().toString());
        // Each stat shows the count its label names.
        assertEquals(activity.getString(R.string.up_space_stat_following, "0"), activity.followingStat.getText().toString());
        assertEquals(activity.getString(R.string.up_space_stat_fans, "1"), activity.followStat.getText().toString());
        assertEquals("I make videos about trains", activity.signatureView.getText().toString());
        // The default order puts aid 1004 first. The hottest tab switches sortKey to "click",
        // after which 1001 comes first.
        assertEquals(1004L, firstAid(activity));
        activity.onTabClick(activity.tabHottest);
        await(() -> "click".equals(activity.sortKey) && !activity.videosLoading && firstAid(activity) == 1001L);
        // One page only: a second page is not asked for.
        activity.loadVideos(2, false);
        // videosLoading is still false right after asking for page 2, so no request was started.
        assertFalse(activity.videosLoading);
    }

    @Test
    public void collectionsAndFeedPosts() throws Exception {
        UpSpaceActivity activity = open(20001);
        activity.onTabClick(activity.tabCollections);
        await(() -> !activity.collections.isEmpty());
        assertEquals("Night train", ((CollectionInfo) activity.collections.get(0)).name);
        activity.onTabClick(activity.tabDynamics);
        await(() -> !activity.dynamicsList.isEmpty());
        // OK on Alice's forward of Bob's video opens that video with the forwarder's details.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Scrolling makes the list bind the last row, so its text can be found in the view tree.
        activity.contentList.scrollToPosition(activity.dynamicsList.size() - 1); // the forward, last
        await(() -> MainScreenTest.find(activity.getWindow().getDecorView(), "Worth a watch") != null);
        android.view.View card = MainScreenTest.find(activity.getWindow().getDecorView(), "Worth a watch");
        while (!card.isFocusable()) card = (android.view.View) card.getParent();
        card.requestFocus();
        app.core.MainScreenLoggedInTest.remote(activity.getWindow(), android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        // The started intent should target the video of the forwarded post.
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("BV1St411A002", started.getStringExtra("bvid"));
        assertEquals("Alice Up", started.getStringExtra("owner_name"));
    }

    @Test
    public void followThenUnfollowAfterConfirming() throws Exception {
        // Following needs a logged-in account.
        BilibiliApiTest.login();
        UpSpaceActivity activity = open(20002);
        await(() -> activity.stateMap != null);
        // The first click follows at once, with no dialog, and shows the followed toast.
        activity.onTabClick(activity.tabFollow);
        await(() -> activity.following);
        assertEquals(activity.getString(R.string.up_space_followed), ShadowToast.getTextOfLatestToast());
        // While the user is followed, the same tab opens a confirmation dialog instead of
        // unfollowing straight away.
        activity.onTabClick(activity.tabFollow);
        new PageAction(activity, 4).invoke(); // the dialog's confirm
        await(() -> !activity.following);
    }

    @Test
    public void searchWithinTheSpace() throws Exception {
        UpSpaceActivity activity = open(20001);
        activity.onTabClick(activity.tabSearch);
        activity.searchPanel.setKeyword("night");
        activity.searchPanel.startSearch();
        await(() -> !activity.searchPanel.searching);
        // Two of the stub's videos for this user match "night".
        assertEquals(2, activity.searchPanel.videoItems.size());
    }

    @Test
    public void unknownUserLoadsNoVideos() throws Exception {
        // The stub has no user with this id. Loading ends with an empty list and a failure toast,
        // and stateMap stays null.
        UpSpaceActivity activity = open(99999);
        await(() -> !activity.videosLoading);
        assertTrue(activity.videoItems.isEmpty());
        assertEquals(activity.getString(R.string.common_action_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.stateMap);
    }
}
