/*
 * Turns raw touches on a view into taps. A down records its position and time in the shared
 * holders and, when tinting is on, shows selectedBg. An up or cancel restores unselectedBg. Only
 * an up that lands within touchSlop of the down point on both axes calls onClick with the view.
 * Every event is consumed, so no other touch handling on the view sees it.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * MediaUtils.setupTouchListener's touch handler: a tap (finger lifted within touchSlop of where
 * it went down) runs onClick with the view. With tintOnTouch the background shows selectedBg
 * while the finger is down and unselectedBg after. The holders keep the down point and time.
 */
public final class TouchGestureListener implements View.OnTouchListener {
    public final boolean tintOnTouch;
    public final Integer selectedBg;
    public final Integer unselectedBg;
    public final FloatValue downX;
    public final FloatValue downY;
    public final SerializableLong downTime;
    public final boolean leanback;
    public final int touchSlop;
    public final ValueTransform onClick;

    public TouchGestureListener(boolean tintOnTouch, Integer selectedBg, Integer unselectedBg, FloatValue downX,
            FloatValue downY, SerializableLong downTime, boolean leanback, int touchSlop, ValueTransform onClick) {
        this.tintOnTouch = tintOnTouch;
        this.selectedBg = selectedBg;
        this.unselectedBg = unselectedBg;
        this.downX = downX;
        this.downY = downY;
        this.downTime = downTime;
        this.leanback = leanback;
        this.touchSlop = touchSlop;
        this.onClick = onClick;
    }

    /**
     * Does nothing unless tinting is on and a colour is given. A GradientDrawable background keeps
     * its shape and only changes its fill; any other background is replaced with a plain colour.
     */
    private void tint(View view, Integer color) {
        if (!this.tintOnTouch || color == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true for the down event is what keeps the later move, up and cancel events of
        // the gesture coming to this listener.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX.value = event.getX();
                this.downY.value = event.getY();
                this.downTime.value = event.getEventTime();
                tint(view, this.selectedBg);
                return true;
            case MotionEvent.ACTION_UP: {
                tint(view, this.unselectedBg);
                float dx = event.getX() - this.downX.value;
                float dy = event.getY() - this.downY.value;
                // The slop test is per axis, not by distance. With touchSlop 8, a move of 6 px
                // right and 7 px down is still a tap, while 9 px on either axis is not.
                if (Math.abs(dx) <= this.touchSlop && Math.abs(dy) <= this.touchSlop) {
                    this.onClick.invoke(view);
                }
                return true;
            }
            // A cancelled gesture only clears the tint and never clicks.
            case MotionEvent.ACTION_CANCEL:
                tint(view, this.unselectedBg);
                return true;
            default:
                return true;
        }
    }
}
