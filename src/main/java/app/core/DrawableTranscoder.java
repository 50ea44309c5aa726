package app.core;

/**
 * Transcodes a drawable to bytes: a bitmap drawable through bitmapTranscoder, an animated GIF
 * through gifTranscoder.
 */
public final class DrawableTranscoder {
    public final BitmapPool bitmapPool;
    public final BytesTranscoder bitmapTranscoder;
    public final MediaHelper2 gifTranscoder;
    public final int kind;

    public DrawableTranscoder(BitmapPool bitmapPool, BytesTranscoder bitmapTranscoder, MediaHelper2 gifTranscoder, int kind) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
        this.kind = kind;
    }
}
