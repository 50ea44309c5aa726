package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touch gestures of a view, told apart by kind. Kind 0 is a ZoomImageView: a double tap moves to
 * the next zoom step about the tapped point. Kinds 1 (the live player) and 3 (the feed gallery
 * pager) are not written yet: their gestures keep the detector's defaults.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int kind;
    public final Object owner;

    public GestureListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return this.kind == 0;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        if (this.kind != 0) {
            return false;
        }
        ZoomImageView view = (ZoomImageView) this.owner;
        if (view.getDrawable() == null) {
            return false;
        }
        view.scaleIndex = (view.scaleIndex + 1) % view.scaleSteps.length;
        view.zoomAt(e.getX(), e.getY());
        return true;
    }
}
