/*
 * Drives a SpinnerState from one ValueAnimator that repeats 0..1. Each update calls
 * applyTransformation, which sets the ring's trims, rotation and colour and the turn of the whole
 * drawing from the ring's saved values. draw then rotates the canvas by that turn and lets the
 * ring paint itself. start chooses the kind of cycle from the arc the ring shows, and stop puts
 * the ring back to an empty arc in its first colour.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * The pull-to-refresh spinner: a {@link SpinnerState} ring whose arc grows and shrinks while the
 * whole drawing turns, 1332 ms a cycle; at each repeat ({@link RingAnimatorListener}) the ring
 * moves to the next colour. A start on a partly drawn arc first closes it (finishing, 666 ms).
 */
public final class SpinnerDrawable extends Drawable implements Animatable {
    /**
     * The only easing of the arc: the animator's own clock is linear.
     */
    private static final Interpolator MATERIAL = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    /**
     * Arc lengths in fractions of a turn; while spinning, the arc grows to 0.8 and shrinks to
     * 0.01, never to nothing.
     */
    private static final float MAX_ARC = 0.8f;
    private static final float MIN_ARC = 0.01f;
    /**
     * Degrees per cycle. groupRotation is this times t plus rotationCount, so rotationCount 1 and
     * t 0.5 give 324 degrees.
     */
    private static final float GROUP_FULL_ROTATION = 216.0f;

    public final Resources resources;
    public final SpinnerState state = new SpinnerState();
    public final ValueAnimator animator;
    /** The turn of the whole drawing, in degrees. */
    public float groupRotation;
    public float rotationCount;
    /**
     * Set by start for a closing run; applyTransformation then only closes the arc instead of
     * growing and shrinking it.
     */
    public boolean finishing;

    public SpinnerDrawable(Context context) {
        this.resources = context.getResources();
        SpinnerState ring = this.state;
        ring.setColorIndex(0);
        ring.strokeWidth = 2.5f;
        ring.strokePaint.setStrokeWidth(2.5f);
        invalidateSelf();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(anim -> {
            applyTransformation((Float) anim.getAnimatedValue(), ring, false);
            invalidateSelf();
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new RingAnimatorListener(this, ring));
        this.animator = animator;
    }

    /** Sets the ring for the point t (0..1) of a cycle; lastFrame forces the end frame. */
    public final void applyTransformation(float t, SpinnerState ring, boolean lastFrame) {
        // Closing: the start runs from savedStart to just before savedEnd while the end stays put,
        // and the rotation runs up to floor(savedRotation / 0.8) + 1; for example, savedRotation
        // 0.3 gives a target of 1.
        if (this.finishing) {
            updateRingColor(t, ring);
            float target = (float) (Math.floor(ring.savedRotation / MAX_ARC) + 1.0);
            ring.startTrim = ring.savedStart + (((ring.savedEnd - MIN_ARC) - ring.savedStart) * t);
            ring.endTrim = ring.savedEnd;
            ring.rotation = ring.savedRotation + ((target - ring.savedRotation) * t);
            return;
        }
        // The update listener always passes lastFrame false, so a frame at exactly t = 1 is not
        // applied and the ring keeps the previous frame's shape.
        if (t == 1.0f && !lastFrame) {
            return;
        }
        float start;
        float end;
        // First half: the start holds at savedStart while the end eases out to 0.8 of a turn
        // ahead. Second half: the end holds at savedStart + 0.79 while the start follows, so t =
        // 0.5 gives savedStart - 0.01 and t = 1 gives savedStart + 0.78, an arc of 0.01 again.
        if (t < 0.5f) {
            start = ring.savedStart;
            end = start + ((MAX_ARC - MIN_ARC) * MATERIAL.getInterpolation(t / 0.5f)) + MIN_ARC;
        } else {
            end = ring.savedStart + (MAX_ARC - MIN_ARC);
            start = end - (((MAX_ARC - MIN_ARC) * (1.0f - MATERIAL.getInterpolation((t - 0.5f) / 0.5f))) + MIN_ARC);
        }
        updateRingColor(t, ring);
        ring.startTrim = start;
        ring.endTrim = end;
        ring.rotation = ring.savedRotation + (0.25f * t);
        this.groupRotation = GROUP_FULL_ROTATION * (t + this.rotationCount);
    }

    /** In the last quarter of a cycle the colour blends towards the next one. */
    private static void updateRingColor(float t, SpinnerState ring) {
        if (t <= 0.75f) {
            ring.currentColor = ring.colors[ring.colorIndex];
            return;
        }
        // f runs 0..1 over the last quarter, and each channel moves that share of the way: at t =
        // 0.875, a red of 255 going to 0 becomes 255 + (int)(-127.5) = 128. The >>> keeps the
        // alpha byte from turning negative.
        float f = (t - 0.75f) / 0.25f;
        int from = ring.colors[ring.colorIndex];
        int to = ring.nextColor();
        int a = (from >>> 24) + (int) (((to >>> 24) - (from >>> 24)) * f);
        int r = ((from >> 16) & 255) + (int) ((((to >> 16) & 255) - ((from >> 16) & 255)) * f);
        int g = ((from >> 8) & 255) + (int) ((((to >> 8) & 255) - ((from >> 8) & 255)) * f);
        int b = (from & 255) + (int) (((to & 255) - (from & 255)) * f);
        ring.currentColor = (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.rotate(this.groupRotation, bounds.exactCenterX(), bounds.exactCenterY());
        this.state.draw(canvas, bounds);
        canvas.restore();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.state.alpha = alpha / 255.0f;
        invalidateSelf();
    }

    @Override
    public final int getAlpha() {
        return (int) (this.state.alpha * 255.0f);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.state.strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean isRunning() {
        return this.animator.isRunning();
    }

    @Override
    public final void start() {
        this.animator.cancel();
        SpinnerState ring = this.state;
        ring.storeOriginals();
        // A visible arc is closed in half a cycle; only an empty arc starts the full
        // grow-and-shrink cycle, at the first colour.
        if (ring.endTrim != ring.startTrim) {
            this.finishing = true;
            this.animator.setDuration(666L);
        } else {
            ring.setColorIndex(0);
            ring.resetOriginals();
            this.animator.setDuration(1332L);
        }
        this.animator.start();
    }

    @Override
    public final void stop() {
        this.animator.cancel();
        this.groupRotation = 0.0f;
        this.state.showArrow = false;
        this.state.setColorIndex(0);
        this.state.resetOriginals();
        invalidateSelf();
    }
}
