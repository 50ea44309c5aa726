/*
 * Immutable holder for one media codec setup: the decoder's MediaCodecInfo, the MediaFormat to
 * configure it with, the source Format, the output Surface and the MediaCrypto.
 */
package app.core;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import androidx.media3.common.Format;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

public final class CodecConfig {
    public final MediaCodecInfo codec;
    public final MediaFormat format;
    public final Format sourceFormat;
    public final Surface surface;
    public final MediaCrypto crypto;

    /**
     * Stores each argument reference as given, without copying or checking.
     */
    public CodecConfig(MediaCodecInfo codec, MediaFormat format, Format sourceFormat, Surface surface, MediaCrypto crypto) {
        this.codec = codec;
        this.format = format;
        this.sourceFormat = sourceFormat;
        this.surface = surface;
        this.crypto = crypto;
    }
}
