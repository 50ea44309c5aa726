/*
 * Adapts a reflectively obtained Method into the clean(hostname, chain) operation. The chain list
 * becomes an X509Certificate array and is passed, with the string "RSA" and the hostname, to
 * method on target; the List it returns is the result.
 */
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class ReflectiveCertificateCleaner extends Assertions {

    public final Object target;
    public final Method method;

    public ReflectiveCertificateCleaner(Object obj, Method method) {
        this.target = obj;
        this.method = method;
    }

    @Override
    public final List clean(String hostname, List chain) {
        try {
            X509Certificate[] x509CertificateArr = (X509Certificate[]) chain.toArray(new X509Certificate[chain.size()]);
            return (List) this.method.invoke(this.target, x509CertificateArr, "RSA", hostname);
        } catch (InvocationTargetException e) {
            SSLPeerUnverifiedException sSLPeerUnverifiedException = new SSLPeerUnverifiedException(e.getMessage());
            sSLPeerUnverifiedException.initCause(e);
            throw sneakyThrow(sSLPeerUnverifiedException);
        } catch (IllegalAccessException e2) {
            throw new AssertionError(e2);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Every instance equals every other, which matches the constant hashCode.
        return obj instanceof ReflectiveCertificateCleaner;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
