package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update check as the app runs it, the stub server standing in for the release host; a local
 * server answers the malformed release info that the stub's data never holds.
 */
@RunWith(RobolectricTestRunner.class)
public final class UpdateCheckTest {
    private HttpServer server;
    private String body;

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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
        server.stop(0);
    }

    /** The check the about page and the periodic job run, with {@code installed} as the app's version. */
    private static CheckResult check(String installed) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = installed;
        // The helper binds this start's preferences, not those an earlier class left it.
        InstallerHelper.prefs = null;
        return InstallerHelper.checkForUpdate(context);
    }

    private CheckResult fetch(String installed) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/latest";
        return InstallerHelper.INSTANCE.fetchLatestRelease(url, installed, Collections.emptyMap(), false);
    }

    @Test
    public void newerReleaseIsOfferedAndRemembered() {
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
        CheckResult result = check("1.9.0");
        assertFalse(result.hasUpdate);
        assertNull(result.error);
        assertEquals("", InstallerHelper.INSTANCE.getLatestAvailableVersion());
    }

    @Test
    public void badReleaseInfoMakesTheEndpointUnusable() {
        body = "not json";
        assertNull(fetch("1.8.11"));
        body = "{\"tag_name\":\"release-x\"}";
        assertNull(fetch("1.8.11"));
    }

    @Test
    public void versionsCompareByEveryDigitRun() {
        assertEquals(0, InstallerHelper.INSTANCE.compareVersions("1.8", "1.8.0"));
        assertEquals(1, InstallerHelper.INSTANCE.compareVersions("v1.8.11-api19", "1.8.11"));
        assertEquals(-1, InstallerHelper.INSTANCE.compareVersions("1.8.9", "1.8.10"));
    }
}
