/*
 * Resolves a given X.509 certificate to the root certificate that implementations choose for it.
 */
package app.core;

import java.security.cert.X509Certificate;

public interface CertificateRootResolver {
    X509Certificate resolveRoot(X509Certificate certificate);
}
