package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * An image read from a stream: the stream is marked where the image starts, so each header query
 * and the decode begin there (reset goes back to it).
 */
public final class StreamImageReader implements ImageReader {
    public static final int MARK_READ_LIMIT = 5 * 1024 * 1024;

    public final InputStream stream;
    public final List parsers;
    public final ArrayPool arrayPool;

    public StreamImageReader(InputStream stream, List parsers, ArrayPool arrayPool) {
        this.stream = stream;
        this.parsers = parsers;
        this.arrayPool = arrayPool;
        stream.mark(MARK_READ_LIMIT);
    }

    @Override
    public final Bitmap decodeBitmap(BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(this.stream, null, options);
    }

    @Override
    public final ImageHeaderParser$ImageType getImageType() throws IOException {
        return ActionDispatcher.getImageType(this.parsers, this.stream, this.arrayPool);
    }

    /** The header parsers read no orientation: -1, unknown. */
    @Override
    public final int getOrientation() {
        return -1;
    }

    /** The header parsers cannot tell, so any image may have alpha. */
    @Override
    public final boolean hasAlpha() {
        return true;
    }

    @Override
    public final void reset() {
        try {
            this.stream.reset();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot go back to the start of the image", e);
        }
    }
}
