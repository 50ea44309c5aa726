/*
 * Holds HTTP client settings, with defaults filled in by the constructor. Only followSslRedirects
 * and the three timeouts can change later; the other fields are final, though the two interceptor
 * lists stay mutable and start empty. The proxy selector falls back to NoProxySelector when the
 * platform has none.
 */
package app.core;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;

public final class HttpClientBuilder {
    public boolean followSslRedirects;
    public int readTimeout;
    public int writeTimeout;
    public int connectTimeout;
    public final boolean followRedirects;
    public final MediaHelper authenticator;
    public final MediaHelper proxyAuthenticator;
    public final ProxySelector proxySelector;
    public final MediaHelper wwwAuthenticator;
    public final SubtitleCodecFactory eventListenerFactory;
    public final okhttp3.CookieJar cookieJar;
    public final boolean retryOnConnectionFailure;
    public final ArrayList interceptors;
    public final ArrayList networkInterceptors;
    public final CallDispatcher connectionPool;
    public final MediaHelper proxyAuthenticatorFallback;
    public final CertificateHostVerifier dns;
    public final SocketFactory socketFactory;
    public final RouteDatabase routeDatabase;
    public final List protocols;
    public final List connectionSpecs;
    
    public HttpClientBuilder() {
        // Callers fill these lists in place; final only fixes the list objects.
        interceptors = new ArrayList();
        networkInterceptors = new ArrayList();
        connectionPool = new CallDispatcher(4);
        // okhttp defaults (the real library is on the class path): HTTP/2 then HTTP/1.1, modern TLS or cleartext.
        protocols = java.util.Arrays.asList(okhttp3.Protocol.HTTP_2, okhttp3.Protocol.HTTP_1_1);
        connectionSpecs = java.util.Arrays.asList(okhttp3.ConnectionSpec.MODERN_TLS, okhttp3.ConnectionSpec.CLEARTEXT);
        eventListenerFactory = new SubtitleCodecFactory(23);
        ProxySelector selector = ProxySelector.getDefault();
        // ProxySelector.getDefault can return null when no system-wide selector is set.
        if (selector == null) {
            selector = new NoProxySelector();
        }
        proxySelector = selector;
        followSslRedirects = true;
        retryOnConnectionFailure = true;
        connectTimeout = 10000;
        readTimeout = 10000;
        writeTimeout = 10000;
        authenticator = MediaHelper.AUTH_DEFAULT;
        socketFactory = SocketFactory.getDefault();
        followRedirects = true;

        dns = CertificateHostVerifier.INSTANCE;
        cookieJar = okhttp3.CookieJar.NO_COOKIES;
        wwwAuthenticator = MediaHelper.AUTH_NONE;
        // proxyAuthenticator reuses the AUTH_NONE value just set on wwwAuthenticator, so the two
        // start equal, while authenticator uses AUTH_DEFAULT.
        proxyAuthenticator = wwwAuthenticator;
        routeDatabase = new RouteDatabase();
        proxyAuthenticatorFallback = MediaHelper.AUTH_FALLBACK;
    }
}
