package app.core;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Where and how to reach an origin server. Two requests can share a pooled connection only if
 * their addresses are equal. sslSocketFactory and hostnameVerifier are null for cleartext HTTP.
 */
public final class Address {
    public final String host;
    public final int port;
    public final SocketFactory socketFactory;
    public final SSLSocketFactory sslSocketFactory;
    public final HostnameVerifier hostnameVerifier;
    public final Proxy proxy;
    public final ProxySelector proxySelector;
    public final List protocols;

    public Address(String host, int port, SocketFactory socketFactory, SSLSocketFactory sslSocketFactory,
            HostnameVerifier hostnameVerifier, Proxy proxy, ProxySelector proxySelector, List protocols) {
        if (host == null) {
            throw new NullPointerException("host == null");
        }
        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException("unexpected port: " + port);
        }
        this.host = host;
        this.port = port;
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
        this.proxy = proxy;
        this.proxySelector = proxySelector;
        this.protocols = protocols;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Address)) {
            return false;
        }
        Address other = (Address) obj;
        return host.equals(other.host) && port == other.port
                && socketFactory.equals(other.socketFactory)
                && equal(sslSocketFactory, other.sslSocketFactory)
                && equal(hostnameVerifier, other.hostnameVerifier)
                && equal(proxy, other.proxy)
                && proxySelector.equals(other.proxySelector)
                && protocols.equals(other.protocols);
    }

    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + host.hashCode();
        result = 31 * result + port;
        result = 31 * result + socketFactory.hashCode();
        result = 31 * result + (sslSocketFactory != null ? sslSocketFactory.hashCode() : 0);
        result = 31 * result + (hostnameVerifier != null ? hostnameVerifier.hashCode() : 0);
        result = 31 * result + (proxy != null ? proxy.hashCode() : 0);
        result = 31 * result + proxySelector.hashCode();
        result = 31 * result + protocols.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // An explicit proxy is shown; otherwise the selector that picks one.
        return "Address{" + host + ":" + port
                + (proxy != null ? ", proxy=" + proxy : ", proxySelector=" + proxySelector) + "}";
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
