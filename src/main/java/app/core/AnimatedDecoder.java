package app.core;

/**
 * Decodes an animated image (API 28 ImageDecoder) from a stream (kind 1) or a buffer (kind 0)
 * into an animated drawable, through codec.
 */
public final class AnimatedDecoder {
    public final CompositeCodec codec;
    public final int kind;

    public AnimatedDecoder(CompositeCodec codec, int kind) {
        this.codec = codec;
        this.kind = kind;
    }
}
