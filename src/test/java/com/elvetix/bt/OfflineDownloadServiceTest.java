/*
 * Robolectric tests that follow an offline download end to end against the stub server, which is
 * started once for the class and stopped after it. Each test forces local storage and an empty
 * in-memory entry list, then queues, fails, resumes, plays or deletes entries through OfflineCache
 * and MediaHelper2. Services are not run automatically, so runRequestedDownload builds the service
 * from the start intent recorded by the shadow application and blocks until its executor has
 * finished the job. Player checks compare the media item's URI with the local manifest or the
 * single video file.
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
import android.content.Intent;
import android.widget.FrameLayout;

import app.core.AppPrefs;
import app.core.AppContextHolder;
import app.core.BilibiliApiTest;
import app.core.CallableTask;
import app.core.DanmakuItem;
import app.core.DownloadDetailPanel;
import app.core.DownloadEntry;
import app.core.MediaHelper2;
import app.core.OfflineActionTask;
import app.core.OfflineCache;
import app.core.OfflineCacheList;
import app.core.OverlayDismisser;
import app.core.RowState;
import app.core.ValueHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** Offline downloads: queued from the video page, fetched from the stub's CDN, listed, played, deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadServiceTest {

    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    /** Local downloads (no WebDAV target) and no cached entry list, whatever an earlier class left. */
    @Before
    public void localStorage() {
        // An empty WebDAV URL keeps every download on local storage, whatever an earlier test
        // class stored.
        AppPrefs.putStringPref("webdav_url", "");
        // Clearing the cached list makes the next lookups read entries from storage instead of a
        // list left over from another test.
        OfflineCache.cachedEntries = null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, so about ten seconds. Idling the main looper on
        // each pass runs callbacks posted from background threads.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more so that a timeout fails the test here instead of
        // letting it continue.
        assertTrue(done.getAsBoolean());
    }

    /** Runs the service start that MediaHelper2.startDownload asked for, until its job has ended. */
    private static void runRequestedDownload() throws Exception {
        // Robolectric only records startService calls, so this takes the pending intent, and fails
        // if the download start never asked for this service.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OfflineDownloadService.class.getName(), intent.getComponent().getClassName());
        // The intent is passed to onStartCommand with start id 1, which is where the service
        // submits its job to the executor.
        OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class, intent)
                .create().startCommand(0, 1).get();
        // Shutdown lets already submitted work finish while refusing new work. The assertion fails
        // if the job runs past 20 seconds.
        service.getExecutor().shutdown();
        assertTrue(service.getExecutor().awaitTermination(20, TimeUnit.SECONDS));
    }

    /**
     * Returns the first row for quality 32 that has finished loading, or null while the list is
     * still being filled.
     */
    private static RowState row32(OfflineCacheList dialog) {
        for (RowState row : dialog.items) {
            if (row.qn == 32 && row.ready) return row;
        }
        return null;
    }

    @Test
    public void pageQueuedFromTheDetailPageIsDownloadedListedPlayedAndDeleted() throws Exception {
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("bvid", "BV1St411A001")).setup().get();
        // The download action needs the video info that the page loads from the stub.
        await(() -> detail.videoInfo != null);
        detail.onActionClicked("download");
        OfflineCacheList list = null;
        // The list dialog is found through the overlay session whose dismiss task targets it. If
        // several match, the last one is kept.
        for (OverlayDismisser overlay : OverlayDismisser.pendingSessions) {
            if (overlay.onDismiss instanceof CallableTask && ((CallableTask) overlay.onDismiss).target instanceof OfflineCacheList) {
                list = (OfflineCacheList) ((CallableTask) overlay.onDismiss).target;
            }
        }
        assertNotNull(list);
        OfflineCacheList dialog = list;
        // The qualities the stub offers a logged-out viewer, with their sizes.
        await(() -> row32(dialog) != null);
        RowState row = row32(dialog);
        // The click saves a queued entry and asks for the service start that runRequestedDownload
        // consumes below.
        row.button.performClick();
        // Rebuilds the key the click stored the entry under, from the row's video and audio
        // quality, the page and the bvid.
        String id = OfflineCache.buildQualityKey(row.qn, row.audioQualityId, 5001L, "BV1St411A001");
        assertEquals("queued", OfflineCache.findEntry(detail, id).state);

        runRequestedDownload();
        DownloadEntry done = OfflineCache.findEntry(detail, id);
        // The entry's error is the assertion message, so a failed download reports why.
        assertEquals(done.error, "completed", done.state);
        File video = OfflineCache.videoFile(detail, done);
        assertTrue(video.length() > 0);
        // Equal byte counts show that the whole file was fetched, not a partial range.
        assertEquals(done.totalBytes, done.downloadedBytes);
        assertTrue(OfflineCache.mpdFile(detail, done).exists());
        assertTrue(OfflineCache.getAllEntries(detail).contains(done));

        // Play: the offline panel's play button opens the player with the entry's id.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ValueHolder entry = new ValueHolder();
        entry.value = done;
        ValueHolder host = new ValueHolder();
        host.value = new OverlayDismisser(main, new FrameLayout(main), false, null, null);
        AppContextHolder.screenWidthPx = 960;
        // Invoking the action task directly stands in for pressing play on the panel.
        new OfflineActionTask(new DownloadDetailPanel(main, null, null, null), entry, host).invoke();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getStringExtra("offline_id"));
        // The player it opens plays the local DASH manifest of the copy.
        ShadowChoreographer.setPaused(true);
        NativePlayerActivityTest.mainFramesFirst();
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class, play).setup().get();
        // The player is given the local manifest's file URI, not a network address.
        assertEquals(OfflineCache.mpdFile(detail, done).toURI().toString(),
                player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(done.title, player.videoTitle);
        // The danmaku saved with it show as it plays.
        NativePlayerActivityTest.await(() -> !player.danmakuList.isEmpty());
        assertEquals("first!", ((DanmakuItem) player.danmakuList.get(0)).text);

        assertTrue(OfflineCache.deleteEntry(detail, id));
        assertNull(OfflineCache.findEntry(detail, id));
        assertFalse(video.exists());
    }

    @Test
    public void copyWithoutManifestPlaysItsSingleFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A non-DASH entry with no manifest file, saved as already completed.
        DownloadEntry single = OfflineCache.entryFromJson(new JSONObject().put("id", "flv32").put("bvid", "BV1St411A002")
                .put("cid", 5003).put("qn", 32).put("state", "completed").put("is_dash", false));
        OfflineCache.saveEntry(app, single);
        File video = OfflineCache.videoFile(app, single);
        video.getParentFile().mkdirs();
        // Three bytes are enough, because the test checks only which URI the player is given.
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        // The play intent the offline panel sends: the entry's id alone.
        ShadowChoreographer.setPaused(true);
        NativePlayerActivityTest.mainFramesFirst();
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class,
                new Intent(app, NativePlayerActivity.class).putExtra("offline_id", "flv32")).setup().get();
        // With no manifest on disk, the player falls back to the entry's video file.
        assertFalse(OfflineCache.mpdFile(app, single).exists());
        assertEquals(video.toURI().toString(), player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // No MIME type is set, so the player infers the container from the file itself.
        assertNull(player.player.getCurrentMediaItem().localConfiguration.mimeType);
        // Removed so that later tests sharing this storage don't list it.
        OfflineCache.deleteEntry(app, "flv32");
    }

    @Test
    public void failedDownloadIsRetriedAndAnInterruptedOneResumesAfterRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A queued DASH entry with explicit video codec and audio quality, as the detail page
        // would save it.
        JSONObject json = new JSONObject().put("id", "q32").put("bvid", "BV1St411A002").put("cid", 5003)
                .put("title", "Noodles in ten minutes").put("qn", 32).put("codec", "avc1.640032")
                .put("audio_quality_id", 30280).put("state", "queued").put("is_dash", true);
        DownloadEntry queued = OfflineCache.entryFromJson(json);
        OfflineCache.saveEntry(app, queued);
        File video = OfflineCache.videoFile(app, queued);
        // The video file can't be written (a directory holds its place): the download fails.
        new File(video, "blocked").mkdirs();
        assertTrue(MediaHelper2.startDownload(app, "q32"));
        runRequestedDownload();
        DownloadEntry failed = OfflineCache.findEntry(app, "q32");
        assertEquals("failed", failed.state);
        // A failed entry must carry a non-empty error message.
        assertFalse(failed.error.isEmpty());

        // Retried once the disk is writable again.
        new File(video, "blocked").delete();
        video.delete();
        assertTrue(MediaHelper2.startDownload(app, "q32"));
        runRequestedDownload();
        DownloadEntry done = OfflineCache.findEntry(app, "q32");
        assertEquals(done.error, "completed", done.state);
        // The full size is kept to compare against the resumed download.
        long size = video.length();

        // Killed in the middle of a download: the next start marks it paused, and resuming it
        // fetches the whole file again (the CDN answers the Range request with the full body).
        OfflineCache.setState(app, done, "downloading");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        // The test application is a BTApp, which is the type this reset takes.
        OfflineCache.resetInterruptedDownloads((BTApp) app);
        assertEquals("paused", OfflineCache.findEntry(app, "q32").state);
        assertTrue(MediaHelper2.startDownload(app, "q32"));
        runRequestedDownload();
        assertEquals("completed", OfflineCache.findEntry(app, "q32").state);
        // The same size as before shows that the stub's full body replaced the three bytes instead
        // of being appended to them.
        assertEquals(size, video.length());
    }
}
