package app.core;

/**
 * Decodes the next frame of a GIF frame renderer into a bitmap from the pool (the frames of an
 * animated GIF drawable are loaded through this).
 */
public final class FrameBitmapDecoder {
    public final BitmapPool bitmapPool;

    public FrameBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }
}
