package app.core;

import java.lang.ref.Reference;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool of open connections. Idle connections are kept for reuse up to liveCount of them, each
 * for at most the keep-alive duration; a cleanup task evicts the rest. Callers change the pool
 * while holding its monitor. routeDb records the routes that failed.
 */
public final class RouteDatabase {
    /** Runs the cleanup task on a daemon thread that ends once the pool is empty. */
    public static final Executor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "OkHttp ConnectionPool");
                thread.setDaemon(true);
                return thread;
            });

    public final int liveCount;
    public final long keepAliveDurationNs;
    public final ArrayDeque<Connection> connections = new ArrayDeque<>();
    public final CompatHelper routeDb = new CompatHelper(4);
    public boolean cleanupRunning;

    /** Waits between cleanups until cleanup reports that no connection is left. */
    public final Runnable cleanupRunnable = () -> {
        while (true) {
            long waitNanos = cleanup(System.nanoTime());
            if (waitNanos == -1L) {
                return;
            }
            if (waitNanos > 0L) {
                long waitMillis = waitNanos / 1000000L;
                waitNanos -= waitMillis * 1000000L;
                synchronized (RouteDatabase.this) {
                    try {
                        RouteDatabase.this.wait(waitMillis, (int) waitNanos);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    };

    /** Five idle connections, each kept for five minutes. */
    public RouteDatabase() {
        this(5, 5L, TimeUnit.MINUTES);
    }

    public RouteDatabase(int liveCount, long keepAliveDuration, TimeUnit timeUnit) {
        this.liveCount = liveCount;
        this.keepAliveDurationNs = timeUnit.toNanos(keepAliveDuration);
        if (keepAliveDuration <= 0L) {
            throw new IllegalArgumentException("keepAliveDuration <= 0: " + keepAliveDuration);
        }
    }

    /**
     * Evicts the connection idle the longest if it is past the keep-alive duration or idle
     * connections exceed liveCount. Returns the nanoseconds until the next cleanup is due, 0 to run
     * again at once, or -1 when no connection is left and the task ends.
     */
    public final long cleanup(long now) {
        int inUseCount = 0;
        int idleCount = 0;
        Connection longestIdle = null;
        long longestIdleNs = Long.MIN_VALUE;
        synchronized (this) {
            for (Iterator<Connection> it = connections.iterator(); it.hasNext(); ) {
                Connection connection = it.next();
                if (pruneAndGetAllocationCount(connection, now) > 0) {
                    inUseCount++;
                    continue;
                }
                idleCount++;
                long idleDurationNs = now - connection.idleAtNanos;
                if (idleDurationNs > longestIdleNs) {
                    longestIdleNs = idleDurationNs;
                    longestIdle = connection;
                }
            }
            if (longestIdleNs >= keepAliveDurationNs || idleCount > liveCount) {
                connections.remove(longestIdle);
            } else if (idleCount > 0) {
                return keepAliveDurationNs - longestIdleNs;
            } else if (inUseCount > 0) {
                return keepAliveDurationNs;
            } else {
                cleanupRunning = false;
                return -1L;
            }
        }
        Closer.closeQuietly(longestIdle.socket);
        return 0L;
    }

    /**
     * Drops references whose ConnectionFinder was collected without being released, and returns
     * how many remain. A connection left without any counts as idle since the keep-alive ago.
     */
    public final int pruneAndGetAllocationCount(Connection connection, long now) {
        ArrayList<Reference<ConnectionFinder>> references = connection.allocations;
        int i = 0;
        while (i < references.size()) {
            if (references.get(i).get() != null) {
                i++;
                continue;
            }
            // A leaked call: the connection cannot be trusted with new exchanges.
            references.remove(i);
            connection.noNewExchanges = true;
            if (references.isEmpty()) {
                connection.idleAtNanos = now - keepAliveDurationNs;
                return 0;
            }
        }
        return references.size();
    }

    /**
     * Finds a pooled connection for the address that has a socket and is not the current one. It
     * then moves the caller's single reference onto it and returns the socket released from the
     * old connection. Returns null if none matches.
     */
    public static Socket findReusableSocket(RouteDatabase routeDatabase, Address address, ConnectionFinder streamAllocation) {
        for (Connection connection : (ArrayDeque<Connection>) routeDatabase.connections) {
            if (connection.matchesAddress(address, null) && connection.socket != null && connection != streamAllocation.getConnection()) {
                // Requires no codec and exactly one reference on the current connection; otherwise
                // throws IllegalStateException.
                if (streamAllocation.codec != null || streamAllocation.connection.allocations.size() != 1) {
                    throw new IllegalStateException();
                }
                // The reference is taken before the release call, then attached to the reused
                // connection.
                Reference<ConnectionFinder> reference = (Reference) streamAllocation.connection.allocations.get(0);
                Socket socket = streamAllocation.releaseConnection(true, false, false);
                streamAllocation.connection = connection;
                connection.allocations.add(reference);
                return socket;
            }
        }
        return null;
    }

    /**
     * Attaches the first matching pooled connection. The caller must not already hold one, or
     * IllegalStateException is thrown. With no match, nothing changes.
     */
    public static void acquireConnection(RouteDatabase routeDatabase, Address address, ConnectionFinder streamAllocation, Route route) {
        for (Connection connection : (ArrayDeque<Connection>) routeDatabase.connections) {
            if (connection.matchesAddress(address, route)) {
                if (streamAllocation.connection != null) {
                    throw new IllegalStateException();
                }
                streamAllocation.connection = connection;
                streamAllocation.connectionAcquired = true;
                connection.allocations.add(new CallReference(streamAllocation, streamAllocation.callStackTrace));
                return;
            }
        }
    }
}
