package androidx.media3.decoder.ffmpeg;

import android.os.Handler;

/**
 * Stand-in for the FFmpeg extension's software video renderer (not served by the Maven registry).
 * There is no FFmpeg decoder on this host, so making one fails and the app's FfmpegLoader reports
 * it, as it does for a device without the library.
 */
public final class b {

    public b(Handler handler, Object listener) {
        throw new UnsupportedOperationException("FFmpeg video renderer is not available on this host");
    }
}
