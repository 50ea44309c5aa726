/*
 * Base class for a small HTTP/1.1 server. start3 binds a listening socket and hands it to a
 * WorkerTask running on a new thread named threadName, and subclasses answer each request in
 * handleRequest. readLine and writeResponse are the stream helpers: one reads request lines, the
 * other writes a complete response that closes the connection. stop clears the running flag and
 * closes the socket, and start3 calls stop first, so a restart closes any earlier socket before
 * binding again. Checked I/O exceptions are rethrown unchecked through sneakyThrow.
 */
package app.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public abstract class HttpServer {
    public final String threadName;
    public final int port;
    public ServerSocket serverSocket;
    /**
     * Marked volatile so that a change made by stop on one thread is seen by other threads that
     * read it.
     */
    public volatile boolean running;
    /**
     * The port actually bound; it differs from the requested tryPort when start3 had to fall back.
     */
    public int localPort;

    public HttpServer(String threadName, int port) {
        this.threadName = threadName;
        this.port = port;
    }

    public abstract Response handleRequest(String method, String path, byte[] body);

    // Reads one CRLF-terminated line; the line ending is not part of the result
    public static String readLine(InputStream in) {
        try {
            StringBuilder sb = new StringBuilder();
            int prev = -1;
            int c;
            // Each byte is cast straight to one char, Latin-1 style. A lone CR or LF stays in the
            // text. At end of stream, whatever was read is returned, which is empty if nothing was
            // read.
            while ((c = in.read()) >= 0) {
                if (prev == '\r' && c == '\n') {
                    // Removes the CR that was appended on the previous pass.
                    sb.deleteCharAt(sb.length() - 1);
                    break;
                }
                sb.append((char) c);
                prev = c;
            }
            return sb.toString();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static void writeResponse(OutputStream out, Response res) {
        try {
            PrintWriter w = new PrintWriter(new OutputStreamWriter(out, TextCharsets.utf8));
            // extraHeaders is inserted as-is, so each header in it must already end with CRLF.
            // Content-Length counts body bytes, not characters.
            w.print("HTTP/1.1 " + res.status + "\r\n" +
                "Content-Type: " + res.contentType + "\r\n" +
                "Content-Length: " + res.body.length + "\r\n" +
                res.extraHeaders +
                "Connection: close\r\n\r\n");
            // The header text must be flushed out of the writer before raw body bytes go to the
            // same stream, or the body could land ahead of buffered header text.
            w.flush();
            if (res.body.length > 0) {
                out.write(res.body);
                out.flush();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final int start3(int tryPort) {
        try {
            stop();
            running = true;
            ServerSocket ss;
            ServerSocket first = null;
            try {
                ServerSocket s = first = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(tryPort));
                ss = s;
            } catch (Exception e) {
                // Closes the half-made socket whose bind failed before opening the fallback
                // socket.
                if (first != null) first.close();
                // Requested port unavailable: let the system pick a free one
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(0));
                ss = s;
            }
            // Accept timeout of 600000 ms, which is ten minutes.
            ss.setSoTimeout(600000);
            serverSocket = ss;
            // Example: if tryPort 8080 is already taken, the socket binds port 0 instead and this
            // returns whatever port the system assigned.
            localPort = ss.getLocalPort();
            new Thread(new WorkerTask(this, ss, 3), threadName).start();
            return localPort;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void stop() {
        running = false;
        try {
            ServerSocket ss = serverSocket;
            if (ss != null) {
                // Closing makes any accept() blocked on this socket throw a SocketException;
                // errors from close are ignored.
                ss.close();
            }
        } catch (Exception ignored) {}
        serverSocket = null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns this cast into a no-op, so the original Throwable, checked or not,
        // propagates undeclared and unwrapped; the method never returns normally.
        throw (T) thrown;
    }
}
