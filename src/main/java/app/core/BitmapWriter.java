package app.core;

/**
 * Encodes a bitmap resource into the disk cache (as PNG or JPEG, using scratch arrays from the
 * pool).
 */
public final class BitmapWriter {
    public final ArrayPool arrayPool;

    public BitmapWriter(ArrayPool arrayPool) {
        this.arrayPool = arrayPool;
    }
}
