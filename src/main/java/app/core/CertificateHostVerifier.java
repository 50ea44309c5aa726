/*
 * Decides whether a TLS peer certificate covers a host name, serving as a HostnameVerifier. verify
 * hands the session's first peer certificate to verifyHostname, which reads subject alternative
 * names through getSubjectAltNamesOfType. Hosts matching ipPattern are checked against IP-type
 * entries, and all others against DNS-type entries with an optional leading wildcard. Only
 * alternative names are read; the subject's common name plays no part.
 */
package app.core;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class CertificateHostVerifier implements HostnameVerifier {
    public static final CertificateHostVerifier INSTANCE = new CertificateHostVerifier();

    // IP address (7) names followed by DNS (2) names
    public static ArrayList getAllSubjectAltNames(X509Certificate certificate) {
        List ipNames = getSubjectAltNamesOfType(certificate, 7);
        List dnsNames = getSubjectAltNamesOfType(certificate, 2);
        int size = ipNames.size();
        int total = dnsNames.size() + size;
        // Both lists are copied into a new one, so the result can be modified even when a lookup
        // returned the shared empty list.
        ArrayList all = new ArrayList(total);
        all.addAll(ipNames);
        all.addAll(dnsNames);
        return all;
    }

    /**
     * Entries that are null, shorter than two elements, of another type or with a null value are
     * skipped; a missing extension or a parse failure gives the immutable Collections.EMPTY_LIST.
     */
    public static List getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        ArrayList list = new ArrayList();
        try {
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.EMPTY_LIST;
            }
            for (List<?> name : subjectAltNames) {
                if (name != null && name.size() >= 2) {
                    Integer nameType = (Integer) name.get(0);
                    if (nameType != null && nameType.intValue() == type) {
                        String str = (String) name.get(1);
                        if (str != null) {
                            list.add(str);
                        }
                    }
                }
            }
            return list;
        } catch (CertificateParsingException e) {
            return Collections.EMPTY_LIST;
        }
    }

    public static boolean verifyHostname(String str, X509Certificate x509Certificate) {
        String lowerCase;
        // An IP host needs an identical IP-type entry, ignoring case, with no wildcard handling.
        if (HeaderChars.ipPattern.matcher(str).matches()) {
            List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, 7);
            int size = subjectAltNamesOfType.size();
            for (int i = 0; i < size; i++) {
                if (str.equalsIgnoreCase(subjectAltNamesOfType.get(i))) {
                    return true;
                }
            }
            return false;
        }
        String lowerCase3 = str.toLowerCase(Locale.US);
        List<String> dnsNames = getSubjectAltNamesOfType(x509Certificate, 2);
        for (String str2 : dnsNames) {
            boolean z = false;
            // Empty names, a leading dot or a trailing double dot on either side rule out a match;
            // both then get a trailing dot, so "example.com" equals "example.com.".
            if (lowerCase3 != null && lowerCase3.length() != 0 && !lowerCase3.startsWith(".") && !lowerCase3.endsWith("..") && str2 != null && str2.length() != 0 && !str2.startsWith(".") && !str2.endsWith("..")) {
                if (!lowerCase3.endsWith(".")) {
                    lowerCase3 = lowerCase3 + '.';
                }
                if (!str2.endsWith(".")) {
                    str2 = str2 + '.';
                }
                lowerCase = str2.toLowerCase(Locale.US);
                if (!lowerCase.contains("*")) {
                    z = lowerCase3.equals(lowerCase);
                } else if (lowerCase.startsWith("*.") && lowerCase.indexOf(42, 1) == -1 && lowerCase3.length() >= lowerCase.length() && !"*.".equals(lowerCase)) {
                    // A wildcard matches exactly one leftmost label
                    String substring = lowerCase.substring(1);
                    // Reached only for a pattern that starts with "*.", has no further '*' (char
                    // code 42), is not the bare "*." and is no longer than the host.
                    if (lowerCase3.endsWith(substring)) {
                        int length = lowerCase3.length() - substring.length();
                        // For "a.example.com." against ".example.com." the prefix length is 1 and
                        // no '.' (code 46) lies before it, so it matches; "b.a.example.com."
                        // leaves 3 with a dot at index 1, so it fails.
                        z = length <= 0 || lowerCase3.lastIndexOf(46, length - 1) == -1;
                    }
                }
            }
            if (z) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean verify(String host, SSLSession sslSession) {
        try {
            // Only the leaf certificate is checked; an SSLException such as an unverified peer
            // counts as a mismatch.
            return verifyHostname(host, (X509Certificate) sslSession.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
