/*
 * Puts three decoders behind one SourceDecoder, chosen by mode. Mode 0 wraps another
 * SourceDecoder's result in a BitmapResource tied to Resources. Mode 1 decodes a Uri to a Drawable
 * and converts it through a BitmapPool using the two size arguments. Any other mode reads an
 * InputStream through MarkStream, a pooled PooledInputStream and a MarkLimitedStream into a
 * BitmapDownsampler. handles() decides which inputs reach decode: mode 0 asks the delegate, mode 1
 * checks the scheme and other modes accept everything.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class ResourceDecoderWrapper implements SourceDecoder {
    public final int mode;
    public final Object context;
    public final Object delegate;

    /**
     * Takes the delegate first and the context second, the reverse of the other constructor. Per
     * the casts in decode, context must be a BitmapPool for mode 1 and an ArrayPool for stream
     * modes.
     */
    public ResourceDecoderWrapper(Object obj, Object obj2, int i) {
        this.mode = i;
        this.delegate = obj;
        this.context = obj2;
    }

    public ResourceDecoderWrapper(Resources resources, SourceDecoder decoder) {
        this.mode = 0;
        this.context = resources;
        this.delegate = decoder;
    }

    @Override
    public final Resource decode(Object obj, int i, int i2, Options options) throws IOException {
        switch (this.mode) {
            case 0: {
                Resource resource = ((SourceDecoder) this.delegate).decode(obj, i, i2, options);
                Resources resources = (Resources) this.context;
                // A null result from the delegate stays null instead of being wrapped.
                return resource == null ? null : new BitmapResource(resources, resource);
            }
            case 1: {
                Uri uri = (Uri) obj;
                Resource resource = ((UriDrawableDecoder) this.delegate).decode(uri, options);
                BitmapResource bitmapResource;
                if (resource == null) {
                    bitmapResource = null;
                } else {
                    Drawable drawable = (Drawable) resource.get();
                    bitmapResource = DrawableBitmaps.convert((BitmapPool) this.context, drawable, i, i2);
                }
                return bitmapResource;
            }
            default: {
                InputStream inputStream = (InputStream) obj;
                MarkStream bufferedStream;
                boolean ownsStream;
                // An incoming MarkStream is reused and not released here. Only a wrapper
                // created here is released here.
                if (inputStream instanceof MarkStream) {
                    bufferedStream = (MarkStream) inputStream;
                    ownsStream = false;
                } else {
                    bufferedStream = new MarkStream(inputStream, (ArrayPool) this.context);
                    ownsStream = true;
                }
                ArrayDeque pool = PooledInputStream.pool;
                PooledInputStream pooled;
                // The pool deque is shared by all instances, so polling it is synchronized; an
                // empty pool yields a fresh PooledInputStream.
                synchronized (pool) {
                    pooled = (PooledInputStream) pool.poll();
                }
                PooledInputStream catchingStream = pooled == null ? new PooledInputStream() : pooled;
                // The pooled wrapper is pointed at this call's stream before anything reads from
                // it.
                catchingStream.stream = bufferedStream;
                MarkLimitedStream markLimitedStream = new MarkLimitedStream(catchingStream);
                FormatHolder callbacks = new FormatHolder(bufferedStream, catchingStream, 28);
                BitmapResource result;
                try {
                    BitmapDownsampler downsampler = (BitmapDownsampler) this.delegate;
                    result = downsampler.decode(new StreamImageReader(markLimitedStream, downsampler.parsers, downsampler.arrayPool), i, i2, options, callbacks);
                } catch (Throwable e) {
                    // Both exits release catchingStream, and also bufferedStream when this call
                    // created it; the exception is then rethrown unchanged.
                    catchingStream.release();
                    if (ownsStream) {
                        bufferedStream.release();
                    }
                    throw e;
                }
                catchingStream.release();
                if (ownsStream) {
                    bufferedStream.release();
                }
                return result;
            }
        }
    }

    @Override
    public final boolean handles(Object obj, Options options) throws IOException {
        switch (this.mode) {
            case 0:
                return ((SourceDecoder) this.delegate).handles(obj, options);
            case 1:
                // Mode 1 claims only android.resource URIs; decode casts the input to Uri without
                // checking.
                return "android.resource".equals(((Uri) obj).getScheme());
            default:
                // Stream mode accepts any input, and decode casts it to InputStream.
                return true;
        }
    }
}
