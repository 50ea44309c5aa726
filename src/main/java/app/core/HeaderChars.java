package app.core;

import java.io.Closeable;
import java.util.regex.Pattern;

/**
 * Shared constants and small helpers of the app's HTTP stack (headers, requests, TLS host checks).
 */
public final class HeaderChars {
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Read by the header validation before it reports a bad character; it is the same empty array
     * (reading it only makes sure this class is set up).
     */
    public static final byte[] tokenChars = EMPTY_BYTES;

    /** A host that is an IP literal (IPv6 with colons, or dotted digits) rather than a DNS name. */
    public static final Pattern ipPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private HeaderChars() {
    }

    /** An AssertionError with the given message and cause. */
    public static AssertionError assertionError(String message, Exception cause) {
        AssertionError error = new AssertionError(message);
        error.initCause(cause);
        return error;
    }

    /** Closes c, ignoring a null c and any non-fatal exception; a RuntimeException is rethrown. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
        }
    }
}
