/*
 * Turns touch drags into rotation of a SphereRenderer. Drag deltas are scaled by sensitivity and
 * rotated by the current yaw, which process updates. They are accumulated into a free horizontal
 * angle and a tilt clamped to ±45 degrees, and both matrices are written under the renderer's
 * lock. Taps become clicks on the renderer's view.
 */
package app.core;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchRotationListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, FloatProcessor {
    public final SphereRenderer renderer;
    /**
     * Pixels per degree, so a 50 px drag turns the view by 2 degrees.
     */
    public final float sensitivity;
    /**
     * Last touch point. Each scroll measures from here, not from the down event.
     */
    public final PointF lastTouch = new PointF();
    /**
     * Accumulated rotation in degrees: x turns about the vertical axis, and y is the clamped tilt.
     */
    public final PointF rotation = new PointF();
    public final GestureDetector detector;

    public TouchRotationListener(Context context, SphereRenderer renderer) {
        this.renderer = renderer;
        this.sensitivity = 25.0f;
        this.detector = new GestureDetector(context, this);
        // Starts at π radians until process supplies a value.
        this.yaw = (float) Math.PI;
    }

    /**
     * Volatile, so a value written in process is visible to a later onScroll on another thread.
     */
    public volatile float yaw;

    @Override // app.core.FloatProcessor
    public final void process(float[] fArr, float azimuth) {
        // Stores the negated azimuth and ignores the array argument.
        this.yaw = -azimuth;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent downEvent) {
        this.lastTouch.set(downEvent.getX(), downEvent.getY());
        // Returning true makes the detector report the down event as handled, so onTouch consumes
        // it and the rest of the gesture follows.
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float f, float f2) {
        // Deltas are measured from the previous move point, and the detector's own distance
        // arguments are ignored.
        float x = (moveEvent.getX() - this.lastTouch.x) / this.sensitivity;
        float y = (moveEvent.getY() - this.lastTouch.y) / this.sensitivity;
        this.lastTouch.set(moveEvent.getX(), moveEvent.getY());
        double currentYaw = this.yaw;
        float cos = (float) Math.cos(currentYaw);
        float sin = (float) Math.sin(currentYaw);
        // Rotates the drag vector by yaw. At yaw 0 the deltas pass through unchanged. At yaw π/2 a
        // horizontal drag of 1 gives f3 = 0 and f4 = 1.
        float f3 = (cos * x) - (sin * y);
        float f4 = (sin * x) + (cos * y);
        this.rotation.x -= f3;
        PointF pointF = this.rotation;
        // Tilt is clamped, so 44 + 3 gives 45. The horizontal angle has no bound.
        pointF.y = Math.max(-45.0f, Math.min(45.0f, pointF.y + f4));
        SphereRenderer sphereRenderer = this.renderer;
        PointF rotation = this.rotation;
        // The angle and both matrices are written while holding the renderer's monitor, so readers
        // that take the same lock see a consistent set.
        synchronized (sphereRenderer) {
            sphereRenderer.rotationAngle = rotation.y;
            // The tilt axis lies in the horizontal plane at the renderer's azimuth, and the angle
            // is negated.
            Matrix.setRotateM(sphereRenderer.rotationMatrix, 0, -rotation.y, (float) Math.cos(sphereRenderer.azimuth), (float) Math.sin(sphereRenderer.azimuth), 0.0f);
            // Horizontal rotation turns about the y axis.
            Matrix.setRotateM(sphereRenderer.modelMatrix, 0, -rotation.x, 0.0f, 1.0f, 0.0f);
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap becomes a click on the renderer's view, so that view's click listener runs.
        return this.renderer.view.performClick();
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        // Every touch goes through the detector, whose result decides whether the event is
        // consumed.
        return this.detector.onTouchEvent(event);
    }
}
