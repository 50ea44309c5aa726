/*
 * Wraps another SSLSocketFactory and hands out the sockets it creates after a host-name step on
 * each one. Every createSocket variant first calls the delegate and then passes the new socket to
 * applySni with the host name, or with null when only an InetAddress is known. The cipher suite
 * queries pass straight through to the delegate, and each delegate result is checked for null
 * before it is used.
 */
package app.core;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SniSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public SniSocketFactory(SSLSocketFactory sSLSocketFactory) {
        this.delegate = sSLSocketFactory;
    }

    /**
     * Non-SSL sockets are left untouched. For an SSLSocket, the server name is set only when host
     * is non-null, but enableModernProtocols runs in both cases.
     */
    public static void applySni(Socket socket, String host) {
        if (socket instanceof SSLSocket) {
            if (host != null) {
                SSLSocket sSLSocket = (SSLSocket) socket;
                try {
                    // From API 24 the name goes in through SSLParameters as a single SNIHostName.
                    // Older versions call setHostname by reflection on the socket's class.
                    if (Build.VERSION.SDK_INT >= 24) {
                        SSLParameters sSLParameters = sSLSocket.getSSLParameters();
                        sSLParameters.setServerNames(UtilsKt.singletonListOf(new SNIHostName(host)));
                        sSLSocket.setSSLParameters(sSLParameters);
                    } else {
                        // Any exception, such as a name SNIHostName rejects or a socket class
                        // without setHostname, leaves the socket without a server name, and the
                        // connection still proceeds.
                        sSLSocket.getClass().getMethod("setHostname", String.class).invoke(sSLSocket, host);
                    }
                } catch (Exception unused) {
                }
            }
            MediaHelper.enableModernProtocols((SSLSocket) socket);
        }
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket createSocket = this.delegate.createSocket(socket, host, port, autoClose);
        UtilsKt.checkNotNullExpressionValue("createSocket(...)", createSocket);
        applySni(createSocket, host);
        return createSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final String[] getDefaultCipherSuites() {
        String[] defaultCipherSuites = this.delegate.getDefaultCipherSuites();
        UtilsKt.checkNotNullExpressionValue("getDefaultCipherSuites(...)", defaultCipherSuites);
        return defaultCipherSuites;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final String[] getSupportedCipherSuites() {
        String[] supportedCipherSuites = this.delegate.getSupportedCipherSuites();
        UtilsKt.checkNotNullExpressionValue("getSupportedCipherSuites(...)", supportedCipherSuites);
        return supportedCipherSuites;
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(String host, int port) throws IOException {
        Socket createSocket = this.delegate.createSocket(host, port);
        UtilsKt.checkNotNullExpressionValue("createSocket(...)", createSocket);
        applySni(createSocket, host);
        return createSocket;
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(String host, int port, InetAddress inetAddress, int localPort) throws IOException {
        Socket createSocket = this.delegate.createSocket(host, port, inetAddress, localPort);
        UtilsKt.checkNotNullExpressionValue("createSocket(...)", createSocket);
        applySni(createSocket, host);
        return createSocket;
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(InetAddress inetAddress, int port) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, port);
        UtilsKt.checkNotNullExpressionValue("createSocket(...)", createSocket);
        // Only an address is given here, so no server name is set, but protocols are still
        // adjusted.
        applySni(createSocket, null);
        return createSocket;
    }

    @Override // javax.net.SocketFactory
    public final Socket createSocket(InetAddress inetAddress, int port, InetAddress inetAddress2, int localPort) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, port, inetAddress2, localPort);
        UtilsKt.checkNotNullExpressionValue("createSocket(...)", createSocket);
        applySni(createSocket, null);
        return createSocket;
    }
}
