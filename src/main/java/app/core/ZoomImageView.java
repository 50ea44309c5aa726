/*
 * ImageView that draws its drawable through a matrix it maintains itself. fitImage scales the
 * drawable to the view or fixed width and centres it. Drags pan it with panBy, and zoomAt moves it
 * to a multiple of the fitted scale around a focus point. After each pan or zoom, constrainMatrix
 * centres an axis that fits and otherwise pulls the edges back so no gap shows. Touch events feed
 * both gesture detectors and track one pointer for panning. The parent is asked not to intercept
 * while the image is zoomed or a second finger is down.
 */
package app.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public final class ZoomImageView extends ImageView {
    public final Matrix imageMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public final float[] matrixValues = new float[9];
    public final RectF drawableBounds = new RectF();
    /**
     * Base scale set by fitImage, not the live matrix scale; zoom steps multiply it and isZoomed
     * compares against it.
     */
    public float scale = 1.0f;
    public final float maxScale = 5.0f;
    /**
     * -1 means no pointer is being tracked.
     */
    public int activePointerId = -1;
    public float lastX;
    public float lastY;
    /**
     * Zoom multiples of the fitted scale chosen by scaleIndex, which is reset to 0 on each new
     * drawable.
     */
    public final float[] scaleSteps = {1.0f, 1.5f, 2.5f};
    public int scaleIndex;
    /**
     * When positive, fitImage fits to this width instead of the view's current width.
     */
    public int fixedWidth;

    public PagerAction callback;

    public ZoomImageView(Context context) {
        super(context);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        this.gestureDetector = new GestureDetector(context, new GestureListener(0, this));
        // MATRIX scale type makes the view draw using the matrix given to setImageMatrix.
        setScaleType(ImageView.ScaleType.MATRIX);
        setClickable(true);
    }

    /**
     * Example: a 1000×2000 drawable in a 500×800 view gives scale 0.5 and a 500×1000 image. tx is
     * 0, and ty is also 0 because the image is taller than the view, so it starts top-aligned.
     */
    public final void fitImage() {
        Drawable it = getDrawable();
        if (it != null) {
            float drawableWidth = it.getIntrinsicWidth();
            float drawableHeight = it.getIntrinsicHeight();
            // Drawables with no intrinsic size report -1 and are left unfitted.
            if (drawableWidth > 0 && drawableHeight > 0) {
                float viewW = this.fixedWidth > 0 ? this.fixedWidth : getWidth();
                this.scale = viewW / drawableWidth;
                float scaledW = drawableWidth * this.scale;
                float scaledH = drawableHeight * this.scale;
                float tx = (getWidth() - scaledW) / 2.0f;
                float ty = scaledH < getHeight() ? (getHeight() - scaledH) / 2.0f : 0.0f;
                // Reset drops any earlier pan or zoom so the fit starts from identity.
                this.imageMatrix.reset();
                this.imageMatrix.postScale(this.scale, this.scale);
                this.imageMatrix.postTranslate(tx, ty);
                setImageMatrix(this.imageMatrix);
            }
        }
    }

    public final void panBy(float dx, float dy) {
        Drawable it = getDrawable();
        if (it != null) {
            this.imageMatrix.postTranslate(dx, dy);
            // Constraining before setImageMatrix means an overshooting drag is never drawn.
            constrainMatrix();
            setImageMatrix(this.imageMatrix);
        }
    }

    /**
     * The first argument is used as the focus point's x coordinate in postScale.
     */
    public final void zoomAt(float targetScale, float focusY) {
        // The target absolute scale is the base scale times the current step; e.g. base 0.5 with
        // index 2 (2.5) targets 1.25, which is a factor of 2.5 from a live scale of 0.5.
        float step = this.scale * this.scaleSteps[this.scaleIndex];
        this.imageMatrix.getValues(this.matrixValues);
        float currentScale = this.matrixValues[0];
        // Guards the division below against a zero or negative live scale.
        if (currentScale <= 0.0f) {
            return;
        }
        float factor = step / currentScale;
        this.imageMatrix.postScale(factor, factor, targetScale, focusY);
        constrainMatrix();
        setImageMatrix(this.imageMatrix);
    }

    /**
     * Maps the drawable's rect through the matrix to get its on-screen box, then computes one
     * corrective shift per axis. Example for a view 500 wide: a 400-wide box at left 30 gets tx =
     * 50 − 30 = 20. A 1000-wide box at left 10 gets tx −10, and at left −600 (right 400) it gets
     * tx 100.
     */
    public final void constrainMatrix() {
        Drawable it = getDrawable();
        if (it != null) {
            float tx = 0.0f;
            float ty = 0.0f;
            float intrinsicW = it.getIntrinsicWidth();
            float intrinsicH = it.getIntrinsicHeight();
            RectF bounds = this.drawableBounds;
            bounds.set(0.0f, 0.0f, intrinsicW, intrinsicH);
            // mapRect transforms the rect in place, so drawableBounds is reused as scratch space.
            this.imageMatrix.mapRect(bounds);
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            if (bounds.width() <= viewWidth) {
                tx = (viewWidth - bounds.width()) / 2.0f - bounds.left;
            } else if (bounds.left > 0.0f) {
                tx = -bounds.left;
            } else if (bounds.right < viewWidth) {
                tx = viewWidth - bounds.right;
            }
            if (bounds.height() <= viewHeight) {
                ty = (viewHeight - bounds.height()) / 2.0f - bounds.top;
            } else if (bounds.top > 0.0f) {
                ty = -bounds.top;
            } else if (bounds.bottom < viewHeight) {
                ty = viewHeight - bounds.bottom;
            }
            // Only the matrix changes here; callers must then call setImageMatrix, as panBy and
            // zoomAt do.
            if (tx != 0.0f || ty != 0.0f) {
                this.imageMatrix.postTranslate(tx, ty);
            }
        }
    }

    public final boolean isZoomed() {
        this.imageMatrix.getValues(this.matrixValues);
        // The 1% margin keeps float rounding at the fitted scale from counting as zoomed.
        return this.matrixValues[0] > this.scale * 1.01f;
    }

    @Override
    public final void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        // scaleIndex is reset even before the view has a size; the fit then waits for
        // onSizeChanged.
        this.scaleIndex = 0;
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            fitImage();
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (getDrawable() != null) {
            // Refits on every size change, which discards any current zoom or pan.
            fitImage();
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
        // Both detectors see every event before the manual handling below. The method always
        // returns true, so the rest of each gesture keeps arriving.
        scaleGestureDetector.onTouchEvent(ev);
        this.gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            // 0 is ACTION_DOWN: the first finger becomes the tracked pointer and the pan anchor.
            case 0:
                this.activePointerId = ev.getPointerId(0);
                this.lastX = ev.getX();
                this.lastY = ev.getY();
                break;
            // 1 and 3 are ACTION_UP and ACTION_CANCEL, which stop tracking.
            case 1:
            case 3:
                this.activePointerId = -1;
                break;
            // 2 is ACTION_MOVE; panning pauses while a pinch is in progress.
            case 2:
                if (!scaleGestureDetector.isInProgress()) {
                    // findPointerIndex gives -1 when the tracked pointer is gone, which skips the
                    // move.
                    int idx = ev.findPointerIndex(this.activePointerId);
                    if (idx >= 0) {
                        float x = ev.getX(idx);
                        float y = ev.getY(idx);
                        panBy(x - this.lastX, y - this.lastY);
                        this.lastX = x;
                        this.lastY = y;
                        // The parent loses interception only when the image is zoomed, so at fit
                        // scale a swipe can still reach the parent.
                        if (isZoomed()) {
                            ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
                break;
            // 5 is ACTION_POINTER_DOWN: with a second finger down, the parent is told not to take
            // over the gesture.
            case 5:
                ViewParent parent2 = getParent();
                if (parent2 != null) {
                    parent2.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case 6:
                // This holds the lifted pointer's index.
                int pointerId = ev.getActionIndex();
                // When the tracked pointer lifts, switch to the other remaining pointer
                if (ev.getPointerId(pointerId) == this.activePointerId) {
                    // The replacement is index 1 when index 0 lifted, else index 0.
                    int newIndex = pointerId == 0 ? 1 : 0;
                    if (newIndex < ev.getPointerCount()) {
                        this.activePointerId = ev.getPointerId(newIndex);
                    }
                }
                // Re-anchoring to the tracked pointer keeps the next move from jumping by the
                // distance between fingers.
                int remIdx = ev.findPointerIndex(this.activePointerId);
                if (remIdx >= 0) {
                    this.lastX = ev.getX(remIdx);
                    this.lastY = ev.getY(remIdx);
                    break;
                }
                break;
        }
        return true;
    }
}
