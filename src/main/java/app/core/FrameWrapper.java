package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * An animated GIF as a drawable. While running and visible it is one of its frame loader's
 * callbacks: the loader invalidates it as each frame arrives, counts its loops and stops it after
 * maxLoopCount loops (-1 loops forever). It draws the loader's current frame, or the first frame
 * before any other has loaded.
 */
public final class FrameWrapper extends Drawable implements Animatable {
    public final FrameResource state;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public boolean isRunning;
    public boolean isStarted;
    public int loopCount;
    public int maxLoopCount = -1;

    public FrameWrapper(FrameResource state) {
        this.state = state;
    }

    public final Bitmap currentFrame() {
        GifFrameLoader loader = this.state.frameLoader;
        BitmapHandlerTarget current = loader.currentFrame;
        return current != null && current.bitmap != null ? current.bitmap : loader.pendingBitmap;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.state.frameLoader.frameWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.state.frameLoader.frameHeight;
    }

    @Override
    public final void start() {
        this.isStarted = true;
        this.loopCount = 0;
        if (isVisible()) {
            startRunning();
        }
    }

    @Override
    public final void stop() {
        this.isStarted = false;
        stopRunning();
    }

    @Override
    public final boolean isRunning() {
        return this.isRunning;
    }

    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        if (!visible) {
            stopRunning();
        } else if (this.isStarted) {
            startRunning();
        }
        return super.setVisible(visible, restart);
    }

    /**
     * Joins the loader's callbacks; the first one starts the loader.
     */
    public final void startRunning() {
        if (this.isRunning) {
            return;
        }
        this.isRunning = true;
        GifFrameLoader loader = this.state.frameLoader;
        if (loader.isCleared) {
            throw new IllegalStateException("Cannot subscribe to a cleared frame loader");
        }
        if (loader.callbacks.contains(this)) {
            throw new IllegalStateException("Cannot subscribe twice in a row");
        }
        boolean first = loader.callbacks.isEmpty();
        loader.callbacks.add(this);
        if (first && !loader.isStarted) {
            loader.isStarted = true;
            loader.isCleared = false;
            loader.loadNextFrame();
        }
        invalidateSelf();
    }

    /**
     * Leaves the loader's callbacks; the loader stops when none is left.
     */
    public final void stopRunning() {
        this.isRunning = false;
        GifFrameLoader loader = this.state.frameLoader;
        loader.callbacks.remove(this);
        if (loader.callbacks.isEmpty()) {
            loader.isStarted = false;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Bitmap frame = currentFrame();
        if (frame == null || frame.isRecycled()) {
            return;
        }
        canvas.drawBitmap(frame, null, getBounds(), this.paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public final ConstantState getConstantState() {
        return this.state;
    }
}
