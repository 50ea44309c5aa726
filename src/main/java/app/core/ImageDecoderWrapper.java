package app.core;

import android.graphics.ImageDecoder;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes a bitmap with the platform ImageDecoder (API 28): type 0 from a ByteBuffer, any other
 * type from an InputStream (read into a buffer first).
 */
public final class ImageDecoderWrapper implements SourceDecoder {
    // 0 decodes ByteBuffer sources, any other value decodes InputStream sources.
    public final int type;
    public final BitmapSourceDecoder decoder;

    /**
     * Both branches create a new BitmapSourceDecoder, so type affects only how the source is built.
     */
    public ImageDecoderWrapper(int i) {
        this.type = i;
        switch (i) {
            case 1:
                this.decoder = new BitmapSourceDecoder();
                break;
            default:
                this.decoder = new BitmapSourceDecoder();
                break;
        }
    }

    /**
     * Accepts every source; the cast throws ClassCastException if obj does not match type.
     */
    @Override
    public final boolean handles(Object obj, Options ba) {
        switch (this.type) {
            case 0:
                ByteBuffer buffer = (ByteBuffer) obj;
                break;
            default:
                InputStream stream = (InputStream) obj;
                break;
        }
        return true;
    }

    /**
     * Type 0 wraps the ByteBuffer directly; other types read the stream into a buffer before the
     * source is created.
     */
    @Override
    public final Resource decode(Object obj, int i, int i2, Options ba) throws IOException {
        switch (this.type) {
            case 0:
                return this.decoder.decode(ImageDecoder.createSource((ByteBuffer) obj), i, i2, ba);
            default:
                return this.decoder.decode(ImageDecoder.createSource(ByteBuffer.wrap(Glide.readFully((InputStream) obj))), i, i2, ba);
        }
    }
}
