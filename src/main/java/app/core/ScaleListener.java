package app.core;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of a ZoomImageView: scales about the pinch focus, between the fit scale and
 * maxScale times it, and keeps the image against the view's edges.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomImageView view;

    public ScaleListener(ZoomImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        ZoomImageView view = this.view;
        if (view.getDrawable() == null) {
            return false;
        }
        view.imageMatrix.getValues(view.matrixValues);
        float current = view.matrixValues[0];
        if (current <= 0.0f) {
            return false;
        }
        float target = current * detector.getScaleFactor();
        float min = view.scale;
        float max = view.scale * view.maxScale;
        target = Math.max(min, Math.min(max, target));
        float factor = target / current;
        view.imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        view.constrainMatrix();
        view.setImageMatrix(view.imageMatrix);
        return true;
    }
}
