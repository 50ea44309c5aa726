/*
 * Runs the update check end to end. check() sets the installed version name and calls
 * InstallerHelper.checkForUpdate against the stub, which is started once per class. fetch() points
 * fetchLatestRelease at a local HttpServer, started fresh for each test, whose /latest returns
 * whatever body holds. The download tests reset MainHandler for a new screen and run the download
 * task. They then drain the main looper one task at a time, recording each banner text, and check
 * that nothing was installed or kept.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.elvetix.bt.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The update check as the app runs it, the stub server standing in for the release host; a local
 * server answers the malformed release info that the stub's data never holds.
 */
@RunWith(RobolectricTestRunner.class)
public final class UpdateCheckTest {
    private HttpServer server;
    /**
     * Read by the handler on every request, so each test sets it before calling fetch().
     */
    private String body;

    /**
     * The stub serves the whole class, so it starts once before any test and stops after all of
     * them.
     */
    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which fetch() reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request gets status 200 and the UTF-8 bytes of the current body, declared with
        // their exact length.
        server.createContext("/latest", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops with no delay, so each test gets its own server and port.
        server.stop(0);
    }

    /** The check the about page and the periodic job run, with {@code installed} as the app's version. */
    private static CheckResult check(String installed) {
        Context context = RuntimeEnvironment.getApplication();
        // The check reads the installed version from package info, so the version name is
        // overwritten on the shadow's mutable copy first.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = installed;
        // The helper binds this start's preferences, not those an earlier class left it.
        InstallerHelper.prefs = null;
        return InstallerHelper.checkForUpdate(context);
    }

    /**
     * The empty header map and false flag are passed as they stand; null means the release info
     * could not be used.
     */
    private CheckResult fetch(String installed) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/latest";
        return InstallerHelper.INSTANCE.fetchLatestRelease(url, installed, Collections.emptyMap(), false);
    }

    @Test
    public void newerReleaseIsOfferedAndRemembered() {
        // 1.8.11 is below the stub's 1.9.0, so an update is reported, saved as the latest
        // available version and left unseen.
        CheckResult result = check("1.8.11");
        assertTrue(result.hasUpdate);
        assertEquals("1.9.0", result.info.version);
        assertEquals("https://github.com/exampledev/BT/releases/download/v1.9.0/BT-v1.9.0-universal-api19-22.apk",
                result.info.downloadUrl);
        assertEquals("Faster start. Player fixes.", result.info.changelog);
        assertEquals("1.9.0", InstallerHelper.INSTANCE.getLatestAvailableVersion());
        assertTrue(InstallerHelper.INSTANCE.hasUnseenUpdate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sameVersionIsNoUpdate() {
        // Equal versions give no update and no error, and no latest available version is stored.
        CheckResult result = check("1.9.0");
        assertFalse(result.hasUpdate);
        assertNull(result.error);
        assertEquals("", InstallerHelper.INSTANCE.getLatestAvailableVersion());
    }

    @Test
    public void badReleaseInfoMakesTheEndpointUnusable() {
        // Text that is not JSON and a tag_name that is not a usable version both give null.
        body = "not json";
        assertNull(fetch("1.8.11"));
        body = "{\"tag_name\":\"release-x\"}";
        assertNull(fetch("1.8.11"));
    }

    @Test
    public void versionsCompareByEveryDigitRun() {
        // 1.8 and 1.8.0 compare equal. The prefix v and the suffix -api19 do not stop the
        // comparison, and the extra run 19 makes the first version newer. 9 against 10 compares as
        // numbers, not as text.
        assertEquals(0, InstallerHelper.INSTANCE.compareVersions("1.8", "1.8.0"));
        assertEquals(1, InstallerHelper.INSTANCE.compareVersions("v1.8.11-api19", "1.8.11"));
        assertEquals(-1, InstallerHelper.INSTANCE.compareVersions("1.8.9", "1.8.10"));
    }

    /**
     * The update popup's download: the worker runs on the screen it started from, then the banner
     * shows each message the main thread gets, in order.
     */
    private static List<String> download(UpdateInfo2 info) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MainHandler.active = true;
        MainHandler.cancelled.set(false);
        // The looper is drained after setup so that work posted by the setup is not recorded as
        // download messages.
        MainHandler.reset(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // run() is called directly on the test thread; what it posts to the main looper is
        // replayed below.
        new TaskRunner(info, screen, 15).run();
        BannerView banner = (BannerView) MainHandler.banners.get(screen);
        List<String> shown = new ArrayList<>();
        // Runs queued tasks one at a time and records the banner after each, so intermediate
        // messages are caught; the 500 cap ends the loop if tasks keep arriving.
        for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (banner.currentView != null) shown.add(banner.currentView.getText().toString());
        }
        MainHandler.banners.remove(screen);
        // Whatever the outcome, no installer activity may start and no APK may remain in the
        // downloads folder.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bt_update.apk").exists());
        return shown;
    }

    private static boolean signerRefused() {
        // Refusal is told apart by this log line, since a refused download ends on the same
        // failure banner.
        return ShadowLog.getLogsForTag("UpdateChecker").stream().anyMatch(l -> l.msg.startsWith("Discarding APK whose package or signer"));
    }

    @Test
    public void offeredApkIsDownloadedAndRefusedByTheSignerCheck() {
        Context context = RuntimeEnvironment.getApplication();
        UpdateInfo2 info = check("1.8.11").info;
        // The stub serves the offered APK, so progress reaches 100 before the signer check
        // discards it and the banner ends on the failure message.
        List<String> shown = download(info);
        assertTrue(shown.toString(), shown.contains(context.getString(R.string.download_progress_source, info.downloadUrl, 100)));
        assertTrue(signerRefused());
        assertEquals(context.getString(R.string.download_failed), shown.get(shown.size() - 1));
    }

    @Test
    public void missingApkIsAFailedDownload() {
        Context context = RuntimeEnvironment.getApplication();
        // No APK is served for 1.9.1, so no progress appears, the signer check never runs and the
        // last banner is the failure.
        List<String> shown = download(new UpdateInfo2("1.9.1",
                "https://github.com/exampledev/BT/releases/download/v1.9.1/BT-v1.9.1-universal-api19-22.apk", ""));
        assertFalse(shown.toString(), shown.stream().anyMatch(m -> m.startsWith("Download progress")));
        assertFalse(signerRefused());
        assertEquals(context.getString(R.string.download_failed), shown.get(shown.size() - 1));
    }
}
