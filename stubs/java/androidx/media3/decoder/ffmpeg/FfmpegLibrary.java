package androidx.media3.decoder.ffmpeg;

/**
 * Stand-in for media3's FFmpeg extension, which the Maven registry does not serve. It only loads
 * a native library from the path it is given, as the app's FfmpegLoader asks; no FFmpeg decoder is
 * built here, so a renderer ({@link b}) can't be made from it.
 */
public final class FfmpegLibrary {

    private FfmpegLibrary() {
    }

    /** Loads the native library at {@code path}; false when the host can't link it. */
    public static boolean d(String path) {
        try {
            System.load(path);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
