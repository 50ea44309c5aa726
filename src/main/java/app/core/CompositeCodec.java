package app.core;

import java.util.ArrayList;

/**
 * Two image loader components of the same shape, told apart by kind: 1 decodes animated images
 * (API 28) after the header parsers say what they are; 5 encodes a BitmapDrawable to the disk
 * cache through the bitmap encoder.
 */
public final class CompositeCodec {
    public final Object first;
    public final Object second;
    public final int kind;

    /** Kind 1: the header parsers and the scratch array pool. */
    public CompositeCodec(ArrayList parsers, ArrayPool arrayPool, int kind) {
        this.first = parsers;
        this.second = arrayPool;
        this.kind = kind;
    }

    /** Kind 5: the bitmap pool and the bitmap encoder. */
    public CompositeCodec(BitmapPool bitmapPool, BitmapWriter encoder, int kind) {
        this.first = bitmapPool;
        this.second = encoder;
        this.kind = kind;
    }
}
