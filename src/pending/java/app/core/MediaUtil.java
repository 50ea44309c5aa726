package app.core;

import androidx.media3.common.MimeTypes;

/**
 * The media core's {@link Util} together with the MIME type helpers (androidx.media3.common
 * MimeTypes), under the names the copies call them by.
 */
public final class MediaUtil extends Util {

    private MediaUtil() {
    }

    public static String keyForField(int i) {
        return intToKey(i);
    }

    /** Ceiling of numerator / denominator. */
    public static int ceilDivide(int numerator, int denominator) {
        return androidx.media3.common.util.Util.ceilDivide(numerator, denominator);
    }

    /** The index of the last element at or below value (inclusive) or below it; 0 when none is. */
    public static int binarySearchFloor(long[] array, long value, boolean inclusive) {
        return binarySearchFloor(array, value, inclusive, true);
    }

    /** A MIME type in its canonical form (aliases such as audio/x-flac mapped to one name). */
    public static String normalizeMimeType(String mimeType) {
        return MimeTypes.normalizeMimeType(mimeType);
    }

    public static String normalizeMime(String mimeType) {
        return normalizeMimeType(mimeType);
    }

    public static String normalize(String mimeType) {
        return normalizeMimeType(mimeType);
    }

    public static String toMimeType(String mimeType) {
        return normalizeMimeType(mimeType);
    }

    public static String getMimeType(String mimeType) {
        return normalizeMimeType(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        return MimeTypes.isVideo(mimeType);
    }
}
