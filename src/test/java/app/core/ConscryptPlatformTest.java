/*
 * Checks over loopback what a client socket from ConscryptPlatform puts in its TLS hello. The
 * platform builds the SSLContext, configures its socket factory, and sets SNI and ALPN on one
 * socket. A bare ServerSocket then accepts the connection and reads the raw hello bytes without
 * ever answering. A final check shows that getSelectedProtocol gives null for a socket from the
 * JVM's default provider.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

/** The app's TLS platform over loopback: what a Conscrypt client socket sends in its hello. */
public final class ConscryptPlatformTest {

    @Test
    public void clientHelloCarriesHostnameAndAlpnProtocols() throws Exception {
        ConscryptPlatform platform = ConscryptPlatform.create();
        assertNotNull(platform);
        SSLContext context = platform.newSslContext();
        // Null arguments use the default key managers, trust managers and random source. That is
        // enough here because the handshake never gets past the client hello.
        context.init(null, null, null);
        SSLSocketFactory factory = context.getSocketFactory();
        platform.configureSocketFactory(factory);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 takes a free ephemeral port, and a backlog of 1 fits the single client.
        try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
            SSLSocket socket = (SSLSocket) factory.createSocket(loopback, server.getLocalPort());
            platform.configureTlsExtensions(socket, "api.example.test", Arrays.asList("http/1.0", "http/1.1"));
            // startHandshake blocks waiting for a server hello that never comes, so it runs on its
            // own thread while this thread reads what the client sent.
            Thread handshake = new Thread(() -> {
                try {
                    socket.startHandshake();
                } catch (Exception ignored) {
                    // The peer never answers; only the client hello matters here.
                }
            });
            handshake.start();
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                InputStream in = peer.getInputStream();
                byte[] hello = new byte[4096];
                int total = 0;
                String text = "";
                // Reads until the last ALPN name appears, the 4096-byte buffer is full, or the
                // stream ends. ISO-8859-1 maps each byte to one char, so ASCII names in the binary
                // record can be found with contains.
                while (total < hello.length && !text.contains("http/1.1")) {
                    int read = in.read(hello, total, hello.length - total);
                    if (read < 0) {
                        break;
                    }
                    total += read;
                    text = new String(hello, 0, total, StandardCharsets.ISO_8859_1);
                }
                assertTrue(text.contains("api.example.test"));
                assertTrue(text.contains("http/1.1"));
                // HTTP/1.0 has no ALPN name, so it is never offered.
                assertFalse(text.contains("http/1.0"));
            } finally {
                // Closing the client makes the blocked handshake throw, which ends the thread. The
                // join is capped at 5 seconds.
                socket.close();
                handshake.join(5000);
            }
            // Only Conscrypt sockets report a negotiated protocol.
            try (Socket plain = SSLContext.getDefault().getSocketFactory().createSocket()) {
                assertNull(platform.getSelectedProtocol((SSLSocket) plain));
            }
        }
    }
}
