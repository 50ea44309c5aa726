package app.core;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The local DASH server. The player stores the manifest of the stream it resolved in mpdContent
 * and loads http://127.0.0.1:port/video.mpd; this server answers that request on loopback.
 * ensureStarted binds port 3322, or a free port when 3322 is taken, and runs the accept loop
 * (BackgroundTask3 kind 7) on the thread kept in handle. Each client is answered by serveClient.
 */
public final class LocalProxy {
    public static final LocalProxy INSTANCE = new LocalProxy();
    public static volatile boolean running;
    public static volatile ServerSocket serverSocket;
    public static volatile int port = 3322;
    public static volatile Thread handle;
    /** The manifest served at /video.mpd, or null when no stream is loaded. */
    public static volatile String mpdContent;

    public static synchronized void ensureStarted() {
        if (running && serverSocket != null) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(loopback, 3322));
        } catch (Exception e) {
            Log.w("LocalMpdServer", "port 3322 occupied, falling back to an ephemeral port", e);
            Closer.closeQuietly(socket);
            try {
                socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(loopback, 0));
            } catch (Exception e1) {
                Log.e("LocalMpdServer", "Server start error", e1);
                Closer.closeQuietly(socket);
                return;
            }
        }
        serverSocket = socket;
        port = socket.getLocalPort();
        running = true;
        Thread thread = new Thread(new BackgroundTask3(7), "LocalMpdServer");
        handle = thread;
        thread.start();
    }

    /**
     * Drops the manifest of the previous stream before a new one is stored, and makes sure the
     * server runs for the load that follows.
     */
    public static void reset() {
        mpdContent = null;
        ensureStarted();
    }

    /** Called when the player starts on the local manifest: the server must be serving it. */
    public final void markActive() {
        ensureStarted();
    }

    /** The player went to a stream it reads directly: the manifest of the earlier stream is dropped. */
    public final void release() {
        mpdContent = null;
    }

    /**
     * Answers one request: GET /video.mpd (any query) gets the manifest as application/dash+xml,
     * anything else, or no manifest, gets 404. The connection is closed afterwards.
     */
    public static void serveClient(Socket client) {
        try {
            client.setSoTimeout(10000);
            InputStream in = client.getInputStream();
            String requestLine = HttpServer.readLine(in);
            // The headers are read up to the blank line and ignored.
            while (HttpServer.readLine(in).length() > 0) {
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            String manifest = mpdContent;
            OutputStream out = client.getOutputStream();
            if (path.equals("/video.mpd") && manifest != null) {
                byte[] body = manifest.getBytes(TextCharsets.utf8);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/dash+xml\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(TextCharsets.utf8));
                out.write(body);
            } else {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(TextCharsets.utf8));
            }
            out.flush();
        } catch (Exception e) {
            Log.w("LocalMpdServer", "client error", e);
        } finally {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }
}
