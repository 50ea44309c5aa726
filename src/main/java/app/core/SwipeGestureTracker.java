package app.core;

import android.view.MotionEvent;

/**
 * Vertical swipes over the live player. Once a one-finger move passes the touch slop and runs
 * more up/down than sideways, every move calls the callback with (phase 1, start x, start y, the
 * distance moved up in pixels since the last call, the current y). Lifting the finger ends the
 * swipe (phase -1). The gate, when it answers false, keeps a swipe from starting; flag bit 4
 * means no gate.
 */
public final class SwipeGestureTracker {
    public final int touchSlop;
    public final ItemSource gate;
    public final LivePlayerListener callback;

    public float downX;
    public float downY;
    public float lastY;
    public boolean swiping;
    public boolean rejected;

    public SwipeGestureTracker(int touchSlop, ItemSource gate, LivePlayerListener callback, int flags) {
        this.touchSlop = touchSlop;
        this.gate = (flags & 4) != 0 ? new RequestValueProvider(10) : gate;
        this.callback = callback;
    }

    public final void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                swiping = false;
                rejected = false;
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger is not a swipe.
                reset();
                rejected = true;
                return;
            case MotionEvent.ACTION_MOVE: {
                if (rejected) {
                    return;
                }
                float y = event.getY();
                if (!swiping) {
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(y - downY);
                    if (dy <= touchSlop || dy <= dx) {
                        if (dx > touchSlop) {
                            rejected = true;
                        }
                        return;
                    }
                    Object allowed = gate != null ? gate.invoke() : Boolean.TRUE;
                    if (!Boolean.TRUE.equals(allowed)) {
                        rejected = true;
                        return;
                    }
                    swiping = true;
                    lastY = y;
                    return;
                }
                float moved = lastY - y;
                lastY = y;
                callback.invoke(Integer.valueOf(1), Float.valueOf(downX), Float.valueOf(downY), Float.valueOf(moved), Float.valueOf(y));
                return;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                return;
            default:
                return;
        }
    }

    /** Ends a running swipe (the callback hears phase -1) and forgets the touch. */
    public final void reset() {
        if (swiping) {
            callback.invoke(Integer.valueOf(-1), Float.valueOf(downX), Float.valueOf(downY), Float.valueOf(0f), Float.valueOf(lastY));
        }
        swiping = false;
    }
}
