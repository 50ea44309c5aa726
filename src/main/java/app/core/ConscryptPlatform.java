/*
 * Provides a TLS platform backed by the Conscrypt provider, created only when that library is
 * present and reports itself available. Each socket hook first checks that the socket or factory
 * belongs to Conscrypt; if not, it leaves it alone or returns null. New SSL contexts try TLSv1.3
 * first and fall back to plain TLS.
 */
package app.core;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.conscrypt.Conscrypt;

public final class ConscryptPlatform extends TlsPlatform {
    public static ConscryptPlatform create() {
        try {
            // Looking the class up by name first turns a missing library into a caught
            // ClassNotFoundException and a null result.
            Class.forName("org.conscrypt.Conscrypt");
            if (Conscrypt.isAvailable()) {
                return new ConscryptPlatform();
            }
        } catch (ClassNotFoundException unused) {
        }
        return null;
    }

    public static Provider newProvider() {
        return Conscrypt.newProviderBuilder().provideTrustManager().build();
    }

    @Override
    public final void configureSocketFactory(SSLSocketFactory sslSocketFactory) {
        if (Conscrypt.isConscrypt(sslSocketFactory)) {
            Conscrypt.setUseEngineSocket(sslSocketFactory, true);
        }
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Session tickets and the SNI hostname are set only when a hostname is given, while
            // the ALPN protocol list is set in every case.
            if (hostname != null) {
                Conscrypt.setUseSessionTickets(sslSocket, true);
                Conscrypt.setHostname(sslSocket, hostname);
            }
            Conscrypt.setApplicationProtocols(sslSocket, TlsPlatform.protocolNames(protocols).toArray(new String[0]));
        }
    }

    @Override
    public final SSLContext newSslContext() {
        try {
            return SSLContext.getInstance("TLSv1.3", newProvider());
        } catch (NoSuchAlgorithmException e) {
            // Each attempt builds a new provider, and if both attempts fail the first exception
            // becomes the cause.
            try {
                return SSLContext.getInstance("TLS", newProvider());
            } catch (NoSuchAlgorithmException unused) {
                throw new IllegalStateException("No TLS provider", e);
            }
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        }
        return null;
    }
}
