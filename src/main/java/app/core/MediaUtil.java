package app.core;

import androidx.media3.common.MimeTypes;

/**
 * The media core's {@link Util} together with the MIME type helpers (androidx.media3.common
 * MimeTypes), under the names the copies call them by.
 */
public final class MediaUtil extends Util {

    /** MIME types registered by the app on top of the known ones (none are). */
    public static final java.util.ArrayList codecList = new java.util.ArrayList();

    private MediaUtil() {
    }

    /**
     * The object type of an RFC 6381 AAC codec string ("mp4a.40.2": object type indication 0x40
     * as left, audio object type 2 as top), or null when the string is not of that form.
     */
    public static LayoutSnapshot parseCodecProfile(String codec) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^mp4a\\.([a-zA-Z0-9]{2})(?:\\.([0-9]{1,2}))?$").matcher(codec);
        if (!matcher.matches()) {
            return null;
        }
        String audioObjectType = matcher.group(2);
        if (audioObjectType == null) {
            return null;
        }
        try {
            return new LayoutSnapshot(Integer.parseInt(matcher.group(1), 16), Integer.parseInt(audioObjectType));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String keyForField(int i) {
        return intToKey(i);
    }

    /** Ceiling of numerator / denominator. */
    public static int ceilDivide(int numerator, int denominator) {
        return androidx.media3.common.util.Util.ceilDivide(numerator, denominator);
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
