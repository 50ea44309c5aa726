/*
 * Drives animated-image playback by loading decoded frames one at a time through a Glide bitmap
 * request and publishing each frame to registered drawables. loadNextFrame works out when the
 * current frame's delay ends, advances the renderer's frame pointer and starts a request into a
 * BitmapHandlerTarget bound to a main-looper handler. onFrameReady receives the result, swaps it
 * in as the current frame, updates each listener's loop count and calls loadNextFrame again, so
 * the two methods keep the cycle going while isStarted is true. A frame that arrives while stopped
 * is held in pendingFrame and delivered on the next loadNextFrame.
 */
package app.core;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class GifFrameLoader {
    /**
     * Request template for frame loads. It is reassigned when setFrame registers a transformation,
     * so later loads pick that transformation up.
     */
    public ImageRequest2 requestBuilder;
    public final RequestManager requestManager;
    public final Handler handler;
    /**
     * True while a frame request is in flight; it keeps loadNextFrame from starting a second
     * request.
     */
    public boolean isLoading;
    public boolean isStarted;
    public boolean isCleared;
    public final BitmapPool bitmapPool;
    public final ArrayList callbacks;
    public final GifFrameRenderer frameSequence;
    /**
     * The initial bitmap passed to the constructor. It is returned to the pool once the first
     * decoded frame arrives.
     */
    public Bitmap pendingBitmap;
    public BitmapHandlerTarget currentFrame;
    public BitmapHandlerTarget nextFrame;
    /**
     * A finished frame that arrived while playback was stopped, kept until loadNextFrame runs
     * again.
     */
    public BitmapHandlerTarget pendingFrame;
    public int frameByteCount;
    public int frameWidth;
    public int frameHeight;

    public GifFrameLoader(Glide glide, GifFrameRenderer renderer, int width, int height, Bitmap bitmap) {
        BitmapPool pool = glide.bitmapPool;
        ContextWrapper glideContext = glide.glideContext;
        RequestManager manager = Glide.with(glideContext.getBaseContext());
        // Frames skip the disk and memory caches, use the animation pool and are decoded at the
        // given width and height.
        ImageRequest2 request = Glide.with(glideContext.getBaseContext()).asBitmap()
                .apply(((RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)).useAnimationPool()).skipMemoryCache())
                        .overrideSize(width, height));
        callbacks = new ArrayList();
        requestManager = manager;
        handler = new Handler(Looper.getMainLooper(), new MessageRouter(this));
        bitmapPool = pool;
        requestBuilder = request;
        frameSequence = renderer;
        // Registers an identity transformation and stores the initial bitmap as pendingBitmap
        // before any frame has loaded.
        setFrame(IdentityTransformation.INSTANCE, bitmap);
    }

    public final void loadNextFrame() {
        if (!isStarted || isLoading) {
            return;
        } else if (pendingFrame != null) {
            BitmapHandlerTarget pending = pendingFrame;
            pendingFrame = null;

            onFrameReady(pending);
            return;
        } else {
            isLoading = true;
            GifFrameRenderer renderer = frameSequence;
            FrameHeader header = renderer.header;
            int frameCount = header.frameCount;
            int delay;
            // Delay is 0 before the first frame (pointer negative) or when there are no frames,
            // and -1 when the pointer is past the end. Otherwise it is the current frame's own
            // delay.
            if (frameCount <= 0 || renderer.framePointer < 0) {
                delay = 0;
            } else {
                if (renderer.framePointer >= 0 && renderer.framePointer < frameCount) {
                    delay = ((GifFrame) header.frames.get(renderer.framePointer)).delay;
                } else {
                    delay = -1;
                }
            }
            long targetTime = SystemClock.uptimeMillis() + ((long) delay);
            // Wraps the pointer round modulo the frame count: with 3 frames, pointer 2 becomes 0
            // and pointer -1 becomes 0.
            renderer.framePointer = (renderer.framePointer + 1) % renderer.header.frameCount;
            int frameIndex = renderer.framePointer;
            nextFrame = new BitmapHandlerTarget(handler, frameIndex, targetTime);

            ImageRequest2 builder = requestBuilder;
            // A random signature gives every load a distinct cache key, so Glide never hands back
            // an earlier frame's result.
            ObjectKey signature = new ObjectKey(Math.random());
            ImageRequest2 request = builder.apply((RequestOptions) new RequestOptions().signature(signature)).load(renderer);
            request.into(nextFrame, null, request, Closer.DIRECT_EXECUTOR);
        }
    }

    public final void onFrameReady(BitmapHandlerTarget target) {
        isLoading = false;

        // After clearing, a finished frame is not shown; it is handed to the handler as message 2,
        // the same message used below for the replaced frame.
        if (isCleared) {
            handler.obtainMessage(2, target).sendToTarget();
            return;
        }
        if (!isStarted) {
            pendingFrame = target;
            return;
        }
        // A null bitmap leaves the current frame unchanged, but the next frame is still requested
        // at the end.
        if (target.bitmap != null) {
            Bitmap bitmap = pendingBitmap;
            if (bitmap != null) {
                bitmapPool.releaseBitmap(bitmap);
                pendingBitmap = null;
            }
            BitmapHandlerTarget previous = currentFrame;
            currentFrame = target;

            ArrayList arrayList = callbacks;
            // Walks the listeners from the last index down, so indices stay valid if stopping a
            // listener removes it from the list.
            for (int index = arrayList.size() - 1; index >= 0; index--) {
                FrameWrapper listener = (FrameWrapper) arrayList.get(index);
                Drawable.Callback callback = listener.getCallback();
                // Follows the callback chain through nested drawables to the first host that is
                // not a drawable; null means the drawable is no longer attached anywhere.
                while (callback instanceof Drawable) {
                    callback = ((Drawable) callback).getCallback();
                }
                if (callback == null) {
                    listener.stop();
                    listener.invalidateSelf();
                } else {
                    listener.invalidateSelf();
                    GifFrameLoader loader = listener.state.frameLoader;
                    BitmapHandlerTarget shown = loader.currentFrame;
                    // A loop counts as complete each time the last frame (index frameCount - 1)
                    // becomes current. With maxLoopCount 2, the listener stops the second time the
                    // last frame is shown; -1 means no limit.
                    if ((shown != null ? shown.what : -1) == loader.frameSequence.header.frameCount - 1) {
                        listener.loopCount++;
                    }
                    int maxLoopCount = listener.maxLoopCount;
                    if (maxLoopCount != -1 && listener.loopCount >= maxLoopCount) {
                        listener.stop();
                    }
                }
            }
            // The replaced frame goes to the handler as message 2 only after every listener has
            // switched to the new one.
            if (previous != null) {
                handler.obtainMessage(2, previous).sendToTarget();
            }
        }
        // Chains the next load; onFrameReady and loadNextFrame call each other for as long as
        // playback is started.
        loadNextFrame();
    }

    /**
     * Also records the frame's byte size and dimensions from the given bitmap.
     */
    public final void setFrame(ViewBuilder transformation, Bitmap bitmap) {
        Preconditions.checkNotNull("Argument must not be null", transformation);
        Preconditions.checkNotNull("Argument must not be null", bitmap);
        pendingBitmap = bitmap;
        requestBuilder = requestBuilder.apply(new RequestOptions().registerTransformations(transformation, true));
        frameByteCount = BitmapUtils.getBitmapSize(bitmap);
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
    }
}
