package app.core;

import android.graphics.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ImageDecoderWrapper implements zH {
    // 0 decodes ByteBuffer sources, any other value decodes InputStream sources.
    public final int type;
    public final w6 decoder;

    /**
     * Both branches create a new w6, so type affects only how the source is built.
     */
    public ImageDecoderWrapper(int i) {
        this.type = i;
        switch (i) {
            case 1:
                this.decoder = new w6();
                break;
            default:
                this.decoder = new w6();
                break;
        }
    }

    /**
     * Accepts every source; the cast throws ClassCastException if obj does not match type.
     */
    @Override
    public final boolean b(Object obj, BA ba) {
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
     * Type 0 wraps the ByteBuffer directly; other types pass the stream through e7.b before the
     * source is created.
     */
    @Override
    public final wH a(Object obj, int i, int i2, BA ba) throws IOException {
        switch (this.type) {
            case 0:
                return this.decoder.c(ImageDecoder.createSource((ByteBuffer) obj), i, i2, ba);
            default:
                return this.decoder.c(ImageDecoder.createSource(e7.b((InputStream) obj)), i, i2, ba);
        }
    }
}
