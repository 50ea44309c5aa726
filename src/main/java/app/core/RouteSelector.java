package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Chooses the routes (proxy + resolved socket address) ConnectionFinder connects an Address
 * through. Proxies come from the address (its fixed proxy, else its ProxySelector, else none);
 * each proxy's addresses are resolved when it is reached. Routes that failed before (kept in the
 * shared failed-route set, CompatHelper kind 4) are tried last.
 */
public final class RouteSelector {
    public final Address address;
    public final CompatHelper routeDatabase;
    public final Object call;
    public final MediaHelper eventListener;
    public final List<Proxy> proxies;
    public int nextProxyIndex;

    public RouteSelector(Address address, CompatHelper routeDatabase, Object call, MediaHelper eventListener) {
        this.address = address;
        this.routeDatabase = routeDatabase;
        this.call = call;
        this.eventListener = eventListener;
        this.proxies = selectProxies(address);
    }

    private static List<Proxy> selectProxies(Address address) {
        if (address.proxy != null) {
            return Collections.singletonList(address.proxy);
        }
        ProxySelector selector = address.proxySelector;
        List<Proxy> selected = selector != null ? selector.select(uri(address)) : null;
        if (selected == null || selected.isEmpty()) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        return new ArrayList<>(selected);
    }

    private static URI uri(Address address) {
        return URI.create((address.sslSocketFactory != null ? "https://" : "http://") + address.host + ":" + address.port);
    }

    public final boolean hasNext() {
        return this.nextProxyIndex < this.proxies.size();
    }

    /**
     * The routes of the next proxy that has any: routes that did not fail before first; when all of
     * them failed before, those. Throws NoSuchElementException when no proxy is left.
     */
    public final ObjectPool2 next() throws IOException {
        ArrayList<Route> routes = new ArrayList<>();
        ArrayList<Route> postponed = new ArrayList<>();
        while (hasNext()) {
            Proxy proxy = this.proxies.get(this.nextProxyIndex++);
            for (InetSocketAddress socketAddress : resolve(proxy)) {
                Route route = new Route(this.address, proxy, socketAddress);
                if (hasFailed(route)) {
                    postponed.add(route);
                } else {
                    routes.add(route);
                }
            }
            if (!routes.isEmpty()) {
                break;
            }
        }
        if (routes.isEmpty()) {
            routes.addAll(postponed);
        }
        if (routes.isEmpty()) {
            throw new NoSuchElementException();
        }
        return new ObjectPool2(routes, 0);
    }

    /** The socket addresses to try through proxy: the target host's for a direct or SOCKS proxy. */
    private List<InetSocketAddress> resolve(Proxy proxy) throws IOException {
        String host;
        int port;
        if (proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.SOCKS) {
            host = this.address.host;
            port = this.address.port;
        } else {
            SocketAddress proxyAddress = proxy.address();
            if (!(proxyAddress instanceof InetSocketAddress)) {
                throw new IllegalArgumentException("Proxy.address() is not an InetSocketAddress: " + proxyAddress);
            }
            InetSocketAddress inet = (InetSocketAddress) proxyAddress;
            host = inet.getHostString();
            port = inet.getPort();
        }
        if (port < 1 || port > 65535) {
            throw new java.net.SocketException("No route to " + host + ":" + port + "; port is out of range");
        }
        ArrayList<InetSocketAddress> result = new ArrayList<>();
        if (proxy.type() == Proxy.Type.SOCKS) {
            result.add(InetSocketAddress.createUnresolved(host, port));
            return result;
        }
        for (InetAddress inetAddress : InetAddress.getAllByName(host)) {
            result.add(new InetSocketAddress(inetAddress, port));
        }
        return result;
    }

    private boolean hasFailed(Route route) {
        synchronized (this.routeDatabase) {
            return ((LinkedHashSet) this.routeDatabase.delegate).contains(route);
        }
    }

    /** Remembers a route that failed to connect, and tells the proxy selector about a failed proxy. */
    public final void connectFailed(Route route, IOException failure) {
        if (route.proxy.type() != Proxy.Type.DIRECT && this.address.proxySelector != null) {
            this.address.proxySelector.connectFailed(uri(this.address), route.proxy.address(), failure);
        }
        synchronized (this.routeDatabase) {
            ((LinkedHashSet) this.routeDatabase.delegate).add(route);
        }
    }
}
