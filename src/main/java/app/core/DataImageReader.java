package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * An image read from a ByteBuffer or a ParcelFileDescriptor: each query and the decode start
 * from the beginning of the data (the buffer is read through a duplicate, the descriptor is
 * sought back to offset 0).
 */
public final class DataImageReader implements ImageReader {
    public final Object source;
    public final List parsers;
    public final ArrayPool arrayPool;

    public DataImageReader(Object source, List parsers, ArrayPool arrayPool) {
        this.source = source;
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    @Override
    public final Bitmap decodeBitmap(BitmapFactory.Options options) {
        if (this.source instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) this.source).duplicate();
            buffer.position(0);
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        reset();
        return BitmapFactory.decodeFileDescriptor(((ParcelFileDescriptor) this.source).getFileDescriptor(), null, options);
    }

    @Override
    public final ImageHeaderParser$ImageType getImageType() throws IOException {
        if (this.source instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) this.source).duplicate();
            buffer.position(0);
            return ActionDispatcher.getType(this.parsers, buffer);
        }
        reset();
        return ActionDispatcher.getImageType(this.parsers, new FileInputStream(((ParcelFileDescriptor) this.source).getFileDescriptor()), this.arrayPool);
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
        if (this.source instanceof ParcelFileDescriptor) {
            try {
                android.system.Os.lseek(((ParcelFileDescriptor) this.source).getFileDescriptor(), 0, android.system.OsConstants.SEEK_SET);
            } catch (android.system.ErrnoException e) {
                throw new IllegalStateException("Cannot go back to the start of the image", e);
            }
        }
    }
}
