package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AccountStore;
import app.core.BilibiliApi;
import app.core.BilibiliApiTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

/** The video page against the stub server, opened as the main screen opens it (VideoItemAction). */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    /** Idles the main looper until {@code done} (the page's workers post their results to it). */
    /** Each test starts signed out and leaves signed out (the active account is process-wide). */
    @Before
    @After
    public void loggedOut() {
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    public static void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    public static VideoDetailActivity open(String bvid, long aid) throws Exception {
        Intent intent = new Intent().putExtra("bvid", bvid).putExtra("aid", aid).putExtra("title", "From the feed")
                .putExtra("pic", "").putExtra("owner_name", "").putExtra("owner_face", "").putExtra("owner_mid", 0L)
                .putExtra("view", 1L).putExtra("danmaku", 1L).putExtra("duration", 0);
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        await(() -> a.infoLoaded);
        return a;
    }

    public static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView action(VideoDetailActivity a, String key) {
        return a.actionButtons.get(a.actionKeys.indexOf(key));
    }

    public static android.widget.EditText findEdit(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A key of the remote: DOWN then UP to the activity; an arrow that nothing takes moves the focus
     * as the window's view root does.
     */
    public static void press(android.app.Activity a, int keyCode) {
        View decor = a.getWindow().getDecorView();
        if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && keyCode >= KeyEvent.KEYCODE_DPAD_UP
                && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            int direction = new int[] {View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT}[keyCode - KeyEvent.KEYCODE_DPAD_UP];
            View next = decor.findFocus().focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Down from the page's first control into the action row, to its start, then right to {@code key}. */
    public static TextView toAction(VideoDetailActivity a, String key) {
        View decor = a.getWindow().getDecorView();
        for (int i = 0; i < 4 && !a.actionButtons.contains(decor.findFocus()); i++) press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 7 && decor.findFocus() != action(a, "like"); i++) press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(action(a, "like"), decor.findFocus());
        for (int i = 0; i < 7 && decor.findFocus() != action(a, key); i++) press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(action(a, key), decor.findFocus());
        return action(a, key);
    }

    static Intent next(VideoDetailActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pageShowsTheVideoAndOpensItsPartsAndUploader() throws Exception {
        VideoDetailActivity a = open("BV1St411A001", 1001L);
        assertEquals("Trains at dawn", a.titleView.getText().toString());
        assertEquals("Alice Up", a.ownerView.getText().toString());
        assertEquals("A morning at the station.", a.descriptionView.getText().toString());
        assertEquals(2, a.tagRow.getChildCount());
        assertEquals(2, a.episodes.size());
        assertEquals(View.VISIBLE, a.episodeSection.getVisibility());
        assertEquals(View.GONE, a.seasonFollowButton.getVisibility());
        await(() -> a.relatedList != null);
        assertEquals(3, a.relatedItems.size());

        // Play a page: the second part's cid goes to the player.
        a.episodeList.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        a.episodeList.layout(0, 0, 900, a.episodeList.getMeasuredHeight());
        a.episodeList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = next(a);
        assertEquals(NativePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(5002L, play.getLongExtra("cid", 0));
        assertEquals("BV1St411A001", play.getStringExtra("bvid"));

        // The uploader's name opens his space.
        a.ownerView.performClick();
        Intent space = next(a);
        assertEquals(UpSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(a.ownerMid, space.getLongExtra("up_mid", 0));
    }

    @Test
    public void loggedInActionsReachTheServer() throws Exception {
        BilibiliApiTest.login();
        // Liked beforehand, so the page's own status fetch is seen to land before the press (landing
        // after it, it would overwrite the press's result).
        BilibiliApi.likeVideo(1002, true);
        VideoDetailActivity a = open("BV1St411A002", 1002L);
        await(() -> a.liked && !a.actionBusy);
        action(a, "like").performClick();
        await(() -> !a.actionBusy && !a.liked);
        assertFalse(BilibiliApi.checkLikeStatus(1002));

        action(a, "coin").performClick();
        await(() -> !a.actionBusy);
        assertTrue(a.coined);

        action(a, "watch_later").performClick();
        await(() -> !a.actionBusy);
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // Favourite: the folder picker lists the user's folders; ticking one and OK files the video.
        action(a, "favorite").performClick();
        await(() -> find(a.getWindow().getDecorView(), "Cooking (") != null);
        ((View) find(a.getWindow().getDecorView(), "Default folder (").getParent()).performClick();
        find(a.getWindow().getDecorView(), a.getString(R.string.common_ok)).performClick();
        await(() -> a.getString(R.string.video_detail_favorited).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.favorited);
        assertEquals(1, BilibiliApi.getFavoriteFolders(AccountStore.getActiveAccountId(), 1002).getJSONArray("list")
                .getJSONObject(0).getInt("fav_state"));

        // Follow the uploader, and back.
        boolean following = a.isFollowing;
        a.followButton.performClick();
        await(() -> a.isFollowing != following);
        a.followButton.performClick();
        await(() -> a.isFollowing == following);

        // The offline-cache dialog for the part.
        action(a, "download").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(a.getWindow().getDecorView(), a.getString(R.string.offline_cache_choose_quality)));
    }

    @Test
    public void coinAndWatchLaterByTheRemote() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        BilibiliApiTest.login();
        VideoDetailActivity a = open("BV1St411A001", 1001L);
        // The like, coin and favourite status the page fetches lands before the coin is given.
        java.util.concurrent.ThreadPoolExecutor worker = (java.util.concurrent.ThreadPoolExecutor) a.executor;
        await(() -> !a.actionBusy && worker.getActiveCount() == 0 && worker.getQueue().isEmpty());
        // From the page's first control down to the action row and along it: each button has its width and is lit.
        TextView coin = toAction(a, "coin");
        assertTrue(coin.getWidth() > 0);
        assertTrue(((GradientDrawable) coin.getBackground()).getColor().getDefaultColor() != 0);
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> a.coined && !a.actionBusy);
        assertEquals(a.getString(R.string.video_detail_coin_success, a.coinCount), ShadowToast.getTextOfLatestToast());
        // The focused coin, now on, is white on the accent fill.
        assertEquals(android.graphics.Color.WHITE, coin.getCurrentTextColor());
        toAction(a, "watch_later");
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> a.getString(R.string.video_detail_watch_later_added).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void downOntoThePartCardDrawsItFocusedInTheLightTheme() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        app.core.AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        app.core.AppPrefs.putIntPref("app_theme_mode", 1);
        app.core.AppContextHolder.screenWidthPx = 0;
        VideoDetailActivity a = open("BV1St411A001", 1001L);
        android.view.Window window = a.getWindow();
        View decor = window.getDecorView();
        for (int i = 0; i < 5 && !a.actionButtons.contains(decor.findFocus()); i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        // A focused action takes the settings rows' Light fill (0.88).
        int actionFill = ((GradientDrawable) decor.findFocus().getBackground()).getColor().getDefaultColor();
        assertEquals(224, actionFill >>> 24);
        for (int i = 0; i < 6 && decor.findFocus().getParent() != a.episodeList; i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        TextView card = find(decor.findFocus(), "1.Part 1: arrival");
        assertNotNull(card);
        // The focused card takes the focused action's fill and the page's text colour, so it reads as well as the action.
        assertEquals(0xDE000000, card.getCurrentTextColor());
        assertEquals(actionFill, ((GradientDrawable) decor.findFocus().getBackground()).getColor().getDefaultColor());
        assertEquals(0, ((GradientDrawable) a.descriptionView.getBackground()).getColor().getDefaultColor());
        app.core.AppPrefs.putIntPref("app_theme_mode", 0);
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void theCollectionIsFollowedAndUnfollowedByTheRemote() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        app.core.AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        app.core.AppContextHolder.screenWidthPx = 0;
        BilibiliApiTest.login();
        VideoDetailActivity a = open("BV1St411A003", 1003L);
        android.view.Window window = a.getWindow();
        View decor = window.getDecorView();
        TextView control = a.seasonFollowButton;
        // From the cover DOWN, from the action row UP: the control, lit.
        for (int i = 0; i < 2 && decor.findFocus() != a.coverView; i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(control, decor.findFocus());
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(a.actionButtons.contains(decor.findFocus()));
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(control, decor.findFocus());
        assertTrue(((GradientDrawable) control.getBackground()).getColor().getDefaultColor() != 0);
        assertEquals(a.getString(R.string.video_detail_season_follow), control.getText().toString());
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> a.seasonFollowed);
        assertEquals(a.getString(R.string.video_detail_season_followed), control.getText().toString());
        // The stub keeps 3001: the page opened again finds it followed.
        assertEquals(a.getString(R.string.video_detail_season_followed), open("BV1St411A003", 1003L).seasonFollowButton.getText().toString());
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> !a.seasonFollowed);
        assertEquals(a.getString(R.string.video_detail_season_follow), control.getText().toString());
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    @Test
    public void holdingLikeSendsATriple() throws Exception {
        BilibiliApiTest.login();
        BilibiliApi.likeVideo(1003, true); // as above: the status lands before the hold
        VideoDetailActivity a = open("BV1St411A003", 1003L);
        await(() -> a.liked && !a.actionBusy);
        TextView like = action(a, "like");
        long t = SystemClock.uptimeMillis();
        like.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        await(() -> a.getString(R.string.video_detail_triple_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.liked && a.coined && a.favorited);
        like.dispatchTouchEvent(MotionEvent.obtain(t, t + 1800, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(a.actionBusy);
    }

    @Test
    public void videoGoneShowsTheReasonAndStillEndsLoading() throws Exception {
        VideoDetailActivity a = open("BV1St411Z999", 0L);
        assertEquals(View.GONE, a.loadingView.getVisibility());
        assertEquals(View.VISIBLE, a.contentScroll.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(ShadowToast.getTextOfLatestToast(), a.statsView.getText().toString());
    }

    @Test
    public void likeAndCoinWithoutLoginAskToLogInAndSendNothing() throws Exception {
        VideoDetailActivity a = open("BV1St411A004", 1004L);
        action(a, "like").performClick();
        assertFalse(a.actionBusy);
        assertEquals(a.getString(R.string.video_detail_login_required), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        action(a, "coin").performClick();
        assertFalse(a.actionBusy);
        assertEquals(a.getString(R.string.video_detail_login_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void okOnTheDescriptionsVideoLinkOpensItsPageOrItsPlayer() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        app.core.AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        app.core.AppContextHolder.screenWidthPx = 0;
        VideoDetailActivity a = open("BV1St411A003", 1003L);
        android.view.Window window = a.getWindow();
        View decor = window.getDecorView();
        assertEquals(3, a.linkRow.getChildCount());
        for (int i = 0; i < 6 && decor.findFocus().getParent() != a.linkRow; i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 2 && decor.findFocus() != a.linkRow.getChildAt(2); i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("BV1St411F211", ((TextView) decor.findFocus()).getText().toString());
        // Drawn as a focused tag; the description above it is not.
        assertTrue(((GradientDrawable) decor.findFocus().getBackground()).getColor().getDefaultColor() != 0);
        assertEquals(0, ((GradientDrawable) a.descriptionView.getBackground()).getColor().getDefaultColor());
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent page = next(a);
        assertEquals(VideoDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("BV1St411F211", page.getStringExtra("bvid"));
        // Without the page before playing: the player.
        app.core.AppPrefs.putBoolPref("show_video_detail_before_play", false);
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(NativePlayerActivity.class.getName(), next(a).getComponent().getClassName());
        app.core.AppPrefs.putBoolPref("show_video_detail_before_play", true);
        // The outside address (before the BV id: LinkParser lists bare ids last): its menu (browser, copy, QR).
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("https://example.org/night-train", ((TextView) decor.findFocus()).getText().toString());
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().getCount());
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void viewUserInACommentsMenuOpensItsAuthorsSpace() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        app.core.AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        app.core.AppContextHolder.screenWidthPx = 0;
        VideoDetailActivity a = open("BV1St411A001", 1001L);
        android.view.Window window = a.getWindow();
        View decor = window.getDecorView();
        for (int i = 0; i < 5 && !a.actionButtons.contains(decor.findFocus()); i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 7 && decor.findFocus() != action(a, "comment"); i++) app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_RIGHT);
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> a.commentPanel != null && !a.commentPanel.loading && a.commentPanel.items.size() > 1);
        app.core.MainScreenLoggedInTest.remote(window, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("comment_100", ((app.core.CommentItem) a.commentPanel.items.get(a.commentPanel.selectedIndex)).id);
        // OK held: the comment's menu (it has a picture and a link); DOWN to its author's space, OK.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        decor.getViewRootImpl().dispatchInputEvent(down);
        decor.getViewRootImpl().dispatchInputEvent(KeyEvent.changeFlags(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1), KeyEvent.FLAG_LONG_PRESS));
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(6, menu.getListView().getCount());
        String user = a.getString(R.string.comment_action_view_user);
        for (int i = 0; i < 6 && !user.equals(menu.getListView().getSelectedItem()); i++) app.core.MainScreenLoggedInTest.remote(menu.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        app.core.MainScreenLoggedInTest.remote(menu.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        Intent space = next(a);
        assertEquals(UpSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(20002L, space.getLongExtra("up_mid", 0));
        app.core.AppContextHolder.screenWidthPx = 0;
    }
}
