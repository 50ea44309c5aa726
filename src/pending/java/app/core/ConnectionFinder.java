/*
 * Manages one call's claim on a pooled Connection. It reuses the call's current connection, looks
 * one up in the RouteDatabase pool, or picks a route and opens a new one. The call's share is
 * tracked as a CallReference in connection.allocations. Every change to shared fields happens
 * under synchronized(pool), and the sockets this returns are closed with closeQuietly only after
 * the lock is released. Typical flow: findHealthyConnection, then exchangeDone when the exchange
 * ends, with trackFailure on IO errors and cancel to abandon the call.
 */
package app.core;

import java.io.IOException;
import java.lang.ref.Reference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.NoSuchElementException;

public final class ConnectionFinder {
    public final Object callStackTrace;
    public final HttpCall call;
    public Connection connection;
    /**
     * False from the moment a new Connection is created until its connect finishes. While false,
     * findConnection does not report the current connection as released.
     */
    public boolean connectionAcquired;
    public HttpCodec codec;
    public final MediaHelper eventListener;
    /**
     * Current route selection. Its size field is used as a cursor into storage: with 2 stored
     * routes and size 0, the next pick is index 0 and size becomes 1; once size reaches 2 the
     * selection is used up and routeSelector.next() is asked for another.
     */
    public ObjectPool2 routes;
    public Route route;
    /**
     * Counts resets with error code 5 against the current connection; trackFailure tolerates one
     * and treats the second as fatal for the route.
     */
    public int routeIndex;
    public final RouteSelector routeSelector;
    public final Address address;
    public boolean canceled;
    public boolean released;
    public final RouteDatabase pool;

    public ConnectionFinder(RouteDatabase routeDatabase, Address address, HttpCall httpCall, MediaHelper eventListener, Object callStackTrace) {
        this.pool = routeDatabase;
        this.address = address;
        this.call = httpCall;
        this.eventListener = eventListener;
        CompatHelper compatHelper = routeDatabase.routeDb;
        this.routeSelector = new RouteSelector(address, compatHelper, httpCall, eventListener);
        this.callStackTrace = callStackTrace;
    }

    public final synchronized Connection getConnection() {
        return this.connection;
    }

    // Returns the socket that the caller has to close, or null.
    public final Socket releaseConnection(boolean noNewExchanges, boolean released, boolean streamFinished) {
        // The caller must hold the pool monitor, because the notifyAll below throws
        // IllegalMonitorStateException otherwise. Every caller shown here calls it inside
        // synchronized(pool).
        if (streamFinished) {
            this.codec = null;
        }
        if (released) {
            this.released = true;
        }
        Connection connection = this.connection;
        if (connection != null) {
            if (noNewExchanges) {
                connection.noNewExchanges = true;
            }
            // Detaches only when no codec is active and either the finder was released or the
            // connection takes no new exchanges; otherwise the connection stays attached and null
            // is returned.
            if (this.codec == null && (this.released || connection.noNewExchanges)) {
                ArrayList allocations = connection.allocations;
                int size = allocations.size();
                for (int i = 0; i < size; i++) {
                    // Matches on the reference's target, so only this finder's own allocation is
                    // removed.
                    if (((Reference) allocations.get(i)).get() == this) {
                        allocations.remove(i);
                        Socket socket;
                        // Removing the last allocation makes the connection idle and records when
                        // that happened.
                        if (this.connection.allocations.isEmpty()) {
                            this.connection.idleAtNanos = System.nanoTime();
                            Connection idleConnection = this.connection;
                            RouteDatabase routeDatabase = this.pool;
                            // The connection leaves the pool when it takes no new exchanges or
                            // when liveCount is 0, and the caller must close its socket. Otherwise
                            // it stays pooled and waiters on the pool are woken.
                            if (idleConnection.noNewExchanges || routeDatabase.liveCount == 0) {
                                routeDatabase.connections.remove(idleConnection);
                                socket = this.connection.socket;
                            } else {
                                routeDatabase.notifyAll();
                                socket = null;
                            }
                        } else {
                            socket = null;
                        }
                        this.connection = null;
                        return socket;
                    }
                }
                // Reached when this finder is not among the connection's allocations.
                throw new IllegalStateException();
            }
        }
        return null;
    }

    /**
     * Works in three locked phases, with slow work between them. The first reuses or pool-looks-up
     * a connection. The second tries a fresh route selection against the pool or creates a new
     * Connection. The third registers the connected result in the pool. connect and
     * routeSelector.next run outside the lock, so cancellation is checked again on re-entry.
     */
    public final Connection findConnection(int connectTimeout, int readTimeout, int writeTimeout, boolean connectionRetryEnabled) throws IOException {
        Connection releasedConnection;
        Socket releasedSocket;
        Connection result;
        Route selectedRoute;
        boolean foundPooled;
        Socket socket = null;
        synchronized (this.pool) {
            if (this.released) {
                throw new IllegalStateException("released");
            }
            if (this.codec != null) {
                throw new IllegalStateException("codec != null");
            }
            if (this.canceled) {
                throw new IOException("Canceled");
            }
            releasedConnection = this.connection;
            // A connection marked noNewExchanges is released before anything else, so it is never
            // handed out again. Its socket is closed after the lock is dropped.
            releasedSocket = releasedConnection != null && releasedConnection.noNewExchanges ? releaseConnection(false, false, true) : null;
            result = this.connection;
            if (result != null) {
                releasedConnection = null;
            }
            // A connection that never finished connecting is not reported as released.
            if (!this.connectionAcquired) {
                releasedConnection = null;
            }
            if (result == null) {
                // A null route asks the pool for a connection that fits this address alone; on
                // success the pool sets this.connection.
                RouteDatabase.acquireConnection(this.pool, this.address, this, null);
                if (this.connection != null) {
                    result = this.connection;
                    foundPooled = true;
                    selectedRoute = null;
                } else {
                    selectedRoute = this.route;
                    foundPooled = false;
                }
            } else {
                selectedRoute = null;
                foundPooled = false;
            }
        }
        Closer.closeQuietly(releasedSocket);
        if (releasedConnection != null) {
            this.eventListener.getClass();
        }
        if (foundPooled) {
            this.eventListener.getClass();
        }
        // Either reused or pooled; the route is taken from the connection itself.
        if (result != null) {
            this.route = this.connection.route;
            return result;
        }
        boolean newRouteSelection;
        if (selectedRoute == null) {
            ObjectPool2 routes = this.routes;
            // A new selection is fetched only when no route is pending and the current one is
            // missing or used up.
            if (routes == null || routes.size >= ((ArrayList) routes.storage).size()) {
                this.routes = this.routeSelector.next();
                newRouteSelection = true;
            } else {
                newRouteSelection = false;
            }
        } else {
            newRouteSelection = false;
        }
        synchronized (this.pool) {
            if (this.canceled) {
                throw new IOException("Canceled");
            }
            // After a new selection, each of its routes is tried against the pool, since a pooled
            // connection may match a route that the address alone did not match.
            if (newRouteSelection) {
                ArrayList routeList = new ArrayList<>((ArrayList) this.routes.storage);
                int size = routeList.size();
                for (int i = 0; i < size; i++) {
                    Route candidate = (Route) routeList.get(i);
                    RouteDatabase.acquireConnection(this.pool, this.address, this, candidate);
                    Connection pooled = this.connection;
                    if (pooled != null) {
                        this.route = candidate;
                        result = pooled;
                        foundPooled = true;
                        break;
                    }
                }
            }
            if (!foundPooled) {
                if (selectedRoute == null) {
                    ObjectPool2 routes = this.routes;
                    if (routes.size >= ((ArrayList) routes.storage).size()) {
                        throw new NoSuchElementException();
                    }
                    // Takes the next route and advances the cursor. If the selection is used up,
                    // NoSuchElementException is thrown.
                    selectedRoute = (Route) ((ArrayList) routes.storage).get(routes.size++);
                }
                this.route = selectedRoute;
                this.routeIndex = 0;
                result = new Connection(this.pool, selectedRoute);
                // The new connection is registered before connecting, with connectionAcquired
                // false, so cancel and release can find it while connect runs.
                if (this.connection != null) {
                    throw new IllegalStateException();
                }
                this.connection = result;
                this.connectionAcquired = false;
                result.allocations.add(new CallReference(this, this.callStackTrace));
            }
        }
        if (foundPooled) {
            this.eventListener.getClass();
            return result;
        }
        // connect runs outside the lock and may throw IOException. In that case the connection
        // stays attached, unacquired and not in the pool.
        result.connect(connectTimeout, readTimeout, writeTimeout, connectionRetryEnabled, this.eventListener);
        this.pool.routeDb.removeListener(result.route);
        synchronized (this.pool) {
            this.connectionAcquired = true;
            RouteDatabase routeDatabase = this.pool;
            // The cleanup runnable is submitted at most once until cleanupRunning is cleared
            // elsewhere.
            if (!routeDatabase.cleanupRunning) {
                routeDatabase.cleanupRunning = true;
                RouteDatabase.executor.execute(routeDatabase.cleanupRunnable);
            }
            routeDatabase.connections.add(result);
            // For a connection with a handshake, findReusableSocket may switch this.connection to
            // another pooled connection and return a socket to close; result is re-read from
            // this.connection.
            if (result.handshake != null) {
                socket = RouteDatabase.findReusableSocket(this.pool, this.address, this);
                result = this.connection;
            }
        }
        Closer.closeQuietly(socket);
        this.eventListener.getClass();
        return result;
    }

    /**
     * Loops until a connection passes. Each failing connection is marked noNewExchanges, so the
     * next findConnection skips it. The loop ends only on a return or an exception from
     * findConnection.
     */
    public final Connection findHealthyConnection(int connectTimeout, int readTimeout, int writeTimeout, boolean connectionRetryEnabled, boolean doExtensiveHealthChecks) throws IOException {
        while (true) {
            Connection findConnection = findConnection(connectTimeout, readTimeout, writeTimeout, connectionRetryEnabled);
            synchronized (this.pool) {
                // A connection with no completed exchanges and no handshake is returned without a
                // health check; one with a handshake is still checked.
                if (findConnection.successCount == 0) {
                    boolean hasHandshake;
                    if (findConnection.handshake != null) {
                        hasHandshake = true;
                    } else {
                        hasHandshake = false;
                    }
                    if (!hasHandshake) {
                        return findConnection;
                    }
                }
            }
            if (findConnection.isHealthy(doExtensiveHealthChecks)) {
                return findConnection;
            }
            noNewExchanges();
        }
    }

    /**
     * Stops the current connection from taking new exchanges and releases this finder from it if
     * no codec is active, closing its socket if it left the pool.
     */
    public final void noNewExchanges() {
        Connection connection;
        Socket socket;
        synchronized (this.pool) {
            connection = this.connection;
            socket = releaseConnection(true, false, false);
            // A connection still attached after the release is not reported.
            if (this.connection != null) {
                connection = null;
            }
        }
        Closer.closeQuietly(socket);
        if (connection != null) {
            this.eventListener.getClass();
        }
    }

    /**
     * Marks the finder released. When that detaches the connection, the call is told its stream
     * was released without an error.
     */
    public final void cancel() {
        Connection connection;
        Socket socket;
        synchronized (this.pool) {
            connection = this.connection;
            socket = releaseConnection(false, true, false);
            if (this.connection != null) {
                connection = null;
            }
        }
        Closer.closeQuietly(socket);
        if (connection != null) {
            this.call.onStreamReleased(null);
            this.eventListener.getClass();
            this.eventListener.getClass();
        }
    }

    /**
     * Decides from the exception whether the connection may take more exchanges, then releases
     * with streamFinished true, which clears the codec. The route is cleared whenever the failure
     * should not be retried on it.
     */
    public final void trackFailure(IOException e) {
        Connection releasedConnection;
        Socket socket;
        synchronized (this.pool) {
            releasedConnection = null;
            boolean noNewExchanges;
            if (e instanceof StreamResetException) {
                int errorCode = ((StreamResetException) e).errorCode;
                // With code 5 the first reset keeps the route: routeIndex 0 becomes 1, and 1 <= 1.
                // The second reset gives 2, which clears the route and marks the connection. Code
                // 6 never marks it, and any other code always does.
                if (errorCode == 5) {
                    if (++this.routeIndex <= 1) {
                        noNewExchanges = false;
                    } else {
                        this.route = null;
                        noNewExchanges = true;
                    }
                } else if (errorCode == 6) {
                    noNewExchanges = false;
                } else {
                    this.route = null;
                    noNewExchanges = true;
                }
            } else {
                Connection connection = this.connection;
                // A missing connection, or one with a handshake that failed with anything but a
                // CacheIoException, is left open for further exchanges.
                if (connection == null || connection.handshake != null && !(e instanceof CacheIoException)) {
                    noNewExchanges = false;
                } else {
                    // Only a connection that never completed an exchange reports the failure to
                    // the route selector.
                    if (connection.successCount == 0) {
                        Route route = this.route;
                        if (route != null && e != null) {
                            this.routeSelector.connectFailed(route, e);
                        }
                        this.route = null;
                    }
                    noNewExchanges = true;
                }
            }
            Connection connection = this.connection;
            socket = releaseConnection(noNewExchanges, false, true);
            if (this.connection == null && this.connectionAcquired) {
                releasedConnection = connection;
            }
        }
        Closer.closeQuietly(socket);
        if (releasedConnection != null) {
            this.eventListener.getClass();
        }
    }

    /**
     * Ends the exchange that used httpCodec. Success (noNewExchanges false) increments
     * successCount. The call is notified with the error when there is one, or with null if the
     * finder was released, and otherwise not at all.
     */
    public final void exchangeDone(boolean noNewExchanges, HttpCodec httpCodec, IOException e) {
        this.eventListener.getClass();
        Connection connection;
        Socket socket;
        boolean released;
        synchronized (this.pool) {
            // Passing any codec other than the one held throws, which guards against finishing a
            // stale or foreign exchange.
            if (httpCodec != this.codec) {
                throw new IllegalStateException("expected " + this.codec + " but was " + httpCodec);
            }
            // this.connection must be non-null here on success, or the increment throws
            // NullPointerException.
            if (!noNewExchanges) {
                this.connection.successCount++;
            }
            connection = this.connection;
            socket = releaseConnection(noNewExchanges, false, true);
            if (this.connection != null) {
                connection = null;
            }
            released = this.released;
        }
        Closer.closeQuietly(socket);
        if (connection != null) {
            this.eventListener.getClass();
        }
        // An error takes priority: released is not checked, so the call is notified only once.
        if (e != null) {
            this.call.onStreamReleased(e);
            this.eventListener.getClass();
            return;
        }
        if (released) {
            this.call.onStreamReleased(null);
            this.eventListener.getClass();
        }
    }

    /**
     * Shows the connection while one is attached and the address otherwise.
     */
    @Override
    public final String toString() {
        Connection connection = getConnection();
        return connection != null ? connection.toString() : this.address.toString();
    }
}
