package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update check against a local stand-in for the release host. */
@RunWith(RobolectricTestRunner.class)
public final class UpdateCheckTest {
    private HttpServer server;
    private String body;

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

    private CheckResult fetch(String installed) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/latest";
        return InstallerHelper.INSTANCE.fetchLatestRelease(url, installed, Collections.emptyMap(), false);
    }

    @Test
    public void newerReleaseWithApkIsOffered() {
        body = "{\"tag_name\":\"v1.9.0\",\"body\":\"notes\",\"assets\":[{\"name\":\"BT-v1.9.0-universal-api19-22.apk\","
                + "\"browser_download_url\":\"https://example.test/BT-1.9.0.apk\"}]}";
        CheckResult result = fetch("1.8.11");
        assertTrue(result.hasUpdate);
        assertEquals("1.9.0", result.info.version);
        assertEquals("https://example.test/BT-1.9.0.apk", result.info.downloadUrl);
        assertEquals("notes", result.info.changelog);
    }

    @Test
    public void sameVersionIsNoUpdate() {
        body = "{\"tag_name\":\"v1.8.11\",\"assets\":[]}";
        CheckResult result = fetch("1.8.11");
        assertNotNull(result);
        assertFalse(result.hasUpdate);
        assertNull(result.error);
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
