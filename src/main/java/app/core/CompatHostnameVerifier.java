package app.core;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The host name check for connections made through the platform's TLS on old releases, whose
 * own verifier rejects some certificates: the default verifier is asked first, then the
 * certificate's DNS names are matched, a leading "*." covering exactly one label.
 */
public final class CompatHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String host, SSLSession session) {
        if (HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            return true;
        }
        try {
            Certificate[] chain = session.getPeerCertificates();
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
                return false;
            }
            Collection<List<?>> names = ((X509Certificate) chain[0]).getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            String target = host.toLowerCase(Locale.US);
            for (List<?> entry : names) {
                // Type 2 is a dNSName.
                if (entry.size() >= 2 && Integer.valueOf(2).equals(entry.get(0))
                        && matches(target, String.valueOf(entry.get(1)).toLowerCase(Locale.US))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** "*.example.com" covers "a.example.com" but not "example.com" or "a.b.example.com". */
    static boolean matches(String host, String pattern) {
        if (!pattern.startsWith("*.")) {
            return host.equals(pattern);
        }
        String suffix = pattern.substring(1);
        int dot = host.indexOf('.');
        return dot > 0 && host.substring(dot).equals(suffix);
    }
}
