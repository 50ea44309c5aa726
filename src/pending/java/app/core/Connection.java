package app.core;

import java.io.IOException;
import java.lang.ref.Reference;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * One socket to a route, pooled in a RouteDatabase and shared by the ConnectionFinders listed in
 * allocations (at most allocationLimit at a time). It carries one HTTP/1.1 exchange at a time and
 * is its own codec: state follows the exchange, and 5 (reading the response body) becomes 6
 * (closed) when the body source reports its end to exchangeListener.
 */
public final class Connection implements HttpCodec {
    public final RouteDatabase pool;
    public final Route route;
    public Socket rawSocket;
    public Socket socket;
    /** The TLS session, or null for a cleartext connection. */
    public SSLSession handshake;
    public final ArrayList<Reference<ConnectionFinder>> allocations = new ArrayList<>();
    public int allocationLimit = 1;
    public boolean noNewExchanges;
    public int successCount;
    public long idleAtNanos = Long.MAX_VALUE;
    public int state;
    /** The response body source of the running exchange. */
    public StreamSource5 source;
    public ConnectionFinder exchangeListener;

    public Connection(RouteDatabase pool, Route route) {
        this.pool = pool;
        this.route = route;
    }

    /**
     * Opens the socket to the route, through its proxy if it has one, and for HTTPS wraps it in
     * TLS, checks the server's certificate against the host and keeps the session as handshake.
     */
    public final void connect(int connectTimeout, int readTimeout, int writeTimeout, boolean connectionRetryEnabled, MediaHelper eventListener) throws IOException {
        if (this.socket != null) {
            throw new IllegalStateException("already connected");
        }
        Address address = this.route.address;
        Proxy proxy = this.route.proxy;
        Socket raw = proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.HTTP
                ? address.socketFactory.createSocket()
                : new Socket(proxy);
        this.rawSocket = raw;
        raw.setSoTimeout(readTimeout);
        try {
            raw.connect(this.route.socketAddress, connectTimeout);
        } catch (ConnectException e) {
            ConnectException failed = new ConnectException("Failed to connect to " + this.route.socketAddress);
            failed.initCause(e);
            throw failed;
        }
        if (address.sslSocketFactory == null) {
            this.socket = raw;
            return;
        }
        SSLSocket sslSocket = null;
        boolean success = false;
        try {
            sslSocket = (SSLSocket) address.sslSocketFactory.createSocket(raw, address.host, address.port, true);
            sslSocket.startHandshake();
            SSLSession session = sslSocket.getSession();
            if (address.hostnameVerifier != null && !address.hostnameVerifier.verify(address.host, session)) {
                throw new SSLPeerUnverifiedException("Hostname " + address.host + " not verified");
            }
            this.handshake = session;
            this.socket = sslSocket;
            success = true;
        } finally {
            if (!success) {
                Closer.closeQuietly(sslSocket != null ? sslSocket : raw);
            }
        }
    }

    /**
     * A closed or half-shut socket is unhealthy. The extensive check, asked for before a request
     * that is not a GET, also requires the socket to still be connected.
     */
    public final boolean isHealthy(boolean doExtensiveChecks) {
        Socket socket = this.socket;
        if (socket == null || socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) {
            return false;
        }
        return !doExtensiveChecks || socket.isConnected();
    }

    /**
     * Starts an exchange for finder on this connection, with the chain's read timeout on the
     * socket.
     */
    public final HttpCodec newCodec(HttpClientBuilder client, InterceptorChain chain, ConnectionFinder finder) throws IOException {
        this.socket.setSoTimeout(chain.readTimeout);
        this.exchangeListener = finder;
        this.state = 0;
        return this;
    }

    /**
     * True if a call to address may use this connection: it has room for another exchange, takes
     * new ones, and leads to the same address. route is the route the caller is trying, or null.
     */
    public final boolean matchesAddress(Address address, Route route) {
        if (this.allocations.size() >= this.allocationLimit || this.noNewExchanges) {
            return false;
        }
        if (!this.route.address.equals(address)) {
            return false;
        }
        return route == null || route.socketAddress.equals(this.route.socketAddress);
    }

    @Override
    public final String toString() {
        Address address = this.route.address;
        return "Connection{" + address.host + ":" + address.port + ", proxy=" + this.route.proxy
                + " hostAddress=" + this.route.socketAddress
                + " cipherSuite=" + (this.handshake != null ? this.handshake.getCipherSuite() : "none") + '}';
    }
}
