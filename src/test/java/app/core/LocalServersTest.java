package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The app's local servers answering on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalServersTest {

    /** Sends raw request bytes, half-closes, and returns everything the server wrote. */
    private static String exchange(int port, byte[] request) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(request);
            out.flush();
            socket.shutdownOutput();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, read);
            }
            return response.toString("UTF-8");
        }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void backupServerServesExportAndHandsUploadToMainThread() throws Exception {
        byte[] zip = {'P', 'K', 3, 4, 1, 2};
        AtomicReference<byte[]> imported = new AtomicReference<>();
        BackupServer server = new BackupServer(() -> zip, bytes -> {
            imported.set((byte[]) bytes);
            return null;
        });
        int port = server.start3(0);
        try {
            String export = exchange(port, "GET /export.zip HTTP/1.1\r\nHost: tv\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(export.startsWith("HTTP/1.1 200 OK\r\n"));
            assertTrue(export.contains("Content-Type: application/zip\r\n"));
            assertTrue(export.contains("Content-Disposition: attachment; filename=\"bt-backup.zip\"\r\n"));
            assertTrue(export.endsWith("\r\n\r\n" + new String(zip, StandardCharsets.UTF_8)));

            String upload = exchange(port, "POST /import-zip HTTP/1.1\r\nContent-Length: 3\r\n\r\nabc".getBytes(StandardCharsets.UTF_8));
            assertTrue(upload.endsWith("\r\n\r\nOK"));
            idleUntil(() -> imported.get() != null);
            assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), imported.get());

            assertTrue(exchange(port, "GET /missing HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8)).startsWith("HTTP/1.1 404 Not Found\r\n"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void truncatedUploadPassesOnTheBytesReceived() throws Exception {
        AtomicReference<byte[]> imported = new AtomicReference<>();
        BackupServer server = new BackupServer(() -> new byte[0], bytes -> {
            imported.set((byte[]) bytes);
            return null;
        });
        int port = server.start3(0);
        try {
            // Content-Length promises 10 bytes, the client sends 4 and closes its side.
            String upload = exchange(port, "POST /import-zip HTTP/1.1\r\nContent-Length: 10\r\n\r\nPK\u0003\u0004".getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(upload.endsWith("\r\n\r\nOK"));
            idleUntil(() -> imported.get() != null);
            assertEquals(4, imported.get().length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void stoppedServerFreesItsPort() throws Exception {
        BackupServer server = new BackupServer(() -> new byte[0], bytes -> null);
        int port = server.start3(0);
        server.stop();
        // A listener still open would hold the port: binding it again fails with "Address already in use".
        // (A connect to it could be taken by another process's listener or joined with itself.)
        try (ServerSocket again = new ServerSocket()) {
            again.setReuseAddress(true);
            again.bind(new InetSocketAddress(port));
        }
    }

    @Test
    public void wavServerStreamsHeaderThenQueuedPcm() throws Exception {
        WavStreamServer server = new WavStreamServer();
        URL url = new URL(server.start(48000, 1));
        assertEquals("/audio.wav", url.getPath());
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), url.getPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write("GET /audio.wav HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                head += (char) in.read();
            }
            assertTrue(head.startsWith("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\n"));
            byte[] wav = new byte[44];
            for (int off = 0; off < 44; ) {
                off += in.read(wav, off, 44 - off);
            }
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
            assertEquals(1, header.getShort(22));
            assertEquals(48000, header.getInt(24));
            assertEquals(96000, header.getInt(28));
            server.pcmQueue.offer(new byte[] {1, 2, 3, 4});
            byte[] pcm = new byte[4];
            for (int off = 0; off < 4; ) {
                off += in.read(pcm, off, 4 - off);
            }
            assertArrayEquals(new byte[] {1, 2, 3, 4}, pcm);
        } finally {
            server.running = false;
            server.serverSocket.close();
        }
    }

    @Test
    public void localProxyServesTheStoredManifest() throws Exception {
        LocalProxy.ensureStarted();
        LocalProxy.mpdContent = "<MPD type=\"static\"/>";
        String manifest = exchange(LocalProxy.port, "GET /video.mpd?t=1 HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(manifest.startsWith("HTTP/1.1 200 OK\r\nContent-Type: application/dash+xml\r\n"));
        assertTrue(manifest.endsWith("\r\n\r\n<MPD type=\"static\"/>"));
        assertTrue(exchange(LocalProxy.port, "GET /audio.m4s HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8)).startsWith("HTTP/1.1 404"));
        // After reset no manifest is served until the next one is stored.
        LocalProxy.reset();
        assertTrue(exchange(LocalProxy.port, "GET /video.mpd HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8)).startsWith("HTTP/1.1 404"));
    }

    @Test
    public void remoteInputServerServesTheWebDavFormAndFillsTheDialog() throws Exception {
        AppContextHolder.screenWidthPx = 960;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.init(activity);
        AppPrefs.putStringPref("webdav_url", "http://old/dav");
        CacheDialog cache = new CacheDialog(activity, () -> null);
        cache.webdavBtn = cache.createButton(cache.webdavLabel(), new OfflineCacheAction2(cache, 2));
        // The cache panel's WebDAV button: the dialog opens and waits for the phone form.
        new OfflineCacheAction2(cache, 2).invoke();
        ScanTask task = ((ScanTask.WebDavForm) RemoteInputServer.latestRequest()).owner;
        try {
            String page = exchange(RemoteInputServer.port, "GET /input HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(page.startsWith("HTTP/1.1 200 OK\r\nContent-Type: text/html"));
            assertTrue(page, page.contains("<textarea id=\"webdav_url\" name=\"webdav_url\""));
            assertTrue(page, page.contains(">http://old/dav</textarea>"));
            assertTrue(page.contains("<input type=\"password\" id=\"webdav_pass\""));

            String body = "webdav_url=https%3A%2F%2Fnas%2Fdav&webdav_user=me";
            String posted = exchange(RemoteInputServer.port, ("POST /input/form HTTP/1.1\r\nContent-Length: " + body.length()
                    + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
            assertTrue(posted.endsWith("\r\n\r\nOK"));
            idleUntil(() -> task.userInput.getText().toString().equals("me"));
            assertEquals("https://nas/dav", task.urlInput.getText().toString());
            // A field the phone left out keeps what the dialog holds; unknown paths get 404.
            assertEquals("", task.passInput.getText().toString());
            assertTrue(exchange(RemoteInputServer.port, "GET /admin HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8)).startsWith("HTTP/1.1 404"));
        } finally {
            RemoteInputServer.unregister(task.request);
        }
    }

    @Test
    public void remoteInputServerHandsPostedTextToTheSideloadPanel() throws Exception {
        AppContextHolder.screenWidthPx = 960;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideloadPanel panel = new SideloadPanel(activity, activity, null);
        panel.urlView = new android.widget.TextView(activity);
        RemoteInputServer.register(panel);
        try {
            String page = exchange(RemoteInputServer.port, "GET /input HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(page.contains("<h2>" + RemoteInputServer.escapeHtml(panel.getDescription()) + "</h2><textarea id=\"msg\""));
            String body = "message=+https%3A%2F%2Fexample.org%2Fa.apk+";
            String posted = exchange(RemoteInputServer.port, ("POST /input HTTP/1.1\r\nContent-Length: " + body.length()
                    + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
            assertTrue(posted.endsWith("\r\n\r\nOK"));
            idleUntil(() -> panel.url.length() > 0);
            assertEquals("https://example.org/a.apk", panel.urlView.getText().toString());
            assertTrue(exchange(RemoteInputServer.port, "GET /input/text HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8))
                    .endsWith("\r\n\r\nhttps://example.org/a.apk"));
            // A post without the message field is refused.
            assertTrue(exchange(RemoteInputServer.port, "POST /input/send HTTP/1.1\r\nContent-Length: 3\r\n\r\nx=1".getBytes(StandardCharsets.UTF_8))
                    .startsWith("HTTP/1.1 400"));
        } finally {
            RemoteInputServer.unregister(panel);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundImageServerHandsTheUploadToTheAppAndReportsAnUnreadableImage() throws Exception {
        AppContextHolder.screenWidthPx = 960;
        Application app = RuntimeEnvironment.getApplication();
        // As the settings page's background-image row starts it.
        DownloadDetailPanel panel = new DownloadDetailPanel(Robolectric.buildActivity(NativeMainActivity.class).get(), app, null);
        BackgroundImageServer server = new BackgroundImageServer(new VisibilityCallback(1, panel));
        int port = server.start3(0);
        try {
            assertTrue(exchange(port, "GET / HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8)).contains("x.open('POST','/upload',true)"));
            String upload = exchange(port, "POST /upload HTTP/1.1\r\nContent-Length: 4\r\n\r\nnope".getBytes(StandardCharsets.UTF_8));
            assertTrue(upload.endsWith("\r\n\r\nOK"));
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.bg_image_qr_save_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void playerDanmakuPageTakesAMessageSentInTwoParts() throws Exception {
        // As the player's danmaku QR server (PlayerTask3 18) hands each phone's request on.
        NativePlayerActivity player = Robolectric.buildActivity(NativePlayerActivity.class).get();
        player.inputField = new EditText(RuntimeEnvironment.getApplication());
        String body = "message=hello%20from%20the%20phone";
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket phone = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            new Thread(new WorkerTask(server.accept(), player, 20)).start();
            phone.setSoTimeout(5000);
            OutputStream out = phone.getOutputStream();
            out.write(("POST /danmaku?t=" + player.danmakuQrToken + " HTTP/1.1\r\nContent-Length: " + body.length() + "\r\n\r\n" + body.substring(0, 13)).getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The rest of the body comes in a later segment.
            Thread.sleep(300);
            out.write(body.substring(13).getBytes(StandardCharsets.UTF_8));
            out.flush();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            InputStream in = phone.getInputStream();
            for (int read; (read = in.read()) != -1; ) {
                response.write(read);
            }
            assertTrue(response.toString("UTF-8").endsWith("\r\n\r\nOK"));
        }
        idleUntil(() -> player.inputField.length() > 0);
        assertEquals("hello from the phone", player.inputField.getText().toString());
    }
}
