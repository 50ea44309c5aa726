package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;

import androidx.media3.common.MediaItem;

import app.core.AccountStore;
import app.core.BilibiliApiTest;
import app.core.LocalProxy;

import java.time.Duration;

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

/**
 * The player opened as the main screen's cards open it (bvid and cid), against stubs/SiteStub.java:
 * it resolves the play URL, serves the DASH manifest locally and gives it to the media3 player; an
 * unknown video ends in the fetch error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public final class NativePlayerActivityTest {
    @BeforeClass
    public static void startStub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void setUp() {
        // DanmakuView reposts its frame callback every frame; with vsync paused a frame fires only
        // when the clock is advanced (idleFor), so setup()'s idle of the main looper ends.
        ShadowChoreographer.setPaused(true);
        // The main thread's Choreographer is made first: paused vsyncs share one static time, and
        // the first clock listener takes it (else ExoPlayer's frame-release Choreographer would).
        Choreographer.getInstance();
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    static NativePlayerActivity open(String bvid, long cid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePlayerActivity.class);
        intent.putExtra("bvid", bvid);
        intent.putExtra("cid", cid);
        ActivityController<NativePlayerActivity> controller = Robolectric.buildActivity(NativePlayerActivity.class, intent);
        return controller.setup().get();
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
    }

    @Test
    public void unknownVideoShowsTheFetchError() throws Exception {
        NativePlayerActivity activity = open("BV1xx411x999", 9999L);
        await(() -> activity.errorView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(activity.getString(R.string.player_error_fetch_url), activity.errorView.getText().toString());
    }
}
