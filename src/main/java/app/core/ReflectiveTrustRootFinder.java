/*
 * Finds the trusted root certificate for a given certificate by reflectively calling a supplied
 * lookup method on an X509TrustManager and unwrapping the TrustAnchor it returns. Instances are
 * equal when both the trust manager and the method are equal.
 */
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Finds the trusted root of a certificate by reflectively calling the trust manager's TrustAnchor lookup method.
 */
public final class ReflectiveTrustRootFinder implements CertificateRootResolver {
    public final Method trustAnchorMethod;
    public final X509TrustManager trustManager;

    public ReflectiveTrustRootFinder(X509TrustManager trustManager, Method trustAnchorMethod) {
        this.trustAnchorMethod = trustAnchorMethod;
        this.trustManager = trustManager;
    }

    @Override
    public final X509Certificate resolveRoot(X509Certificate cert) {
        try {
            // The method is called with the certificate as its only argument, and its result is
            // cast to TrustAnchor.
            TrustAnchor trustAnchor = (TrustAnchor) trustAnchorMethod.invoke(trustManager, cert);

            // No anchor means no known trusted root, which is reported as null.
            if (trustAnchor == null) {
                return null;
            } else {
                return trustAnchor.getTrustedCert();
            }
        } catch (IllegalAccessException e) {
            // An inaccessible method throws the error built by HeaderChars.assertionError instead
            // of returning null.
            throw HeaderChars.assertionError("unable to get issues and signature", e);
        } catch (InvocationTargetException e) {
            // Assume it can't be verified.
            return null;
        }
    }

    @Override public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReflectiveTrustRootFinder)) {
            return false;
        }
        ReflectiveTrustRootFinder that = (ReflectiveTrustRootFinder) other;
        return this.trustManager.equals(that.trustManager)
                && this.trustAnchorMethod.equals(that.trustAnchorMethod);
    }

    @Override public final int hashCode() {
        int result = trustManager.hashCode();
        // Combines the hashes as the method hash times 31 plus the manager hash, using the same
        // two fields that equals compares.
        result = trustAnchorMethod.hashCode() * 31 + result;
        return result;
    }
}
