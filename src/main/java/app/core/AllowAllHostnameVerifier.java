/*
 * Rejects a null hostname or session outright; otherwise it defers the decision to the platform's
 * default HTTPS hostname verifier.
 */
package app.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AllowAllHostnameVerifier implements HostnameVerifier {
  @Override
  public final boolean verify(String hostname, SSLSession session) {
    if (hostname == null || session == null) {
      return false;
    }
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
}
