package app.core;

import android.graphics.drawable.Drawable;

/**
 * A decoded drawable as a loader resource. Kind 0 is an animated GIF (FrameWrapper): its size is
 * one frame's bytes, and recycling stops it and lets go of its frames. Kind 1 is a drawable the
 * loader does not own (an identity decode): it counts as its pixel bytes and is never recycled.
 * Each get hands out a fresh drawable from the shared state when the drawable has one.
 */
public final class DecodedResource implements Resource {
    public final Drawable drawable;
    public final int kind;

    public DecodedResource(Drawable drawable, int kind) {
        if (drawable == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.drawable = drawable;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        Drawable.ConstantState state = this.drawable.getConstantState();
        return state == null ? this.drawable : state.newDrawable();
    }

    @Override
    public final Class getResourceClass() {
        return this.kind == 0 ? FrameWrapper.class : this.drawable.getClass();
    }

    @Override
    public final int getSize() {
        if (this.kind == 0) {
            return ((FrameWrapper) this.drawable).state.frameLoader.frameByteCount;
        }
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public final void recycle() {
        if (this.kind != 0) {
            return;
        }
        FrameWrapper gif = (FrameWrapper) this.drawable;
        gif.stop();
        GifFrameLoader loader = gif.state.frameLoader;
        loader.callbacks.clear();
        loader.isStarted = false;
        loader.isCleared = true;
        if (loader.pendingBitmap != null) {
            loader.bitmapPool.releaseBitmap(loader.pendingBitmap);
            loader.pendingBitmap = null;
        }
        if (loader.currentFrame != null) {
            loader.requestManager.clear(loader.currentFrame);
            loader.currentFrame = null;
        }
        if (loader.nextFrame != null) {
            loader.requestManager.clear(loader.nextFrame);
            loader.nextFrame = null;
        }
        if (loader.pendingFrame != null) {
            loader.requestManager.clear(loader.pendingFrame);
            loader.pendingFrame = null;
        }
    }
}
