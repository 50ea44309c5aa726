package app.core;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS features of the running platform. This base uses the JDK's own provider and sets no
 * extensions; ConscryptPlatform overrides it when Conscrypt is available.
 */
public abstract class TlsPlatform {
    /**
     * The ALPN names of protocols. HTTP/1.0 has no ALPN name and is left out.
     */
    public static List<String> protocolNames(List protocols) {
        ArrayList<String> names = new ArrayList<>(protocols.size());
        for (int i = 0, size = protocols.size(); i < size; i++) {
            String name = protocols.get(i).toString();
            if (!name.equals("http/1.0")) {
                names.add(name);
            }
        }
        return names;
    }

    public void configureSocketFactory(SSLSocketFactory sslSocketFactory) {
    }

    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
    }

    public String getSelectedProtocol(SSLSocket sslSocket) {
        return null;
    }

    public SSLContext newSslContext() {
        try {
            return SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS provider", e);
        }
    }
}
