/*
 * Decodes a GIF held in a ByteBuffer into an animated resource. decode borrows a reusable
 * ImageBuffer from a shared pool, resets it to read a read-only little-endian view of the bytes,
 * and passes it to decodeFrames. decodeFrames parses the header, picks the bitmap config and a
 * power-of-two sample size, and renders the first frame through a GifFrameRenderer. It wraps that
 * frame and the renderer into a Glide-backed frame loader. The buffer always goes back to the pool
 * once decoding ends, whether it returns or throws, and handles gates the decoder to GIF input
 * with animation enabled.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public final class GifByteBufferDecoder implements SourceDecoder {

    private static final String TAG = "BufferGifDecoder";
    /**
     * Both pools are static, so every decoder instance shares them; access to the parser pool is
     * guarded by locking on it.
     */
    public static final SubtitleCodecFactory DEFAULT_POOL = new SubtitleCodecFactory( 6 );
    public static final ParserPool DEFAULT_PARSER_POOL = new ParserPool( 0 );

    public final Context context;
    public final ArrayList parsers;
    public final SubtitleCodecFactory pool;
    public final ParserPool decodePool;
    public final FormatHolder frameLoader;

    public GifByteBufferDecoder ( Context context, ArrayList parsers, BitmapPool bitmapPool, ArrayPool arrayPool ) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        this.parsers = parsers;
        this.pool = DEFAULT_POOL;
        this.frameLoader = new FormatHolder( bitmapPool, arrayPool, 15 );
        this.decodePool = DEFAULT_PARSER_POOL;
    }

    @Override
    public final Resource decode ( Object source, int i, int i2, Options options ) {
        ByteBuffer byteBuffer = ( ByteBuffer ) source;
        ParserPool parserPool = decodePool;
        ImageBuffer poll;
        // Poll and reset run under the pool's lock, so two threads never take or reinitialise the
        // same ImageBuffer at once.
        synchronized ( parserPool ) {
            poll = (ImageBuffer) parserPool.queue.poll();
            if ( poll == null ) {
                poll = new ImageBuffer();
            }
            poll.data = null;
            Arrays.fill(poll.rawData, (byte) 0);
            poll.header = new FrameHeader();
            poll.position = 0;
            // A read-only view shares the caller's bytes but keeps its own position, so rewinding
            // here does not move the caller's buffer.
            poll.data = byteBuffer.asReadOnlyBuffer();
            poll.data.position(0);
            // GIF stores its multi-byte fields little-endian.
            poll.data.order(ByteOrder.LITTLE_ENDIAN);
        }
        try {
            return decodeFrames( byteBuffer, i, i2, poll, options );
        } finally {
            // Returns the buffer even when decodeFrames throws, so pooled buffers are not lost on
            // failure.
            decodePool.release( poll );
        }

    }

    @Override
    public final boolean handles ( Object source, Options options ) throws IOException {
        ByteBuffer byteBuffer = ( ByteBuffer ) source;
        // Both conditions must hold: animation must not be disabled in the options, and the
        // registered header parsers must identify the bytes as GIF.
        return !( ( Boolean ) options.get( FormatKeys.disableAnimation ) ).booleanValue() && ActionDispatcher.getType( parsers, byteBuffer ) == ImageHeaderParser$ImageType.GIF;
    }

    public final DecodedResource decodeFrames ( ByteBuffer byteBuffer, int width, int height, ImageBuffer imageBuffer, Options options ) {
        Bitmap nextFrame;
        Bitmap.Config config;
        int timeScale = PlayerConstants.ZERO;
        SystemClock.elapsedRealtimeNanos();

        DecodedResource result;
        try {
            FrameHeader header = imageBuffer.parseHeader();
            if ( header.frameCount > 0 ) {
                // A header with no frames or a non-zero status falls through to the null return
                // below.
                if ( header.status == 0 ) {
                    if ( options.get( FormatKeys.formatKey ) == BitmapFormat.PREFER_RGB_565 ) {
                        config = Bitmap.Config.RGB_565;
                    } else {
                        config = Bitmap.Config.ARGB_8888;
                    }

                    // Sample size is the smaller whole-number ratio of source to target size,
                    // rounded down to a power of two and at least 1. Example: a 400x300 GIF with a
                    // 100x100 target gives 4 and 3, min 3, highestOneBit 2. A target larger than
                    // the source gives 0, which max lifts to 1.
                    int min = Math.min( header.height / height, header.width / width );
                    if ( min == 0 ) {
                        min = 0;
                    } else {
                        min = Integer.highestOneBit( min );
                    }

                    int max = Math.max( 1, min );
                    Log.isLoggable( TAG, Log.VERBOSE );

                    SubtitleCodecFactory subtitleCodecFactory = pool;
                    FormatHolder formatHolder = frameLoader;
                    subtitleCodecFactory.getClass();
                    GifFrameRenderer gifFrameRenderer = new GifFrameRenderer( formatHolder, header, byteBuffer, max );
                    gifFrameRenderer.setConfig( config );
                    // Moves the frame pointer one step forward, wrapping at the frame count,
                    // before the first frame is rendered.
                    gifFrameRenderer.framePointer = ( gifFrameRenderer.framePointer + 1 ) % gifFrameRenderer.header.frameCount;
                    nextFrame = gifFrameRenderer.renderNextFrame();
                    if ( nextFrame == null ) {
                        if ( Log.isLoggable( TAG, Log.VERBOSE ) ) {
                            SystemClock.elapsedRealtimeNanos();
                        }

                        // A frame that fails to render yields no resource at all, not a partial
                        // one.
                        return null;
                    } else {
                        Glide glide = Glide.get( context );
                        // The loader receives the renderer, the requested size and the first
                        // frame, and later frames come from the renderer.
                        FrameResource frameResource = new FrameResource( new GifFrameLoader( glide, gifFrameRenderer, width, height, nextFrame ) );
                        result = new DecodedResource( new FrameWrapper( frameResource ), 0 );
                        if ( Log.isLoggable( TAG, Log.VERBOSE ) ) {
                            SystemClock.elapsedRealtimeNanos();
                        }

                        return result;
                    }
                }
            }

            if ( Log.isLoggable( TAG, Log.VERBOSE ) ) {
                SystemClock.elapsedRealtimeNanos();
            }

            return null;
        } catch ( Throwable e ) {
            if ( Log.isLoggable( TAG, Log.VERBOSE ) ) {
                SystemClock.elapsedRealtimeNanos();
            }

            // Any failure is passed on to the caller unchanged.
            throw e;
        }

    }
}
