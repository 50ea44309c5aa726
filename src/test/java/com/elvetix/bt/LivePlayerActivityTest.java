/*
 * Opens LivePlayerActivity with a room_id extra against the stub and checks the choice of line and
 * quality, the anchor's side panel, danmaku over the room socket with its reconnect, the settings
 * panel driven by remote keys, and a room that is not live. setUp pauses the Choreographer and
 * selects account 0. Every room is built through open, which records its controller in the static
 * opened list; tearDown pauses, stops and destroys each one after the test and then empties the
 * list. Waiting uses await from DynamicDetailActivityTest.
 */
package com.elvetix.bt;

import static com.elvetix.bt.DynamicDetailActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import app.core.AccountStore;
import app.core.BilibiliApiTest;
import app.core.CommentItem;
import app.core.DanmakuInputPanel;
import app.core.LiveLine;
import app.core.PageTab;
import app.core.QualityTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** A live room as the live tab opens it (room_id), against the stub's live API and message socket. */
@RunWith(RobolectricTestRunner.class)
public final class LivePlayerActivityTest {
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void setUp() {
        // DanmakuView reposts its frame callback every frame: vsync stays paused.
        ShadowChoreographer.setPaused(true);
        // Rebinds the store to this application and selects account 0 before each test, as a login
        // from an earlier test may linger.
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    /**
     * Static, so open and tearDown share it; clearing after each test keeps a closed room from
     * being closed again.
     */
    static final List<ActivityController<LivePlayerActivity>> opened = new ArrayList<>();

    static LivePlayerActivity open(int room) {
        ActivityController<LivePlayerActivity> controller =
                Robolectric.buildActivity(LivePlayerActivity.class, new Intent().putExtra("room_id", room)).setup();
        // Recorded before returning, so tearDown closes the room even when an assertion fails
        // later.
        opened.add(controller);
        return controller.get();
    }

    /** Closes the rooms: their players and sockets let go of the stub's streams. */
    @After
    public void tearDown() {
        // Pause, stop, destroy: the lifecycle order in reverse of setup.
        for (ActivityController<LivePlayerActivity> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    @Test
    public void opensTheRoomOnTheFastestLineSwitchesQualityAndShowsTheAnchor() throws Exception {
        LivePlayerActivity activity = open(7001);
        // A non-null player means the room info, lines and qualities have loaded.
        await(() -> activity.player != null);
        assertEquals("Live from the platform", activity.titleView.getText().toString());
        assertEquals(20001L, activity.anchorUid);
        assertEquals(2, activity.lines.size());
        LiveLine line = activity.lines.get(activity.currentLineIndex);
        // The stream URL is the chosen line's host, base and extra joined.
        assertEquals(line.host + line.base + line.extra, activity.streamUrl);
        // The player plays exactly that URL.
        assertEquals(activity.streamUrl, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(3, activity.qualities.size());
        assertEquals(10000, activity.currentQn);
        // The quality menu's row for 400.
        new QualityTask(activity, activity.qualities.get(1), activity.currentQn, 0).invoke();
        // The new URL ends in _400.flv once the switch is done.
        await(() -> activity.streamUrl.contains("_400.flv"));
        assertEquals(400, activity.currentQn);
        // The anchor action opens the side panel on the anchor's page.
        activity.performDpadAction(5);
        assertTrue(activity.sidePanel.isShowing());
        assertEquals(PageTab.UP, activity.sidePanel.mode);
        // The panel's owner is the anchorUid read earlier, 20001.
        assertEquals(20001L, activity.sidePanel.ownerMid);
        // The anchor's videos replace the loading row, under the anchor's name.
        await(() -> "Alice Up".equals(activity.sidePanel.titleView.getText().toString()));
    }

    @Test
    public void danmakuComeFromTheRoomSocketAndASentOneIsBroadcast() throws Exception {
        // Logged in so the danmaku below can be sent.
        BilibiliApiTest.login();
        LivePlayerActivity activity = open(7001);
        // At least one message from the socket and the stub's watched count of 1234.
        await(() -> activity.receivedCount >= 1 && activity.watchedCount == 1234);
        activity.openDanmakuInput();
        // Read only after openDanmakuInput, which comes first.
        DanmakuInputPanel input = (DanmakuInputPanel) activity.danmakuInputLazy.getValue();
        input.inputView.setText("hello room");
        input.send();
        // A count of 2 means the sent message came back over the socket.
        await(() -> activity.receivedCount >= 2);
        assertEquals(activity.getString(R.string.player_danmaku_send_success), ShadowToast.getTextOfLatestToast());
        // The connection ends (its stream closes): the screen says so and connects again.
        int generation = activity.liveSocket.generation;
        // Closing the input side ends the socket's stream.
        activity.liveSocket.socket.shutdownInput();
        // The message is formatted with an empty argument and trimmed, so only its fixed text
        // before the argument is compared as a prefix.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.live_player_danmaku_socket_message, "").trim()));
        await(() -> activity.liveSocket.running);
        // The reconnect keeps the same generation number.
        assertEquals(generation, activity.liveSocket.generation);
    }

    /** A remote's key, DOWN then UP, to the window (the screen reads it in dispatchKeyEvent). */
    static void press(LivePlayerActivity activity, int keyCode) {
        View decor = activity.getWindow().getDecorView();
        // DOWN and UP both go through the decor view, as a real remote sends them.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs the work the keys posted before the test asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsPanelOpensAndClosesWithTheRemote() throws Exception {
        // Out of touch mode the arrow keys move the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        LivePlayerActivity activity = open(7001);
        await(() -> activity.player != null);
        // Saved so the test can check the focus returns after closing.
        View focused = activity.getWindow().getDecorView().findFocus();
        // MENU opens the settings page (quality, codec, line, danmaku ...) and, pressed again, closes it.
        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.sidePanel.isShowing());
        assertEquals(activity.getString(R.string.live_player_settings), activity.sidePanel.titleView.getText().toString());
        assertEquals(activity.getString(R.string.live_player_quality_title),
                ((CommentItem) activity.sidePanel.items.get(0)).title);
        press(activity, KeyEvent.KEYCODE_MENU);
        assertFalse(activity.sidePanel.isShowing());
        // Closing gives the focus back to the view that held it.
        assertEquals(focused, activity.getWindow().getDecorView().findFocus());
        // Opened again, BACK closes it.
        press(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.sidePanel.isShowing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.sidePanel.isShowing());
        // The control bar's settings entry (the third) opens it with the centre key.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Counted from 0, so DOWN and two RIGHTs land on index 2.
        assertEquals(2, activity.controlFocus);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.sidePanel.isShowing());
        assertEquals(PageTab.SETTINGS, activity.sidePanel.mode);
    }

    @Test
    public void offlineRoomSaysItIsNotLive() throws Exception {
        // Room 7002 is the one the stub reports as not live.
        LivePlayerActivity activity = open(7002);
        await(() -> activity.getString(R.string.live_player_not_live).equals(ShadowToast.getTextOfLatestToast()));
        // The spinner is hidden once the not-live toast shows.
        assertEquals(View.GONE, activity.loadingSpinner.getVisibility());
    }
}
