/*
 * PlatformSocketAdapter that sets the offered ALPN protocol names on an SSLSocket through its
 * SSLParameters and reads back the negotiated one.
 */
package app.core;

import android.net.ssl.SSLSockets;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketAdapter extends PlatformSocketAdapter {
    public AndroidSocketAdapter() {
        super(null, null, null, null);
    }

    @Override
    public final void setApplicationProtocols(SSLSocket socket, String hostname, List protocols) {
        try {
            try {
                // Session tickets are enabled only on sockets that Android's SSLSockets reports as
                // supported.
                if (SSLSockets.isSupportedSocket(socket)) {
                    PlatformCompat.enableSessionTickets(socket);
                }

                SSLParameters sslParams = socket.getSSLParameters();

                List applicationProtocols = ProtocolList.names(protocols);

                sslParams.setApplicationProtocols((String[]) applicationProtocols.toArray(new String[0]));

                socket.setSSLParameters(sslParams);
            } catch (IllegalArgumentException e2) {
                // The platform's IllegalArgumentException is wrapped as an IOException. The outer
                // catch then rethrows it unchecked, along with any other throwable.
                throw new IOException("Android internal error", e2);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getApplicationProtocol(SSLSocket socket) {
        String alpn = socket.getApplicationProtocol();
        // A null or empty value means no protocol was negotiated and is reported as null.
        return (alpn == null || alpn.isEmpty()) ? null : alpn;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
