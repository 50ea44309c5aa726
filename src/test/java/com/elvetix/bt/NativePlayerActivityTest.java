package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.C;

import app.core.AccountStore;
import app.core.AppPrefs;
import app.core.BilibiliApi;
import app.core.BilibiliApiTest;
import app.core.Binder;
import app.core.DanmakuBlockConfig;
import app.core.DanmakuBlockPlugin;
import app.core.DanmakuItem;
import app.core.ItemRegistry;
import app.core.PluginConfig;
import app.core.PluginPrefs;
import app.core.RegionUnlockPlugin;
import app.core.HttpHeaders;
import app.core.InteractionType;
import app.core.LocalProxy;
import app.core.PlayerEventDispatcher;
import app.core.PlayerMenuAction;
import app.core.SponsorBlockPlugin;
import app.core.SubtitleLine;
import app.core.SubtitleSegment;
import app.core.CommentItem;
import app.core.DanmakuCommand;
import app.core.GradeOverlayState;
import app.core.InteractionType;
import app.core.LocalFavVideo;
import app.core.LocalFavorites;
import app.core.ResultCallback3;
import app.core.SettingsPanel2;
import app.core.TimedOverlay;
import app.core.VoteInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The player opened as the main screen's cards open it (bvid and cid), against stubs/SiteStub.java:
 * it resolves the play URL, serves the DASH manifest locally and gives it to the media3 player; an
 * unknown video ends in the fetch error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BTApp.class)
public final class NativePlayerActivityTest {
    @BeforeClass
    public static void startStub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void setUp() throws Exception {
        // DanmakuView reposts its frame callback every frame; with vsync paused a frame fires only
        // when the clock is advanced (idleFor), so setup()'s idle of the main looper ends.
        ShadowChoreographer.setPaused(true);
        mainFramesFirst();
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    /**
     * Paused vsyncs share one static time in Robolectric and the first clock listener takes it; the
     * listeners of earlier Choreographers (ExoPlayer's frame-release thread makes one) stay, so the
     * main thread's Choreographer is put first, else its frame never comes and the traversal's sync
     * barrier stops the main looper.
     */
    static void mainFramesFirst() throws Exception {
        Object receiver = field(Choreographer.class, "mDisplayEventReceiver").get(Choreographer.getInstance());
        long ptr = field(android.view.DisplayEventReceiver.class, "mReceiverPtr").getLong(receiver);
        Object registry = field(ShadowDisplayEventReceiver.class, "nativeObjRegistry").get(null);
        Object nativeReceiver = registry.getClass().getMethod("getNativeObject", long.class).invoke(registry, ptr);
        Object listener = field(nativeReceiver.getClass(), "clockListener").get(nativeReceiver);
        List listeners = (List) field(ShadowPausedSystemClock.class, "staticListeners").get(null);
        listeners.remove(listener);
        listeners.add(0, listener);
    }

    static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static NativePlayerActivity open(String bvid, long cid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class);
        intent.putExtra("bvid", bvid);
        intent.putExtra("cid", cid);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent);
        return controller.setup().get();
    }

    /** A remote key to the player: down, then up. */
    static void press(NativePlayerActivity activity, int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    /** Runs the main looper until the condition holds (the loads run on the activity's executor). */
    static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playsTheResolvedDashStreamThroughTheLocalManifest() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
        MediaItem item = activity.player.getCurrentMediaItem();
        assertNotNull("the player got a stream", item);
        assertEquals("http://127.0.0.1:" + LocalProxy.port + "/video.mpd", item.localConfiguration.uri.toString());
        assertTrue(activity.isDash);
        assertEquals(5001L, activity.currentCid);
        String mpd = LocalProxy.mpdContent;
        assertTrue(mpd, mpd.contains("<BaseURL>https://upos-sz-mirrorcos.bilivideo.com/media/5001-"));
        await(() -> "Trains at dawn".equals(activity.videoTitle));
        assertEquals("Trains at dawn", activity.videoTitle);
        // The stats overlay's CDN test measures both hosts of the answer and lists them.
        new PlayerMenuAction(activity, 8).invoke();
        await(() -> !activity.cdnTestRunning);
        assertEquals(2, activity.cdnTestResult.size());
        assertTrue(activity.statsView.getText().toString(), activity.statsView.getText().toString().contains("cdn upos-sz-mirrorali.bilivideo.com  "));
        // A segment's ranged request through the player's sources is fetched in chunks over the
        // lines the play-url answer lists for the file (the stats of each are kept at close).
        String url = mpd.replaceFirst("(?s).*?<BaseURL>([^<]*)</BaseURL>.*", "$1");
        byte[] body = ("stub media " + android.net.Uri.parse(url).getPath()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        androidx.media3.datasource.DataSource source = activity.streamSources(new androidx.media3.datasource.DefaultHttpDataSource.Factory()).createDataSource();
        source.open(new androidx.media3.datasource.DataSpec.Builder().setUri(url).setLength(body.length).build());
        byte[] read = new byte[body.length];
        for (int off = 0, n; off < read.length && (n = source.read(read, off, read.length - off)) != -1; off += n) { }
        source.close();
        org.junit.Assert.assertArrayEquals(body, read);
        assertTrue(app.core.MirrorHosts.hostCache.containsKey("upos-sz-mirrorali.bilivideo.com"));
    }

    /** The custom CDN plug-in's host: with full override every line of the manifest is on it; else it comes first, the site's host behind it. */
    @Test
    public void customCdnHostReplacesOrLeadsTheStreamHosts() throws Exception {
        app.core.CustomCdnPlugin cdn = (app.core.CustomCdnPlugin) ItemRegistry.instance.findById("custom_cdn");
        app.core.CdnConfig before = cdn.config;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0);
        PluginPrefs.setPluginEnabled(prefs, "custom_cdn", true);
        cdn.saveConfig(prefs, new app.core.CdnConfig("upos-sz-mirrorali.bilivideo.com", true, false, false, -1, -1, true, java.util.Set.of(), List.of()));
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
            assertTrue(LocalProxy.mpdContent, LocalProxy.mpdContent.contains("<BaseURL>https://upos-sz-mirrorali.bilivideo.com/media/5001-"));
            assertFalse(activity.streamInfo.dash.toString(), activity.streamInfo.dash.toString().contains("mirrorcos"));
            cdn.saveConfig(prefs, app.core.CdnConfig.copy(before, "upos-sz-mirrorali.bilivideo.com", false, false, false, 0, 0, false, null, null, 504));
            activity.switchQuality(16, null);
            await(() -> !activity.streamLoading && LocalProxy.mpdContent.contains("5001-16-"));
            assertTrue(LocalProxy.mpdContent, LocalProxy.mpdContent.contains("<BaseURL>https://upos-sz-mirrorali.bilivideo.com/media/5001-16-"));
            assertTrue(activity.streamInfo.dash.toString().contains("mirrorcos"));
        } finally {
            PluginPrefs.setPluginEnabled(prefs, "custom_cdn", false);
            cdn.saveConfig(prefs, before);
        }
    }

    @Test
    public void unknownVideoShowsTheFetchError() throws Exception {
        NativePlayerActivity activity = open("BV1xx411x999", 9999L);
        await(() -> activity.errorView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(activity.getString(R.string.player_error_fetch_url), activity.errorView.getText().toString());
    }

    @Test
    public void pausesSeeksChangesSpeedQualityAndPartAndLoadsDanmaku() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
        activity.togglePlayPause();
        assertFalse(activity.player.getPlayWhenReady());
        activity.togglePlayPause();
        assertTrue(activity.player.getPlayWhenReady());
        activity.seekTo(30_000L, true);
        assertEquals(30_000L, activity.player.getCurrentPosition());
        // A touch on the replay entry of the overlay buttons (PlayerTouchListener) plays from the start.
        View replay = (View) activity.interactionViews.get(InteractionType.REPLAY.ordinal());
        replay.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        assertTrue(replay.isSelected() && activity.longPressTask != null);
        replay.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_UP, 1f, 1f, 0));
        assertEquals(0L, activity.player.getCurrentPosition());
        activity.setPlaybackSpeed(1.5);
        assertEquals(1.5f, activity.player.getPlaybackParameters().speed, 0.001f);
        await(() -> activity.danmakuList.size() >= 2);
        assertEquals("first!", ((DanmakuItem) activity.danmakuList.get(0)).text);
        activity.switchQuality(16, null);
        await(() -> !activity.streamLoading && LocalProxy.mpdContent != null && LocalProxy.mpdContent.contains("5001-16-"));
        assertEquals(16, activity.currentQuality);
        assertTrue(LocalProxy.mpdContent, LocalProxy.mpdContent.contains("/media/5001-16-7.m4s"));
        await(() -> activity.episodeList.size() == 2);
        activity.playNextEpisode();
        await(() -> LocalProxy.mpdContent != null && LocalProxy.mpdContent.contains("/media/5002-"));
        assertEquals(5002L, activity.currentCid);
        assertNotNull(activity.player.getCurrentMediaItem());
    }

    /**
     * A series episode the site refuses for the region (the stub's 6002), the one the series page's
     * cover resumes, plays through the region unlock plug-in's server.
     */
    @Test
    public void regionLockedEpisodePlaysThroughTheRegionUnlockServer() throws Exception {
        RegionUnlockPlugin unlock = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
        PluginConfig before = unlock.config;
        SharedPreferences prefs = AppPrefs.prefs;
        PluginPrefs.setPluginEnabled(prefs, "region_unlock", true);
        unlock.saveConfig(prefs, new PluginConfig(5, new java.util.ArrayList(), true));
        assertEquals(null, unlock.addEntry(prefs, "Hong Kong", "https://unlock-hk.example/pgc/player/web/playurl", "hk"));
        try {
            AppPrefs.savePgcLastEpisode(0, 4001L, 6002L);
            PgcDetailActivity series = Robolectric.buildActivity(PgcDetailActivity.class,
                    new Intent().putExtra("season_id", 4001L).putExtra("media_id", 4101L)).setup().get();
            await(() -> series.episodes.size() == 2);
            series.coverView.performClick();
            Intent play = shadowOf(series).getNextStartedActivity();
            assertEquals(6002L, play.getLongExtra("ep_id", 0));
            LocalProxy.mpdContent = null;
            NativePlayerActivity activity = Robolectric.buildActivity(NativePlayerActivity.class, play).setup().get();
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
            assertTrue(String.valueOf(LocalProxy.mpdContent).contains("/media/5102-"));
        } finally {
            PluginPrefs.setPluginEnabled(prefs, "region_unlock", false);
            unlock.saveConfig(prefs, before);
            prefs.edit().remove(AppPrefs.accountPrefix() + "pgc_season_last_ep_4001").commit();
        }
    }

    /** A series episode as the series page starts it: the series' episodes follow it; with the skip setting on, its opening counts down and is skipped. */
    @Test
    public void seriesEpisodeHasTheNextEpisodeAndSkipsTheOpening() throws Exception {
        AppPrefs.putBoolPref("skip_intro_outro", true);
        NativePlayerActivity activity = Robolectric.buildActivity(NativePlayerActivity.class, new Intent().putExtra("ep_id", 6001L)
                .putExtra("season_id", 4001L).putExtra("bvid", "BV1St411S101").putExtra("cid", 5101L)).setup().get();
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.episodeList.size() == 2);
        assertEquals(6002L, activity.nextEpisode().epId);
        activity.openEpisodePanel();
        assertEquals("2. The storm", ((CommentItem) activity.commentPanel.items.get(1)).title);
        // Played on into the opening (90 s to 180 s): the prompt counts down, then playback jumps to its end.
        activity.pausePlayback();
        new PlayerEventDispatcher(activity.player, activity, 1).onIsPlayingChanged(true);
        for (long at = 88_000L; at <= 97_000L; at += 1_500L) {
            activity.player.seekTo(at);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(179_000L, activity.player.getCurrentPosition());
        // The panel's next episode plays in the player (DispatchTask2 24).
        activity.openEpisodePanel();
        choose(activity.commentPanel, "episode_5102");
        assertEquals(6002L, activity.currentEpisodeId);
    }

    /** The danmaku-block plug-in, switched on with a keyword, drops the matching danmaku of the part. */
    @Test
    public void danmakuBlockPluginDropsMatchingDanmaku() throws Exception {
        DanmakuBlockPlugin block = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
        DanmakuBlockConfig before = block.config;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0);
        PluginPrefs.setPluginEnabled(prefs, "danmaku_block", true);
        block.saveConfig(prefs, new DanmakuBlockConfig(List.of("train"), List.of(), List.of(), false, false, false));
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> !activity.danmakuList.isEmpty());
            assertEquals(1, activity.danmakuList.size());
            assertEquals("first!", ((DanmakuItem) activity.danmakuList.get(0)).text);
        } finally {
            block.saveConfig(prefs, before);
        }
    }

    /** The segment-skip plug-in on (markers shown): the video's skip segments show along the progress bar; the watcher count shows. */
    @Test
    public void sponsorBarShowsTheSkipSegmentsAndTheWatcherCount() throws Exception {
        withSegmentPlugin(() -> {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.sponsorBar.getVisibility() == View.VISIBLE);
            List segments = (List) activity.sponsorBar.segments;
            assertEquals(2, segments.size());
            assertEquals(10_000, ((int[]) segments.get(0))[0]);
            assertEquals(25_000, ((int[]) segments.get(0))[1]);
            // The part's watcher count (ProgressPoller) comes from the stub too.
            await(() -> "12".equals(activity.onlineCount));
            assertEquals("12", activity.onlineCount);
            return null;
        });
    }

    /** "Skip without asking" off: inside the sponsor segment the Skip button shows and OK through the window skips to the segment's end. */
    @Test
    public void okWhileTheSkipButtonShowsSkipsTheSegment() throws Exception {
        withSegmentPlugin(() -> {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && !activity.sponsorSegments.isEmpty());
            activity.seekTo(12_000L, false);
            await(() -> activity.skipButton != null && activity.skipButton.getVisibility() == View.VISIBLE);
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(25_000L, activity.player.getCurrentPosition() / 1000 * 1000);
            assertEquals(View.GONE, activity.skipButton.getVisibility());
            return null;
        });
    }

    /** Runs a case with the segment plug-in on (markers shown, a Skip button before each skip), then puts it back. */
    private static void withSegmentPlugin(java.util.concurrent.Callable<?> body) throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0);
        SponsorBlockPlugin plugin = (SponsorBlockPlugin) ItemRegistry.instance.findById("sponsor_block");
        Binder before = plugin.config;
        PluginPrefs.setPluginEnabled(prefs, "sponsor_block", true);
        plugin.saveConfig(prefs, new Binder(true, false, false, true, false, 0, false, 0xFF00FF00, before.categories));
        try {
            body.call();
        } finally {
            // The registry's plug-in outlives the test: the segments it skipped are forgotten.
            plugin.skippedSegmentIds.clear();
            PluginPrefs.setPluginEnabled(prefs, "sponsor_block", false);
            plugin.saveConfig(prefs, before);
        }
    }

    /** The part's player info: its subtitle track loads its lines (subtitles on), its view points become chapters. */
    @Test
    public void loadsTheSubtitleLinesAndChaptersOfThePart() throws Exception {
        AppPrefs.putBoolPref("subtitle_enabled", true);
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> !activity.subtitleView(0).lines.isEmpty() && !activity.chapterList.isEmpty());
        assertEquals("The first train arrives.", ((SubtitleLine) activity.subtitleView(0).lines.get(0)).text);
        // Back from 20 s by three 5 s steps of the remote: the line of 5 s shows again.
        AppPrefs.putIntPref(AppPrefs.seekStepSecondsKey, 5);
        activity.seekTo(20_000L, false);
        activity.subtitleView(0).onProgress(20_000L);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        AppPrefs.putIntPref(AppPrefs.seekStepSecondsKey, 10);
        assertEquals(5_000L, activity.seekTargetPositionMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(activity.subtitleView(0).visible);
        assertEquals("Doors open at dawn.", activity.getSubtitleOverlay(0).getText().toString());
        assertEquals(2, activity.chapterList.size());
        assertEquals("Platform", ((SubtitleSegment) activity.chapterList.get(1)).title);
        // The danmaku mask switched on (ToggleAction 1): the frames of the mask segment at the position reach the danmaku view.
        new app.core.ToggleAction(1, activity, true).invoke();
        await(() -> activity.danmakuView.frameTimes != null);
        AppPrefs.putBoolPref("danmaku_mask_enabled", false);
        assertEquals(2, activity.danmakuView.frameTimes.size());
        assertEquals(33L, ((Number) activity.danmakuView.frameTimes.get(1).first).longValue());        // A command card with a place of its own (posX/posY of the 667x375 screen) goes there: here the middle.
        android.widget.LinearLayout card = activity.createCommandCard(0);
        activity.showCommandCard(card, new app.core.DanmakuCommand(1L, "#ATTENTION#", 0, 5000, new JSONObject("{\"posX\":333.5,\"posY\":187.5}")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.rootView.getHeight() > 0);
        assertEquals(activity.rootView.getHeight() / 2f, card.getY() + card.getHeight() / 2f, 1f);
    }

    /**
     * Unsupported codec: a decoder error before the first frame makes the app look for the other
     * codecs at this quality and a lower quality; the host has no decoder for any of them, so the
     * search ends in the "all failed" dialog.
     */
    @Test
    public void decoderErrorTriesOtherCodecsAndQualitiesThenGivesUp() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
        // The host's decoder may already have shown a frame: the error is made to come before it.
        activity.firstFrameRendered = false;
        activity.armFirstFrameFallback();
        new PlayerEventDispatcher(activity.player, activity, 1).onPlayerError(new PlaybackException(
                "no decoder", null, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(activity.attemptedStreams.toString(), activity.attemptedStreams.containsAll(List.of("hevc@32", "avc@16")));
        assertEquals(activity.getString(R.string.player_error_all_failed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** The watch progress the stub's history holds for the video {@code bvid}, or -1. */
    static int historyProgress(String bvid) throws Exception {
        JSONArray list = new JSONObject(BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/web-interface/history/cursor?ps=20",
                HttpHeaders.build(true, false))).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (bvid.equals(list.getJSONObject(i).getJSONObject("history").optString("bvid"))) {
                return list.getJSONObject(i).getInt("progress");
            }
        }
        return -1;
    }

    static boolean historyAt(int min) {
        try {
            return historyProgress("BV1St411A002") >= min;
        } catch (Exception e) {
            return false;
        }
    }

    /** Logged in: a pause stores the progress, the heartbeat reports it again, a danmaku is sent. */
    @Test
    public void loggedInReportsProgressAndHeartbeatAndSendsDanmaku() throws Exception {
        BilibiliApiTest.login();
        try {
            NativePlayerActivity activity = open("BV1St411A002", 5003L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
            activity.seekTo(150_000L, false);
            activity.saveWatchProgress();
            await(() -> historyAt(150));
            assertEquals(150, historyProgress("BV1St411A002"));
            activity.playbackReporter().start();
            activity.seekTo(300_000L, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.playbackReporter().heartbeatInterval() + 100));
            await(() -> historyAt(300));
            assertTrue(historyAt(300));
            // Menu, down to the danmaku row, its page, its send row: the input opens on its line; the keyboard's send sends it.
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            press(activity, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            EditText field = (EditText) ShadowDialog.getLatestDialog().getWindow().getDecorView().findFocus();
            field.setText("hello from the player");
            field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.player_danmaku_send_success), ShadowToast.getTextOfLatestToast());
            String xml = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/v1/dm/list.so?oid=5003", HttpHeaders.build(true, false));
            assertTrue(xml, xml.contains("hello from the player"));
            assertEquals("", field.getText().toString());
        } finally {
            // Logged out again: AccountStore is static.
            AccountStore.setActiveAccount(0);
        }
    }

    /** Logged in: Next at 20 s on part 1 leaves the stub's history of the part at 20 s, not at the end's -1. */
    @Test
    public void nextMidwayLeavesTheHistoryAtThePosition() throws Exception {
        BilibiliApiTest.login();
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.episodeList.size() == 2);
            activity.seekTo(20_000L, false);
            activity.playNextEpisode();
            // The main looper is not run, so part 2 does not report over it yet.
            for (int i = 0; i < 100 && historyProgress("BV1St411A001") != 20; i++) {
                Thread.sleep(50);
            }
            assertEquals(20, historyProgress("BV1St411A001"));
        } finally {
            AccountStore.setActiveAccount(0);
        }
    }

    /** Logged in: A003 played to its end leaves the stub's history at the end's -1, after the player's stop and after leaving the screen. */
    @Test
    public void playedToItsEndLeavesTheHistoryAtTheEnd() throws Exception {
        BilibiliApiTest.login();
        try {
            ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A003").putExtra("cid", 5004L)).setup();
            NativePlayerActivity activity = controller.get();
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
            activity.seekTo(100_000L, false);
            activity.saveWatchProgress();
            for (int i = 0; i < 100 && historyProgress("BV1St411A003") != 100; i++) {
                Thread.sleep(50);
            }
            assertEquals(100, historyProgress("BV1St411A003"));
            // Let play to its end (the default completion action); the reports run on the player's executor.
            activity.seekTo(298_000L, false);
            await(() -> activity.completionHandled && !activity.player.isPlaying());
            Thread.sleep(1000);
            assertEquals(-1, historyProgress("BV1St411A003"));
            controller.pause();
            Thread.sleep(1000);
            assertEquals(-1, historyProgress("BV1St411A003"));
        } finally {
            AccountStore.setActiveAccount(0);
        }
    }

    /** Logged in: like, coin and favourite (a folder picked in the player's picker) reach the stub. */
    @Test
    public void likeCoinAndFavouriteFromThePlayerReachTheServer() throws Exception {
        BilibiliApiTest.login();
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.aid > 0 && activity.currentVideo != null);
            activity.performKeyAction(19, false);
            activity.performKeyAction(20, false);
            // The page's own status answer may land later and set liked/coinCount again: the
            // results are read from the interactions the answers recorded and from the stub.
            await(() -> activity.recordedInteractions.containsAll(List.of(InteractionType.LIKE, InteractionType.COIN)));
            assertTrue(BilibiliApi.checkLikeStatus(activity.aid));
            assertEquals(1, BilibiliApi.getCoinCount(activity.aid));
            activity.performKeyAction(21, false);
            await(() -> activity.panelPopup != null);
            ViewGroup panel = (ViewGroup) ((ViewGroup) activity.panelPopup.getContentView()).getChildAt(0);
            // The second folder ("Cooking") does not hold the video yet: ticked, then OK.
            ((ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
            ((ViewGroup) panel.getChildAt(2)).getChildAt(1).performClick();
            await(() -> !activity.favoriteLoading);
            JSONObject cooking = BilibiliApi.getFavoriteFolders(AccountStore.getActiveAccountId(), activity.aid).getJSONArray("list").getJSONObject(1);
            assertEquals(1, cooking.getInt("fav_state"));
        } finally {
            AccountStore.setActiveAccount(0);
        }
    }

    /** Logged in, UP set to Share (23) and DOWN to the uploader's space (24): a held OK (its default, 7) sends the triple, UP shows the link, DOWN opens the space. */
    @Test
    public void tripleShareAndUploaderSpaceFromTheKeyActions() throws Exception {
        BilibiliApiTest.login();
        AppPrefs.putIntPref("dpad_up_action", 23);
        AppPrefs.putIntPref("dpad_down_action", 24);
        try {
            NativePlayerActivity activity = open("BV1St411A004", 5005L);
            await(() -> activity.videoInfo != null && activity.aid > 0 && activity.player.getCurrentMediaItem() != null);
            activity.hideControls();
            android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
            root.windowFocusChanged(true);
            root.dispatchInputEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
            root.dispatchInputEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            await(() -> activity.getString(R.string.video_detail_triple_done).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(BilibiliApi.checkLikeStatus(activity.aid) && BilibiliApi.checkFavoriteStatus(activity.aid));
            assertEquals(2, BilibiliApi.getCoinCount(activity.aid));
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_UP);
            assertEquals("https://www.bilibili.com/video/BV1St411A004", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
            Intent space = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpSpaceActivity.class.getName(), space.getComponent().getClassName());
            assertEquals(activity.videoInfo.ownerMid, space.getLongExtra("up_mid", 0L));
            assertEquals(activity.aid, space.getLongExtra("locate_aid", 0L));
        } finally {
            AppPrefs.putIntPref("dpad_up_action", 1);
            AppPrefs.putIntPref("dpad_down_action", 0);
            AccountStore.setActiveAccount(0);
        }
    }

    /** The audio menu lists the answer's two audio tracks; choosing the other one plays it. */
    @Test
    public void choosingAnotherAudioTrackPlaysIt() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
        assertTrue(LocalProxy.mpdContent.contains("5001-30280.m4s"));
        activity.showAudioMenu();
        List items = activity.commentPanel.items;
        assertEquals(2, items.size());
        ((CommentItem) items.get(1)).source.invoke();
        await(() -> LocalProxy.mpdContent.contains("5001-30216.m4s"));
        assertEquals(30216, activity.streamInfo.audioId);
        assertFalse(LocalProxy.mpdContent.contains("5001-30280.m4s"));
    }

    /** A minute's sleep timer: the countdown shows in the last 30 s, then the player closes. */
    @Test
    public void sleepTimerClosesThePlayerAtExpiry() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        new ResultCallback3(new SettingsPanel2(activity), 1).apply(1, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotNull(TimedOverlay.overlayView);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(activity.isFinishing());
        assertEquals(0, TimedOverlay.timeoutMinutes);
    }

    /** The screenshot key captures the frame, saves it and keeps it as a local favourite node of the video. */
    @Test
    public void screenshotKeyCapturesTheFrame() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.currentVideo != null);
        // The host lays out no window while vsync is paused: the screen is measured as a TV's.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        activity.performKeyAction(10, false);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Screenshot saved: BT_BV1St411A001_"));
        // The frame is kept as a node of the video in the local favourites.
        LocalFavVideo saved = (LocalFavVideo) LocalFavorites.getAllVideos().get(0);
        assertEquals("BV1St411A001", saved.bvid);
        assertEquals(1, saved.nodes.size());
    }

    /**
     * The part's grade card at 20 s: the D-pad lights three stars and the centre sends the grade
     * (GradeTask); then a vote card: down and centre send the vote for its second option.
     */
    @Test
    public void commandCardsAreAnsweredWithTheDpad() throws Exception {
        BilibiliApiTest.login();
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && !activity.commandDanmaku.isEmpty());
            activity.seekTo(20_000L, false);
            await(() -> activity.commandCard != null);
            GradeOverlayState grade = (GradeOverlayState) activity.commandCard.getTag();
            for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            }
            await(() -> grade.avgTv.getVisibility() == View.VISIBLE);
            assertTrue(activity.ratedGradeIds.contains(7001L));
            assertEquals(activity.getString(R.string.cmd_grade_rated, "4.0"), grade.avgTv.getText().toString());

            activity.commandDanmaku = List.of(new DanmakuCommand(7L, "#VOTE#", 0, 60_000, new JSONObject(
                    "{vote_id:99,question:'Trains?',cnt:1,options:[{idx:0,desc:'Yes',cnt:1},{idx:1,desc:'No',cnt:0}]}")));
            activity.nextCommandIndex = 0;
            await(() -> activity.commandCard != null && activity.commandCard.getTag() instanceof VoteInfo);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            await(() -> activity.votedOptions.containsKey(7L));
            assertEquals(1, activity.votedOptions.get(7L));
            assertEquals("No  50%", ((TextView) activity.voteOptionViews.get(1)).getText().toString());
        } finally {
            AccountStore.setActiveAccount(0);
        }
    }

    /** An interactive video: at the end of its root part its two choices show; OK on the second (by remote) plays that part. */
    @Test
    public void interactiveVideoOffersItsChoicesAndPlaysThePartPicked() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativePlayerActivity activity = open("BV1St411F201", 5201L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.interactiveController != null
                && activity.interactiveController.currentEdge != null);
        activity.seekTo(297_000L, false);
        await(() -> activity.interactiveController.popupView != null);
        List choices = (List) activity.interactiveController.baseViews;
        assertEquals(2, choices.size());
        assertEquals("Follow the cat", ((TextView) choices.get(0)).getText().toString());
        assertEquals("Board the ferry", ((TextView) choices.get(1)).getText().toString());
        app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> String.valueOf(LocalProxy.mpdContent).contains("/media/5302-"));
        assertEquals(5302L, activity.currentCid);
        assertEquals(null, activity.interactiveController.popupView);
        assertEquals(3L, activity.interactiveController.currentEdgeId);
        assertTrue(activity.player.getPlayWhenReady());
    }

    /** Audio only: leaving the player hands its player to the background audio service; coming back takes it again. */
    @Test
    public void audioOnlyHandsThePlayerToBackgroundAudio() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A001").putExtra("cid", 5001L);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        NativePlayerActivity activity = controller.get();
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.videoInfo != null);
        activity.toggleAudioOnly();
        controller.pause();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, start).create().startCommand(0, 1).get();
        assertTrue(service.player == activity.player);
        assertEquals("Trains at dawn", service.request.title);
        assertEquals(5001L, service.request.cid);
        assertTrue(service.player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO));
        controller.resume();
        assertTrue(service.stopped);
        assertNotNull(activity.player);
        assertTrue(activity.player.getPlayWhenReady());
    }

    /** Audio only, then the notification's "Next episode": back on the screen, the next part plays where the service stood. */
    @Test
    public void backFromBackgroundAudioNextPlaysTheServicesPart() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A001").putExtra("cid", 5001L);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        NativePlayerActivity activity = controller.get();
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.episodeList.size() == 2);
        activity.toggleAudioOnly();
        controller.pause();
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        for (android.app.Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
            if (action.title.toString().equals(activity.getString(R.string.gamepad_action_next_ep))) {
                service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 2);
            }
        }
        await(() -> service.request.cid == 5002L && service.player != null);
        service.player.seekTo(12_000L);
        controller.resume();
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && !activity.streamLoading);
        assertEquals(5002L, activity.currentCid);
        assertFalse(activity.player.isReleased());
        assertEquals(12_000L, activity.player.getCurrentPosition());
        assertTrue(activity.player.getPlayWhenReady());
        // Still audio only: the new player's video stays off.
        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(androidx.media3.common.C.TRACK_TYPE_VIDEO));
    }

    /** Audio only from the screen of {@code controller}, the screen left, then the notification's Pause: the service. */
    static BackgroundAudioService pausedInBackground(ActivityController<NativePlayerActivity> controller) throws Exception {
        NativePlayerActivity activity = controller.get();
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.videoInfo != null);
        activity.toggleAudioOnly();
        controller.pause();
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        for (android.app.Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
            if (action.title.toString().equals(activity.getString(R.string.live_player_pause))) {
                service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 2);
            }
        }
        return service;
    }

    /** Audio only, then the notification's Pause, back with no Next: the same player comes back paused. */
    @Test
    public void backFromPausedBackgroundAudioStaysPaused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A003").putExtra("cid", 5004L);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        NativePlayerActivity activity = controller.get();
        BackgroundAudioService service = pausedInBackground(controller);
        assertFalse(service.player.getPlayWhenReady());
        androidx.media3.exoplayer.ExoPlayer same = activity.player;
        controller.resume();
        assertTrue(activity.player == same);
        assertFalse(activity.player.getPlayWhenReady());
    }

    /** Paused background audio started as History opens it (no aid), its screen destroyed, then the video page's play (with the aid): the same video comes back paused where the service stood. */
    @Test
    public void pausedBackgroundAudioComesBackPausedOnANewScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A002").putExtra("cid", 5003L);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        BackgroundAudioService service = pausedInBackground(controller);
        service.player.seekTo(89_600L);
        controller.stop().destroy();
        Intent back = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A002").putExtra("aid", 1002L).putExtra("cid", 5003L);
        NativePlayerActivity again = Robolectric.buildActivity(NativePlayerActivity.class, back).setup().get();
        await(() -> again.player != null && again.player.getCurrentMediaItem() != null && !again.streamLoading);
        assertTrue(again.playbackPaused);
        assertFalse(again.player.getPlayWhenReady());
        assertEquals(89_600L, again.player.getCurrentPosition());
    }

    /** Paused background audio, its screen gone, then a screen for another video (as Home opens it): that video plays and the audio stops. */
    @Test
    public void aScreenForAnotherVideoStopsTheBackgroundAudioAndPlaysItsOwn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A002").putExtra("cid", 5003L);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        BackgroundAudioService service = pausedInBackground(controller);
        controller.stop().destroy();
        Intent other = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A003").putExtra("aid", 1003L).putExtra("cid", 5004L);
        NativePlayerActivity activity = Robolectric.buildActivity(NativePlayerActivity.class, other).setup().get();
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && !activity.streamLoading);
        assertTrue(service.stopped);
        assertEquals(5004L, activity.currentCid);
        assertTrue(activity.player.getPlayWhenReady());
    }

    /** Paused, then the remote's Next: part 2 plays, and it plays on when the user leaves the screen and comes back. */
    @Test
    public void nextAfterAPausePlaysOnAfterLeavingAndComingBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class).putExtra("bvid", "BV1St411A001").putExtra("cid", 5001L);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        NativePlayerActivity activity = controller.get();
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.episodeList.size() == 2);
        app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(activity.playbackPaused);
        app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_MEDIA_NEXT);
        await(() -> activity.currentCid == 5002L && !activity.streamLoading && String.valueOf(LocalProxy.mpdContent).contains("/media/5002-"));
        controller.pause().stop().restart().resume();
        assertTrue(activity.player.getPlayWhenReady());
    }

    /** Runs the row {@code id} of the side panel's page. */
    static void choose(app.core.CommentPanel panel, String id) {
        for (Object item : panel.items) {
            if (id.equals(((CommentItem) item).id)) {
                ((CommentItem) item).source.invoke();
                return;
            }
        }
        throw new AssertionError("no row " + id + " in " + panel.currentTag);
    }

    /** The part's chapters (bar and start marks), its highlight badge and its play-progress curve (curve setting on) show. */
    @Test
    public void chaptersHighlightsAndPlayCurveShowForThePart() throws Exception {
        AppPrefs.putBoolPref("show_pbp_curve", true);
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.chapterGaps.getVisibility() == View.VISIBLE && activity.highlightBar.getVisibility() == View.VISIBLE
                && activity.curveViewPrimary.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.chapterBar.getVisibility());
        assertEquals(List.of(Integer.valueOf((int) (40 / 95f * activity.durationMs))), activity.chapterGaps.gapPositions);
        assertEquals(1, activity.highlightBar.getChildCount());
        assertEquals("Best view", ((app.core.Resource2) activity.highlightList.get(0)).title);
        // One height per 10 s of the 95 s part, scaled to the view.
        assertEquals(10, activity.curveViewPrimary.heights.length);
        assertEquals(10, activity.watchedFlags.length);
        // The chapters page of the side panel (menu, "more"): a chapter and the highlight play from their start; the bar switches off.
        press(activity, KeyEvent.KEYCODE_MENU);
        choose(activity.commentPanel, "more");
        choose(activity.commentPanel, "chapters");
        choose(activity.commentPanel, "chapter_40");
        assertEquals(40_000L, activity.player.getCurrentPosition());
        activity.openMorePanel();
        choose(activity.commentPanel, "chapters");
        choose(activity.commentPanel, "highlight_60");
        assertEquals(60_000L, activity.player.getCurrentPosition());
        activity.openMorePanel();
        choose(activity.commentPanel, "chapters");
        choose(activity.commentPanel, "chapter_bar");
        assertTrue(activity.chapterBar.getVisibility() == View.GONE && activity.chapterGaps.getVisibility() == View.GONE);
    }

    /** The side panel from the player: the uploader's page (key action 5) and the video's comments (key action 4). */
    @Test
    public void sidePanelShowsTheUploaderAndTheComments() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.videoInfo != null && activity.aid > 0);
        activity.performKeyAction(5, false);
        app.core.CommentPanel panel = activity.commentPanel;
        await(() -> "uploader".equals(panel.currentTag));
        assertTrue(panel.isShowing());
        assertEquals("up_follow", ((CommentItem) panel.items.get(0)).id);
        assertTrue(((CommentItem) panel.items.get(2)).id.startsWith("up_video_"));
        activity.performKeyAction(4, false);
        await(() -> !panel.loading && panel.items.stream().anyMatch(i -> "comment_100".equals(((CommentItem) i).id)));
        assertTrue(panel.isShowing());
        assertEquals(activity.aid, panel.oid);
    }

    /** A seek by the remote on the video with sprite data shows, over the progress bar, the sheet's tile of the seek's place. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the sheet's pixels
    public void aSeekShowsThePreviewTileOfItsPlace() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativePlayerActivity activity = open("BV1St411A002", 5003L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null
                && activity.spriteCache != null && activity.spriteCache.spriteInfo != null);
        activity.hideControls();
        app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
        long target = activity.seekTargetPositionMs;
        await(() -> activity.thumbnailView != null && activity.thumbnailView.getVisibility() == View.VISIBLE);
        // The stub paints tile i of the sheet (the i-th 10 s of the part) in rgb(4i, 255 - 4i, 128).
        int tile = (int) (target / 10_000L);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap();
        assertEquals(android.graphics.Color.rgb(4 * tile, 255 - 4 * tile, 128), shown.getPixel(8, 4));
    }

    /** The danmaku page of the side panel (MENU, danmaku settings) by the remote: size up is saved, shown on its row and taken by the danmaku view; the mask row switches the mask on (its frames reach the view) and off; the outline width row's 3.0 is saved, drawn and shown. */
    @Test
    public void danmakuPageRowsWorkByTheRemote() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
        app.core.CommentPanel panel = activity.commentPanel;
        double before = AppPrefs.danmakuFontSize();
        java.util.function.Consumer<String[]> pick = ids -> {
            for (String id : ids) {
                for (int i = 0; i < 40 && !id.equals(((CommentItem) panel.items.get(panel.selectedIndex)).id); i++) {
                    app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
                }
                app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            }
        };
        try {
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_MENU);
            pick.accept(new String[] {"danmaku", "size_up"});
            assertEquals(before + 1, AppPrefs.danmakuFontSize(), 0.01);
            assertEquals(Math.round(before + 1) + "sp", ((TextView) panel.itemViews.get(panel.selectedIndex).findViewWithTag("value")).getText().toString());
            assertEquals(before + 1, activity.danmakuView.fontSizeSp, 0.01);
            pick.accept(new String[] {"danmaku_mask"});
            assertTrue(AppPrefs.isDanmakuMaskEnabled());
            assertTrue(((CommentItem) panel.items.get(panel.selectedIndex)).selected);
            await(() -> activity.danmakuView.frameTimes != null);
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            assertFalse(AppPrefs.isDanmakuMaskEnabled());
            assertEquals(null, activity.danmakuView.frameTimes);
            pick.accept(new String[] {"stroke_width", "stroke_width_3.0"});
            assertEquals(3.0, AppPrefs.nativeDanmakuStrokeWidth(), 0.01);
            assertEquals(3.0f, activity.danmakuView.strokePaint.getStrokeWidth(), 0.01f);
            CommentItem row = (CommentItem) panel.items.stream().filter(item -> "stroke_width".equals(((CommentItem) item).id)).findFirst().get();
            assertEquals("3.0", row.subtitle);
        } finally {
            AppPrefs.removePref("danmaku_font_size");
            AppPrefs.removePref("danmaku_mask_enabled");
            AppPrefs.removePref("native_danmaku_stroke_width");
        }
    }

    /** The stats overlay (key action 18) lists the stream that plays; after a quality change its row follows. */
    @Test
    public void statsOverlayFollowsTheStream() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.streamInfo != null);
        activity.performKeyAction(18, false);
        String text = activity.statsView.getText().toString();
        assertTrue(text, text.startsWith("qn " + activity.streamInfo.qn + "  " + activity.streamInfo.codec + "  dash"));
        activity.switchQuality(16, null);
        await(() -> !activity.streamLoading && activity.streamInfo.qn == 16);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.statsView.getText().toString(), activity.statsView.getText().toString().startsWith("qn 16  "));
        activity.performKeyAction(18, false);
        assertEquals(View.GONE, activity.statsView.getVisibility());
    }

    /** The subtitle page's colour and place rows: the line takes the choice; the custom place shows the sample line and the hint. */
    @Test
    public void subtitleColourAndPlaceFromThePlayersSubtitlePage() throws Exception {
        NativePlayerActivity activity = open("BV1St411A001", 5001L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
        app.core.CommentPanel panel = activity.commentPanel;
        activity.openMorePanel();
        choose(panel, "subtitle");
        choose(panel, "subtitle_color");
        choose(panel, "color_3");
        choose(panel, "subtitle_position");
        choose(panel, "pos_2");
        TextView line = activity.getSubtitleOverlay(0);
        activity.subtitleView(0).applyVisibility();
        assertEquals(AppPrefs.subtitleColorValues[3] | 0xFF000000, line.getCurrentTextColor());
        assertEquals(android.view.Gravity.TOP | android.view.Gravity.LEFT, ((android.widget.FrameLayout.LayoutParams) line.getLayoutParams()).gravity);
        choose(panel, "subtitle_position");
        choose(panel, "pos_" + AppPrefs.subtitlePositionCount);
        assertTrue(activity.customPositionMode);
        assertEquals(activity.getString(R.string.subtitle_pos_preview_sample), line.getText().toString());
        assertEquals(activity.getString(R.string.subtitle_pos_custom_hint), ShadowToast.getTextOfLatestToast());
        // The D-pad places the line (up twice, right once); the centre keeps the place and ends the placing.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertFalse(activity.customPositionMode || activity.subtitleView(0).released);
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) line.getLayoutParams();
        assertEquals(activity.rootView.getWidth() * 450 / 1000, params.leftMargin);
        assertEquals(activity.rootView.getHeight() * 750 / 1000, params.topMargin);
        assertTrue(activity.player.getPlayWhenReady());
    }

    /**
     * The remote key settings reach the player's keys: MENU set to "Previous video" on part 2 plays
     * part 1; OK held (its repeat) with "Long press OK" set to "Next video" plays part 2 and does not pause.
     */
    @Test
    public void remoteKeySettingsRunTheirActionsInThePlayer() throws Exception {
        AppPrefs.putIntPref("player_menu_key_action_v2", 11);
        AppPrefs.putIntPref("long_press_action_v2", 12);
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5002L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.episodeList.size() == 2);
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_MENU);
            await(() -> String.valueOf(LocalProxy.mpdContent).contains("/media/5001-"));
            assertEquals(5001L, activity.currentCid);
            activity.hideControls();
            android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
            for (int repeat = 0; repeat < 3; repeat++) {
                root.dispatchInputEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
            }
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            await(() -> String.valueOf(LocalProxy.mpdContent).contains("/media/5002-"));
            assertEquals(5002L, activity.currentCid);
            assertTrue(activity.player.getPlayWhenReady());
        } finally {
            AppPrefs.putIntPref("player_menu_key_action_v2", 2);
            AppPrefs.putIntPref("long_press_action_v2", 7);
        }
    }

    /** In the re-press mode OK pressed again within the debounce runs "Long press OK" (Previous video) instead of the press's pause. */
    @Test
    public void aRepressedOkRunsItsLongPressActionInsteadOfThePress() throws Exception {
        AppPrefs.putIntPref("dpad_repress_mode", 2);
        AppPrefs.putIntPref("long_press_action_v2", 11);
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5002L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.episodeList.size() == 2);
            activity.hideControls();
            boolean paused = activity.playbackPaused;
            android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
            root.windowFocusChanged(true);
            for (long at = 1000L; at < 1090L; at += 30L) {
                root.dispatchInputEvent(new KeyEvent(at, at, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
                root.dispatchInputEvent(new KeyEvent(at, at + 10L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
            await(() -> String.valueOf(LocalProxy.mpdContent).contains("/media/5001-"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppPrefs.dpadRepressDebounceMs() + 100L));
            assertEquals(5001L, activity.currentCid);
            assertEquals(paused, activity.playbackPaused);
        } finally {
            AppPrefs.putIntPref("dpad_repress_mode", 1);
            AppPrefs.putIntPref("long_press_action_v2", 7);
        }
    }

    /** Next on the control row of a collection's one-part video plays the collection's next video; its last video has no next. */
    @Test
    public void nextOnACollectionVideoPlaysTheCollectionsNextVideo() throws Exception {
        NativePlayerActivity activity = open("BV1St411A003", 5004L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.videoInfo != null);
        ((View) activity.controlButtonViews.get(2)).performClick();
        await(() -> String.valueOf(LocalProxy.mpdContent).contains("/media/5005-") && "BV1St411A004".equals(activity.videoInfo.bvid));
        assertEquals("BV1St411A004", activity.bvid);
        assertEquals(5005L, activity.currentCid);
        assertEquals(null, activity.nextEpisode());
    }

    /** Previous on the control row at the first part of a collection's video plays the collection's previous video. */
    @Test
    public void previousOnACollectionVideoPlaysTheCollectionsPreviousVideo() throws Exception {
        NativePlayerActivity activity = open("BV1St411A004", 5005L);
        await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null && activity.videoInfo != null);
        ((View) activity.controlButtonViews.get(1)).performClick();
        await(() -> String.valueOf(LocalProxy.mpdContent).contains("/media/5004-") && "BV1St411A003".equals(activity.videoInfo.bvid));
        assertEquals("BV1St411A003", activity.bvid);
        assertEquals(5004L, activity.currentCid);
    }

    /**
     * Loop on the control row (reached with the D-pad) opens the end-of-video actions; "Repeat one"
     * chosen by remote is stored and the button shows its icon.
     */
    @Test
    public void theLoopButtonSetsTheEndOfVideoAction() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
            View decor = activity.getWindow().getDecorView();
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
            decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1280, 720);
            for (int i = 0; i < 8; i++) {
                shadowOf(activity).setCurrentFocus(decor.findFocus()); // the player reads getCurrentFocus
                app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            assertEquals(activity.getString(R.string.player_control_loop), decor.findFocus().getContentDescription());
            shadowOf(activity).setCurrentFocus(decor.findFocus());
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("play_mode_6", ((CommentItem) activity.commentPanel.items.get(0)).id);
            // The page opens on the current action (Pause, the third); up twice reaches "Repeat one".
            for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER}) {
                app.core.MainScreenLoggedInTest.remote(activity.getWindow(), key);
            }
            assertEquals(6, AppPrefs.playbackCompletionAction());
            android.widget.ImageView icon = (android.widget.ImageView) ((ViewGroup) activity.controlButtonViews.get(8)).getChildAt(0);
            assertEquals(R.drawable.ic_repeat_one, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            AppPrefs.putIntPref("playback_completion_action", 0);
        }
    }

    /**
     * The key settings' key test: two presses are too few and the test waits again; OK pressed a few
     * times over more than 3 s with no key repeat tells a re-pressing remote, whose mode and repeat
     * window are stored and shown; Back ends a test.
     */
    @Test
    public void theKeyTestStoresTheRemotesKeyMode() throws Exception {
        try {
            NativePlayerActivity activity = open("BV1St411A001", 5001L);
            await(() -> activity.player != null && activity.player.getCurrentMediaItem() != null);
            activity.openSettingsMenu();
            choose(activity.commentPanel, "dpad_actions");
            choose(activity.commentPanel, "ka_key_test");
            assertEquals(activity.getString(R.string.key_test_prompt), activity.hintBanner.currentView.getText().toString());
            android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
            root.windowFocusChanged(true);
            // Two presses are too few: the test says so and its overlay counts the next run from zero.
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(activity.getString(R.string.key_test_too_short), activity.hintBanner.currentView.getText().toString());
            assertTrue(activity.keyTestOverlay.getText().toString().startsWith("key 0\ndown 0  up 0  repeat 0"));
            for (long at = 1000L; at < 4600L; at += 300L) {
                root.dispatchInputEvent(new KeyEvent(at, at, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
                root.dispatchInputEvent(new KeyEvent(at, at + 80L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertFalse(activity.keyTestRunning);
            assertEquals(2, AppPrefs.getIntPref("dpad_repress_mode", 1));
            // 1.5 times the 220 ms from a release to the next press.
            assertEquals(330, AppPrefs.dpadRepressDebounceMs());
            assertEquals(activity.getString(R.string.key_test_result_repress, 330), activity.hintBanner.currentView.getText().toString());
            choose(activity.commentPanel, "ka_key_test");
            assertEquals(View.VISIBLE, activity.keyTestOverlay.getVisibility());
            app.core.MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_BACK);
            assertFalse(activity.keyTestRunning || activity.isFinishing());
            assertEquals(View.GONE, activity.hintBanner.getVisibility());
        } finally {
            AppPrefs.putIntPref("dpad_repress_mode", 1);
            AppPrefs.putIntPref("dpad_repress_debounce_ms", 600);
        }
    }
}
