package app.core;

/**
 * Another name of the media core's {@link Util}: keyFor is its bundle field key, and the buffer
 * flag of a key frame (C.BUFFER_FLAG_KEY_FRAME) is read from here.
 */
public final class FingerprintRegistry extends Util {
    public static final int BUFFER_FLAG_KEY_FRAME = androidx.media3.common.C.BUFFER_FLAG_KEY_FRAME;

    private FingerprintRegistry() {
    }

    public static String keyFor(int i) {
        return intToKey(i);
    }
}
