/*
 * Indexes X.509 certificates by subject name and finds an issuer for a given certificate. The
 * constructor groups the supplied certificates by subject principal. resolveRoot then looks up the
 * group whose subject equals the input's issuer and returns the first member whose public key
 * verifies the input's signature.
 */
package app.core;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements CertificateRootResolver {
    /**
     * Maps each subject X500Principal to a LinkedHashSet of certificates with that subject, so
     * lookup order is insertion order. An equal certificate passed twice is kept once.
     */
    public final LinkedHashMap certificatesByPrincipal = new LinkedHashMap();

    public CertificateIndex(X509Certificate... certificates) {
        for (X509Certificate certificate : certificates) {
            X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
            Set set = (Set) this.certificatesByPrincipal.get(subjectX500Principal);
            if (set == null) {
                // Capacity 1 because most subjects are expected to have a single certificate; the
                // set still grows if more share the subject.
                set = new LinkedHashSet(1);
                this.certificatesByPrincipal.put(subjectX500Principal, set);
            }
            set.add(certificate);
        }
    }

    @Override
    public final X509Certificate resolveRoot(X509Certificate cert) {
        // Candidates come only from certificates whose subject equals this certificate's issuer;
        // an unknown issuer yields null without trying any keys.
        Set<X509Certificate> set = (Set) this.certificatesByPrincipal.get(cert.getIssuerX500Principal());
        if (set != null) {
            for (X509Certificate cer : set) {
                PublicKey publicKey = cer.getPublicKey();
                try {
                    // Any exception from verify, whether a bad signature, a wrong key type or a
                    // provider error, skips to the next candidate. Null is returned only when
                    // every candidate fails.
                    cert.verify(publicKey);
                    return cer;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two indexes are equal when their principal-to-set maps hold equal contents, which
        // matches hashCode below.
        return obj == this || ((obj instanceof CertificateIndex) && ((CertificateIndex) obj).certificatesByPrincipal.equals(this.certificatesByPrincipal));
    }

    @Override
    public final int hashCode() {
        return this.certificatesByPrincipal.hashCode();
    }
}
