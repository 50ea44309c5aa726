/*
 * Implements the X509 certificate checks by delegating each call to the platform's default X509
 * trust manager, which is looked up again on every call. Lookup failures that are not already a
 * CertificateException are wrapped in one, so callers of the check methods only ever see
 * CertificateException. getAcceptedIssuers returns an empty array instead when the lookup fails.
 */
package app.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class DefaultTrustManager implements X509TrustManager {

  // Looks up the platform trust manager backed by the system's trusted certificate authorities.
  private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
    TrustManagerFactory factory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the system's default certificate store.
    factory.init((KeyStore) null);
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        return (X509TrustManager) manager;
      }
    }
    // Reached only when the factory returns no X509TrustManager; the check methods then report
    // this as a CertificateException.
    throw new KeyStoreException("No X509TrustManager available");
  }

  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    try {
      platformTrustManager().checkClientTrusted(chain, authType);
    } catch (CertificateException e) {
      throw e;
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
  }

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    try {
      platformTrustManager().checkServerTrusted(chain, authType);
    } catch (CertificateException e) {
      throw e;
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    try {
      return platformTrustManager().getAcceptedIssuers();
    } catch (GeneralSecurityException e) {
      return new X509Certificate[0];
    }
  }
}
