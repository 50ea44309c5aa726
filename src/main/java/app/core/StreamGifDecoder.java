/*
 * Decodes GIFs that arrive as an InputStream. It reads the whole stream into memory and hands the
 * bytes, wrapped in a ByteBuffer, to the GifByteBufferDecoder with the same size and options.
 * handles decides beforehand whether a stream applies: only when animation is not disabled in the
 * options and the header parsers report GIF.
 */
package app.core;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class StreamGifDecoder implements SourceDecoder {
    private static final String TAG = "StreamGifDecoder";
    public final ArrayPool byteArrayPool;
    public final GifByteBufferDecoder gifDecoder;
    public final ArrayList parsers;

    public StreamGifDecoder(ArrayList arrayList, GifByteBufferDecoder gifByteBufferDecoder, ArrayPool arrayPool) {
        this.parsers = arrayList;
        this.gifDecoder = gifByteBufferDecoder;
        this.byteArrayPool = arrayPool;
    }

    @Override
    public final Resource decode(Object obj, int i, int i2, Options options) {
        InputStream inputStream = (InputStream) obj;
        // The stream is copied in 16384-byte chunks into a buffer that grows as needed, so the
        // whole file is held in memory.
        int i3 = 16384;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(i3);
        byte[] bArr = null;
        try {
            byte[] bArr2 = new byte[i3];
            while (true) {
                int read = inputStream.read(bArr2);
                if (read != -1) {
                    byteArrayOutputStream.write(bArr2, 0, read);
                } else {
                    byteArrayOutputStream.flush();
                    // bArr is set only at end of stream, so a read failure partway leaves it null
                    // and any partial data is dropped.
                    bArr = byteArrayOutputStream.toByteArray();
                    break;
                }
            }
        } catch (IOException e) {
            // Priority 5 is Log.WARN; the warning is written only when that level is enabled for
            // the tag.
            if (Log.isLoggable(TAG, 5)) {
                Log.w(TAG, "Error reading data from stream", e);
            }
        }
        if (bArr == null) {
            // A read failure yields null instead of an exception.
            return null;
        }
        return this.gifDecoder.decode(ByteBuffer.wrap(bArr), i, i2, options);
    }

    @Override
    public final boolean handles(Object obj, Options options) throws IOException {
        InputStream inputStream = (InputStream) obj;
        // The option is checked first, so the header is read only when animation is allowed.
        return !(Boolean) options.get(FormatKeys.disableAnimation)
                && ActionDispatcher.getImageType(this.parsers, inputStream, this.byteArrayPool) == ImageHeaderParser$ImageType.GIF;
    }
}
