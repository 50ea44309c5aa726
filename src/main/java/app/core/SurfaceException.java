/*
 * Decoder failure exception built from an IllegalStateException and the failing decoder's
 * MediaCodecInfo, both passed to DecoderFailedException. The surface argument may be null.
 */
package app.core;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import android.view.Surface;

public final class SurfaceException extends DecoderFailedException {

    public SurfaceException(IllegalStateException e, MediaCodecInfo decoderInfo, Surface surface) {
        super(e, decoderInfo);
        System.identityHashCode(surface);
        if (surface != null) {
            surface.isValid();
        }
    }
}
