/*
 * Starts a crossfade from a snapshot of a view. It draws the view into a new ARGB bitmap of the
 * given size and starts an 800 ms accelerating animation from 0 to 1. Each frame goes to the
 * progress callback. When the animation ends, CrossfadeEndListener receives the snapshot,
 * container, view, scale and overlay.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

public final class CrossfadeRunnable implements Runnable {
    public final int width;
    public final int height;
    public final View view;
    public final ProgressView callback;
    public final ViewGroup container;
    public final float scale;
    public final Bitmap overlay;

    public CrossfadeRunnable(int width, int height, ScreenGridView view, ProgressView callback, ViewGroup container, float scale, Bitmap overlay) {
        this.width = width;
        this.height = height;
        this.view = view;
        this.callback = callback;
        this.container = container;
        this.scale = scale;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        // The size comes from the fields, not from the view; createBitmap throws when either
        // dimension is zero or negative.
        Bitmap screenshot = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        UtilsKt.checkNotNullParam("createBitmap(...)", screenshot);
        Canvas screenshotCanvas = new Canvas(screenshot);
        View view = this.view;
        // Captures the view as it looks when this runnable runs, before the animation changes
        // anything.
        view.draw(screenshotCanvas);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        ProgressView callback = this.callback;
        animator.setDuration(800L);
        // A factor of 1.3 makes the fade start slowly and speed up toward the end.
        animator.setInterpolator(new AccelerateInterpolator(1.3f));
        animator.addUpdateListener(new ProgressUpdateListener(callback, 0));
        animator.addListener(new CrossfadeEndListener(callback, screenshot, this.container, view, this.scale, this.overlay));
        animator.start();
    }
}
