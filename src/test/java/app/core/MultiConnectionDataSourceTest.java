package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Parallel chunked downloads over mirror URLs on loopback: the chunks come back in order, a status
 * in noRetryCodes gives the mirror up, a truncated body or a refused connection is retried on
 * another mirror.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class MultiConnectionDataSourceTest {
    static final byte[] CONTENT = new byte[200_000];
    static {
        new Random(7).nextBytes(CONTENT);
    }

    private final List<com.sun.net.httpserver.HttpServer> servers = new ArrayList<>();
    private final List<Object> givenUp = Collections.synchronizedList(new ArrayList<>());
    /** When set, the good mirrors answer only once a failing mirror (another status, or truncating) has been asked. */
    private boolean answerAfterRefusal;
    private final CountDownLatch refusal = new CountDownLatch(1);

    /** A mirror answering ranges of CONTENT: status 206, or {@code status} alone, or half a body. */
    private String mirror(int status, boolean truncate, AtomicInteger requests) throws IOException {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v.m4s", (HttpExchange ex) -> {
            requests.incrementAndGet();
            if (status != 206 || truncate) {
                refusal.countDown();
            }
            if (status != 206) {
                ex.sendResponseHeaders(status, -1);
                ex.close();
                return;
            }
            try {
                if (answerAfterRefusal && !truncate) {
                    refusal.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]);
            int to = range.length > 1 ? Integer.parseInt(range[1]) : CONTENT.length - 1;
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + CONTENT.length);
            ex.sendResponseHeaders(206, to - from + 1);
            ex.getResponseBody().write(CONTENT, from, truncate ? (to - from + 1) / 2 : to - from + 1);
            ex.getResponseBody().flush();
            if (truncate) {
                // The server drops the connection when a handler throws: the body ends early.
                throw new IOException("truncated");
            }
            ex.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v.m4s";
    }

    private MultiConnectionDataSource source(List<String> mirrors, int maxFailures) {
        return new MultiConnectionDataSource(new DefaultHttpDataSource.Factory(),
                new ParallelConfig(2, 65536, false, maxFailures, false, true),
                url -> new SourceResult(mirrors.size(), mirrors), host -> new ThroughputEstimator(), new RateTracker(),
                () -> 10_000L, () -> null, (hostPort, code) -> givenUp.add(hostPort + " " + code), null,
                MultiConnectionDataSource.sharedExecutor);
    }

    private static byte[] readAll(MultiConnectionDataSource source, String uri) throws IOException {
        source.open(new DataSpec.Builder().setUri(Uri.parse(uri)).setLength(CONTENT.length).build());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[20_000];
            for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            source.close();
        }
    }

    @After
    public void stopServers() {
        for (com.sun.net.httpserver.HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Test
    public void downloadsChunksOverTwoMirrorsInOrder() throws Exception {
        AtomicInteger a = new AtomicInteger();
        AtomicInteger b = new AtomicInteger();
        List<String> mirrors = List.of(mirror(206, false, a), mirror(206, false, b));
        assertArrayEquals(CONTENT, readAll(source(mirrors, 2), mirrors.get(0)));
        // 200,000 bytes in 65,536-byte chunks, the short tail joined to the last: three ranges.
        assertEquals(3, a.get() + b.get());
        assertTrue(givenUp.isEmpty());
    }

    @Test
    public void mirrorWithNoRetryStatusIsGivenUpAndTheOtherServes() throws Exception {
        AtomicInteger gone = new AtomicInteger();
        AtomicInteger good = new AtomicInteger();
        // Otherwise a late first worker can find every chunk served and the 404 mirror never asked.
        answerAfterRefusal = true;
        List<String> mirrors = List.of(mirror(404, false, gone), mirror(206, false, good));
        assertArrayEquals(CONTENT, readAll(source(mirrors, 2), mirrors.get(0)));
        String hostPort = StreamUrls.getHostPort(mirrors.get(0));
        assertTrue(givenUp.toString(), givenUp.contains(hostPort + " 404"));
        // Given up for every chunk after its answers: never asked again for the later chunks.
        assertTrue(gone.get() <= 2);
        assertEquals(3, good.get());
    }

    @Test
    public void truncatedBodyAndRefusedConnectionAreRetriedElsewhere() throws Exception {
        int refusedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            refusedPort = closed.getLocalPort();
        }
        AtomicInteger cut = new AtomicInteger();
        // Otherwise the good mirror can serve every chunk before a worker reaches the cutting one.
        answerAfterRefusal = true;
        List<String> mirrors = List.of(mirror(206, true, cut), "http://127.0.0.1:" + refusedPort + "/v.m4s",
                mirror(206, false, new AtomicInteger()));
        assertArrayEquals(CONTENT, readAll(source(mirrors, 3), mirrors.get(0)));
        assertTrue(cut.get() > 0);
        // Ordinary failures are not the noRetryCodes path.
        assertTrue(givenUp.isEmpty());
    }

    @Test
    public void readFailsWhenEveryMirrorFails() throws Exception {
        List<String> forbidden = List.of(mirror(403, false, new AtomicInteger()));
        try {
            readAll(source(forbidden, 2), forbidden.get(0));
            fail("403 from the only mirror");
        } catch (HttpDataSource.InvalidResponseCodeException e) {
            assertEquals(403, e.responseCode);
        }
        List<String> truncating = List.of(mirror(206, true, new AtomicInteger()));
        try {
            readAll(source(truncating, 1), truncating.get(0));
            fail("a truncated body from the only mirror");
        } catch (IOException expected) {
        }
    }
}
