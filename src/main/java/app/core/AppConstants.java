package app.core;

/**
 * Another name of the media core's {@link Util} (androidx.media3.common.util.Util), with the
 * names its callers read under this one.
 */
public final class AppConstants extends Util {
    public static final int value = SDK_INT;
    public static final int DEFAULT_VALUE = SDK_INT;
    public static final int INT_VALUE = SDK_INT;
    public static final byte[] PAYLOAD = EMPTY_BYTE_ARRAY;

    private AppConstants() {
    }

    /** A language code in its normalized form (media3 Util.normalizeLanguageCode); null stays null. */
    public static String normalize(String language) {
        return androidx.media3.common.util.Util.normalizeLanguageCode(language);
    }

    /** The error code carried in a MediaCodec diagnostics string, or 0 (media3 Util). */
    public static int errorCodeFromDiagnosticInfo(String diagnosticsInfo) {
        return androidx.media3.common.util.Util.getErrorCodeFromPlatformDiagnosticsInfo(diagnosticsInfo);
    }

    /** Milliseconds to microseconds (media3 Util.msToUs). */
    public static long toMediaTimeUs(long timeMs) {
        return msToUs(timeMs);
    }
}
