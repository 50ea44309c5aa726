/*
 * Checks the background audio service as a player screen starts it. start() calls
 * PlayerSupport.startBackgroundAudio from a bare activity, takes the service intent Robolectric
 * recorded, and creates and starts the service with that intent. The tests then deliver
 * notification commands through send(), idle the main looper, and read the service's player,
 * flags, request and notifications. A stub API server runs for the whole class, and the account
 * store is set to logged out before each test. await covers results that are not ready after a
 * single looper pass.
 */
package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.core.AccountStore;
import app.core.BilibiliApiTest;
import app.core.EpisodeInfo;
import app.core.PlayerSession;
import app.core.PlayerSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Background audio as a player screen hands it over, driven by the notification's commands. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioServiceTest {
    /**
     * The screen is kept so the stop step can check that the player screen was finished.
     */
    private Activity screen;

    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    /** Logged out, whatever an earlier class left (AccountStore is process-wide). */
    @Before
    public void loggedOut() {
        AccountStore.init(RuntimeEnvironment.getApplication());
        // Account 0 gives the logged-out state that the like step expects.
        AccountStore.setActiveAccount(0);
    }

    /** The player screen's hand-over (PlayerSupport), then the service start it asks for. */
    private ServiceController<BackgroundAudioService> start(PlayerSession session) {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerSupport.startBackgroundAudio(screen, session, null);
        // getNextStartedService returns the service intent the hand-over asked to start. The
        // assertion confirms it targets this service.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundAudioService.class.getName(), intent.getComponent().getClassName());
        // The first start uses startId 1, and send uses 2 for every later command.
        return Robolectric.buildService(BackgroundAudioService.class, intent).create().startCommand(0, 1);
    }

    private static void send(ServiceController<BackgroundAudioService> controller, String action) {
        // The command name is appended to the service's action prefix. The same controller is
        // reused, so the intent reaches the already-created service.
        controller.withIntent(new Intent("com.elvetix.bt.audio." + action)).startCommand(0, 2);
        // One idle runs whatever the command posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop polls up to 200 times at 50 ms, about 10 s, idling the looper each round. The
        // final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        // Titles keep the notification's order, so tests can compare whole lists.
        for (Notification.Action action : notification.actions) titles.add(action.title.toString());
        return titles;
    }

    @Test
    public void videoPlaysInTheBackgroundUnderTheNotificationsCommands() throws Exception {
        String media = "https://upos-sz-mirrorcos.bilivideo.com/media/5001-30280.m4s";
        List episodes = Arrays.asList(new EpisodeInfo(5001, 0, "BV1St411A001", "Part 1", ""),
                new EpisodeInfo(5002, 0, "BV1St411A001", "Part 2", ""));
        // The session lists two episodes of one video, so NEXT has a second part to move to.
        ServiceController<BackgroundAudioService> controller = start(new PlayerSession(media, false,
                Collections.emptyMap(), Collections.emptyList(), 0L, true, 1.0F, "Trains at dawn", "Alice Up", "",
                false, NativePlayerActivity.class, new Intent(), 0, 0, "BV1St411A001", 5001L, 95_000L, 0L, 32, 0,
                0L, 0, null, false, episodes, 0));
        BackgroundAudioService service = controller.get();
        assertNotNull(service.player);
        assertTrue(service.player.getPlayWhenReady());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Trains at dawn", shadowOf(notification).getContentTitle().toString());
        // A video session gets four actions in this order: like, pause, next episode, exit
        // audio-only.
        assertEquals(Arrays.asList(service.getString(R.string.player_interaction_like),
                service.getString(R.string.live_player_pause), service.getString(R.string.gamepad_action_next_ep),
                service.getString(R.string.player_audio_only_exit)), actionTitles(notification));

        send(controller, "PAUSE");
        assertFalse(service.player.getPlayWhenReady());
        // The notification follows (the player has not left buffering).
        NotificationManager manager = (NotificationManager) service.getSystemService("notification");
        // 1401 is the id the service posts its notification under. After pausing, the pause action
        // is replaced by play.
        assertTrue(actionTitles(shadowOf(manager).getNotification(1401)).contains(service.getString(R.string.live_player_play)));
        send(controller, "PLAY");
        assertTrue(service.player.getPlayWhenReady());
        assertTrue(actionTitles(shadowOf(manager).getNotification(1401)).contains(service.getString(R.string.live_player_pause)));
        // Headphones unplugged: the player pauses itself.
        service.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
        ShadowLooper.idleMainLooper();
        assertFalse(service.player.getPlayWhenReady());

        // Liking needs a login: the service says so and sends nothing.
        send(controller, "LIKE");
        assertEquals(service.getString(R.string.common_login_required), ShadowToast.getTextOfLatestToast());
        // The flag stays false, so the like was not recorded.
        assertFalse(service.liked);

        // Next: the second part's stream comes from the stub and replaces the session.
        send(controller, "NEXT");
        // NEXT gets the second part's stream from the stub, so the test waits for the new episode
        // index instead of checking after one idle.
        await(() -> service.request.episodeIndex == 1);
        assertEquals(5002L, service.request.cid);
        // skipping is clear again once the switch to the next part has finished.
        assertFalse(service.skipping);

        send(controller, "STOP");
        assertTrue(service.stopped);
        // STOP removes the notification and finishes the screen that handed playback over.
        assertNull(shadowOf((NotificationManager) service.getSystemService("notification")).getNotification(1401));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void liveAudioRefreshOfARoomThatWentOfflineStopsTheService() throws Exception {
        // Room 7002 is off the air: the refresh finds no line, and the service ends itself.
        ServiceController<BackgroundAudioService> controller = start(new PlayerSession(
                "https://cn-stub-live.bilivideo.com/live-bvc/7002/index.flv", false, Collections.emptyMap(),
                Collections.emptyList(), 0L, false, 1.0F, "Cooking live", "Bob Up", "", true, LivePlayerActivity.class,
                new Intent(), 7002, 10000, null, 0L, 0L, 0L, 0, 0, 0L, 0, null, false, null, 0, 134184960));
        BackgroundAudioService service = controller.get();
        List<String> titles = actionTitles(shadowOf(service).getLastForegroundNotification());
        // A live session puts refresh first among its notification actions.
        assertEquals(service.getString(R.string.live_player_refresh), titles.get(0));
        send(controller, "REFRESH");
        // The test waits for refreshing to turn false, which happens once the stub's answer for
        // the offline room has been handled.
        await(() -> !service.refreshing);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
