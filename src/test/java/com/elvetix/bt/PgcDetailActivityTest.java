/*
 * Tests the series detail page against the stub server. Each test opens the page with the stub's
 * series ids, waits for its episodes to load, then drives it with clicks or remote keys and checks
 * the intents it starts. Account state is process-wide, so it is reset to signed out before and
 * after every test. The last test skips the server: it feeds a hand-built season through UiTask
 * directly and checks how episodes are sorted and grouped.
 */
package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AccountStore;
import app.core.BilibiliApiTest;
import app.core.PgcEpisode;

import app.core.UiTask;
import app.core.ValueHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A series page against the stub server, opened as the main screen opens it, and its season rules (UiTask 16). */
@RunWith(RobolectricTestRunner.class)
public class PgcDetailActivityTest {
    /**
     * The stub is started once for the whole class, so every test and the second open() in the
     * follow test reach the same server.
     */
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    /** Each test starts signed out and leaves signed out (the active account is process-wide). */
    @Before
    @After
    public void loggedOut() {
        // init comes first so the account store has the application before the active account is
        // set to 0, the signed-out state the follow test needs for its login toast.
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    /**
     * Returns only after both the detail JSON and at least one episode list exist, so callers can
     * use episodeLists.get(0) and episodes at once.
     */
    static PgcDetailActivity open() throws Exception {
        PgcDetailActivity a = Robolectric.buildActivity(PgcDetailActivity.class,
                new Intent().putExtra("season_id", 4001L).putExtra("media_id", 4101L)).setup().get();
        VideoDetailActivityTest.await(() -> a.detailJson != null && a.episodeLists.size() > 0);
        return a;
    }

    @Test
    public void episodesOpenAndTheCoverPlays() throws Exception {
        PgcDetailActivity a = open();
        assertEquals(2, a.episodes.size());
        RecyclerView list = a.episodeLists.get(0);
        // The list is measured and laid out by hand at 900px wide; before a layout pass
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 900, list.getMeasuredHeight());
        PgcEpisode second = a.episodes.get(1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second.cid, detail.getLongExtra("cid", 0));

        // The cover plays the episode last opened from the list, so after opening the second card
        // its id is the ep_id, along with the series id 4001.
        a.coverView.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(second.id, play.getLongExtra("ep_id", 0));
        assertEquals(4001L, play.getLongExtra("season_id", 0));
    }

    @Test
    public void anEpisodeOpenedThroughItsDetailsPagePlaysWithItsSeriesId() throws Exception {
        // Out of touch mode, D-pad keys move focus as a remote does.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        PgcDetailActivity a = open();
        View decor = a.getWindow().getDecorView();
        RecyclerView list = a.episodeLists.get(0);
        // At most six DOWN presses, stopping once the focused view is a card of the first list, so
        // a changed layout ends in a failed assertion rather than an endless loop.
        for (int i = 0; i < 6 && (decor.findFocus() == null || decor.findFocus().getParent() != list); i++) {
            VideoDetailActivityTest.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        VideoDetailActivityTest.press(a, KeyEvent.KEYCODE_DPAD_RIGHT); // "1. The lighthouse": the stub refuses "2. The storm" here
        // The episode is read from the focused card's adapter position, so the assertions follow
        // wherever the focus landed.
        PgcEpisode episode = a.episodes.get(list.getChildAdapterPosition(decor.findFocus()));
        VideoDetailActivityTest.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The details page: OK on its cover plays the episode, with the episode's and the series' ids.
        VideoDetailActivity d = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        VideoDetailActivityTest.await(() -> d.infoLoaded);
        // A matching aid shows that the details page loaded this episode's video.
        assertEquals(episode.aid, d.videoInfo.aid);
        View page = d.getWindow().getDecorView();
        for (int i = 0; i < 4 && page.findFocus() != d.coverView; i++) {
            VideoDetailActivityTest.press(d, KeyEvent.KEYCODE_DPAD_UP);
        }
        VideoDetailActivityTest.press(d, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(episode.id, play.getLongExtra("ep_id", 0));
        assertEquals(4001L, play.getLongExtra("season_id", 0));
        // The player plays it as the series' episode: leaving it keeps the episode as the series' last watched,
        // where the series page opens next time.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        NativePlayerActivityTest.mainFramesFirst();
        org.robolectric.android.controller.ActivityController<NativePlayerActivity> player =
                Robolectric.buildActivity(NativePlayerActivity.class, play).setup();
        NativePlayerActivity p = player.get();
        NativePlayerActivityTest.await(() -> p.player != null && p.player.getCurrentMediaItem() != null);
        assertEquals(4001L, p.seasonId);
        // BACK is pressed until the player finishes, at most three times.
        for (int i = 0; i < 3 && !p.isFinishing(); i++) {
            NativePlayerActivityTest.press(p, KeyEvent.KEYCODE_BACK);
        }
        assertTrue(p.isFinishing());
        // The player is taken through pause, stop and destroy before the series page is rebuilt
        // from the first page's intent, with the same ids.
        player.pause().stop().destroy();
        PgcDetailActivity again = Robolectric.buildActivity(PgcDetailActivity.class, a.getIntent()).setup().get();
        NativePlayerActivityTest.await(() -> again.detailJson != null);
        assertEquals(episode.id, again.currentEpisodeId);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // AppLauncher's layout
    public void downWithTheRemoteMarksTheControlItIsOn() throws Exception {
        // Both are set before the page opens. screenWidthPx is static, so it is reset to 0 again
        // at the end and does not leak into later tests.
        app.core.AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        app.core.AppContextHolder.screenWidthPx = 0;
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        PgcDetailActivity a = open();
        View decor = a.getWindow().getDecorView();
        RecyclerView list = a.episodeLists.get(0);
        // Before any key press, the cover holds the focus and is the only control drawn marked.
        assertTrue(decor.findFocus() == a.coverView && marked(a, a.coverView));
        for (int i = 0; i < 6 && decor.findFocus().getParent() != list; i++) {
            app.core.MainScreenLoggedInTest.remote(a.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // The episode card the remote is on is drawn focused, and nothing else is.
        View card = decor.findFocus();
        assertEquals(list, card.getParent());
        // Every visible card is checked: marked exactly when it is the focused one.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(list.getChildAt(i) == card, marked(a, list.getChildAt(i)));
        }
        for (View control : new View[] {a.coverView, a.followButton, a.sortButton, a.sectionHeaders.get(0)}) {
            assertFalse(marked(a, control));
        }
        // UP goes back the way DOWN came: to the card's group header, then the sort button.
        app.core.MainScreenLoggedInTest.remote(a.getWindow(), KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(a.sectionHeaders.get(0), decor.findFocus());
        app.core.MainScreenLoggedInTest.remote(a.getWindow(), KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(a.sortButton, decor.findFocus());
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    /**
     * True when the background's alpha is nonzero and its RGB equals the theme colour's. For a
     * theme colour 0xFF00A1D6, 0x3300A1D6 is marked and 0x0000A1D6 is not. It throws
     * ClassCastException if the background is not a GradientDrawable.
     */
    private static boolean marked(PgcDetailActivity a, View view) {
        int color = ((android.graphics.drawable.GradientDrawable) view.getBackground()).getColor().getDefaultColor();
        return color >>> 24 != 0 && (color & 0xFFFFFF) == (PgcDetailActivity.themeColorOf(a) & 0xFFFFFF);
    }

    @Test
    public void followNeedsLoginThenFollowsAndUnfollows() throws Exception {
        PgcDetailActivity a = open();
        // Signed out, the click only shows the login toast.
        a.followButton.performClick();
        assertEquals(a.getString(R.string.video_detail_login_required), ShadowToast.getTextOfLatestToast());
        BilibiliApiTest.login();
        // The current state is captured, so the test holds whichever follow state the stub starts
        // with.
        boolean before = a.followed;
        a.followButton.performClick();
        VideoDetailActivityTest.await(() -> a.followed != before);
        // A freshly opened page reads the changed state back from the stub.
        assertEquals(!before, open().followed);
        // The second click restores the original state for later tests.
        a.followButton.performClick();
        VideoDetailActivityTest.await(() -> a.followed == before);
    }
    /**
     * Derived ids keep an episode's fields apart. For example, id 2 gives aid 20, bvid "BV2" and
     * cid 200.
     */
    private static JSONObject episode(long id, String label) throws Exception {
        return new JSONObject().put("id", id).put("aid", id * 10).put("bvid", "BV" + id).put("cid", id * 100)
                .put("title", label).put("long_title", "Episode " + label).put("duration", 1440000);
    }

    @Test
    public void unfinishedSeriesListsNewestFirstWithExtrasAsTheirOwnGroupAndResumesTheServersEpisode() throws Exception {
        // No media_id is passed and nothing is awaited; the season below is applied directly.
        PgcDetailActivity activity = Robolectric.buildActivity(PgcDetailActivity.class,
                new Intent().putExtra("season_id", 33L)).setup().get();
        // The season is unfinished (is_finish 0), with main episodes 1–3, a "PV" section holding
        // 9, a follow flag of 1 and a last watched episode of 2.
        JSONObject season = new JSONObject().put("type", 1)
                .put("publish", new JSONObject().put("is_finish", 0))
                .put("episodes", new JSONArray().put(episode(1, "1")).put(episode(2, "2")).put(episode(3, "3")))
                .put("section", new JSONArray().put(new JSONObject().put("title", "PV")
                        .put("episodes", new JSONArray().put(episode(9, "PV1")))))
                .put("user_status", new JSONObject().put("follow", 1)
                        .put("progress", new JSONObject().put("last_ep_id", 2)));
        ValueHolder holder = new ValueHolder();
        holder.value = season;
        // The task runs on the test thread with the holder's JSON, so its effects are visible at
        // once.
        new UiTask(activity, holder, true, 16).run();
        // There are four episodes: three main and one from the PV section.
        assertEquals(4, activity.episodes.size());
        // An unfinished series lists its newest main episode first, so 3 leads and the order is
        // descending.
        assertEquals(3L, activity.episodes.get(0).id);
        assertFalse(activity.currentAscending);
        // Only the three main episodes are counted as sorted; the PV episode stays after them.
        assertEquals(3, activity.sortedCount);
        assertEquals(2, activity.sections.size());
        // The current episode is the server's last_ep_id, not the first in the list.
        assertEquals(2L, activity.currentEpisodeId);
        assertTrue(activity.followed);
        // Group 0 holds the three main episodes, so the PV group starts at offset 3.
        assertEquals(3, activity.getEpisodeCount(0));
        assertEquals(3, activity.getEpisodeOffset(1));
    }
}
