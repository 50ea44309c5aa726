/*
 * Combines several X509TrustManagers into one. Server chains pass if any of them accepts, and
 * checkServerTrusted tries them in list order and stops at the first success. Client chains are
 * checked only by the manager that ListUtils.first returns. getAcceptedIssuers gathers the issuer
 * lists of all the managers.
 */
package app.core;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.X509TrustManager;

public final class CompositeTrustManager implements X509TrustManager {
    public final ArrayList trustManagers;

    public CompositeTrustManager(ArrayList trustManagers) {
        this.trustManagers = trustManagers;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        ((X509TrustManager) ListUtils.first(trustManagers)).checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        CertificateException lastError = null;
        for (Object o : trustManagers) {
            X509TrustManager tm = (X509TrustManager) o;
            try {
                tm.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                lastError = e;
            }
        }
        // With an empty list no error is recorded, so a new CertificateException is built;
        // sneakyThrow raises the checked exception even though this override declares none.
        throw sneakyThrow(lastError != null ? lastError
                : new CertificateException("no trust manager accepted the chain"));
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        ArrayList acceptedIssuers = new ArrayList();
        for (Object o : trustManagers) {
            X509Certificate[] issuers = ((X509TrustManager) o).getAcceptedIssuers();
            CollectionUtilsKt.addAllTo(ListUtils.asList(issuers), acceptedIssuers);
        }
        return (X509Certificate[]) acceptedIssuers.toArray(new X509Certificate[0]);
    }

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown as is;
        // the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
