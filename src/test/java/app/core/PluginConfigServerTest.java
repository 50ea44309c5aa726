/*
 * Starts the plug-in config HTTP server under Robolectric and talks to it over loopback in raw
 * HTTP/1.1 text. Port 3323 is held beforehand, so the server has to pick another port. The single
 * test registers two plug-ins in the process-wide ItemRegistry and then checks several calls in
 * turn: the index page, the plug-in list, a config save that takes effect on the live plug-in
 * object, and reading that config back. It also checks the 400 and 404 replies to bad input. Class
 * setup and teardown share the static blocker, and teardown stops the server through its static
 * running flag and socket.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The plug-in config server answered over this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginConfigServerTest {
    /**
     * Stays null when port 3323 could not be bound here; release and the port assertion then leave
     * it alone.
     */
    private static ServerSocket blocker;

    @BeforeClass
    public static void occupyDefaultPort() throws Exception {
        // Port 3323 taken: the server must fall back to another port (the "bad port" path).
        blocker = new ServerSocket();
        // Address reuse is turned off before bind, as ServerSocket requires for it to apply, so
        // the port is not shared with the server's own socket.
        blocker.setReuseAddress(false);
        try {
            blocker.bind(new InetSocketAddress(3323));
        } catch (Exception alreadyTaken) {
            blocker = null;
        }
    }

    @AfterClass
    public static void release() throws Exception {
        if (blocker != null) {
            blocker.close();
        }
        // Closing the server socket makes a blocked accept call throw SocketException.
        PluginConfigServer.running = false;
        if (PluginConfigServer.serverSocket != null) {
            PluginConfigServer.serverSocket.close();
        }
    }

    /**
     * Writes the request as given and reads until the server closes the connection (read returns
     * -1), so each call expects one response per connection. The 5 s timeout makes a stalled
     * server fail the test with SocketTimeoutException rather than hang it.
     */
    private static String call(String request) throws Exception {
        try (Socket s = new Socket("127.0.0.1", PluginConfigServer.port)) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }

    /**
     * Content-Length counts UTF-8 bytes, not chars; each of the Chinese keywords posted below
     * takes 3 bytes.
     */
    private static String post(String path, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return call("POST " + path + " HTTP/1.1\r\nHost: x\r\nContent-Type: application/json\r\nContent-Length: " + body.length + "\r\n\r\n" + json);
    }

    @Test
    public void servesPluginsAndAppliesChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server and the plug-ins reach the app through this static holder, so it is set
        // before anything starts.
        AppContextHolder.appContext = app;
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", 0);
        DanmakuBlockPlugin fresh = new DanmakuBlockPlugin();
        fresh.loadConfig(prefs);
        // addIfAbsent keeps an instance that was already registered, so the assertions use
        // whichever instance the registry returns, not fresh.
        ItemRegistry.instance.addIfAbsent(fresh);
        // The registry is process-wide: an earlier start (BTApp) may have registered the plug-in.
        DanmakuBlockPlugin danmaku = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
        ItemRegistry.instance.addIfAbsent(new RegionUnlockPlugin());
        RegionUnlockPlugin region = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");

        // running is true as soon as start2 returns, so the calls below do not wait.
        PluginConfigServer.start2(app);
        assertTrue(PluginConfigServer.running);
        // The fallback port is checked only when this test really held 3323.
        if (blocker != null) {
            assertNotEquals(3323, PluginConfigServer.port);
        }

        String page = call("GET / HTTP/1.1\r\nHost: x\r\n\r\n");
        assertTrue(page.startsWith("HTTP/1.1 200"));
        assertTrue(page.contains("/api/plugins"));

        String list = call("GET /api/plugins HTTP/1.1\r\n\r\n");
        // The body starts after the blank line that ends the headers; + 4 skips the "\r\n\r\n".
        JSONArray arr = new JSONArray(list.substring(list.indexOf("\r\n\r\n") + 4));
        assertTrue(arr.toString().contains("\"danmaku_block\""));

        String saved = post("/api/config", "{\"id\":\"danmaku_block\",\"config\":{\"partialKeywords\":[\"剧透\"],\"exactKeywords\":[],\"regexPatterns\":[]}}");
        assertTrue(saved.startsWith("HTTP/1.1 200"));
        // The saved partial keyword blocks "不要剧透" right after the 200 reply, on the same object
        // the registry hands out.
        assertTrue(danmaku.shouldBlock("不要剧透", ""));
        // Runs whatever the save posted to the main looper before the config is read back.
        ShadowLooper.idleMainLooper();

        String got = call("GET /api/config?id=danmaku_block HTTP/1.1\r\n\r\n");
        assertTrue(got.contains("剧透"));

        // Error paths: a bad rule (empty region URL), malformed JSON, a malformed request line,
        // an unknown plug-in.
        String badRule = post("/api/region/add", "{\"name\":\"HK\",\"baseUrl\":\"   \"}");
        assertTrue(badRule.startsWith("HTTP/1.1 400"));
        assertTrue(badRule.contains("invalid_url"));
        assertTrue(post("/api/config", "{oops").startsWith("HTTP/1.1 400"));
        assertTrue(call("NONSENSE\r\n\r\n").startsWith("HTTP/1.1 400"));
        assertTrue(call("GET /api/config?id=nope HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 404"));
        // None of the failed calls left a region in the config.
        assertEquals(0, region.config.regions.size());
    }
}
