package app.core;

import static com.elvetix.bt.MainScreenTest.await;
import static com.elvetix.bt.MainScreenTest.find;
import static com.elvetix.bt.MainScreenTest.launch;
import static com.elvetix.bt.MainScreenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
