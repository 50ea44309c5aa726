/*
 * Filters a view's motion events through filterTouch, which returns the event to dispatch or null
 * to drop it. attach must come first so that view and listener are set. A down event decides from
 * the screen width and window insets whether the touch began in the top or bottom edge band. Later
 * moves may activate the gesture and fire the listener. While the gesture is active, resetTask is
 * rescheduled 1200 ms after each event. detach unregisters the visibility listener and clears all
 * gesture state.
 */
package app.core;

import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

/**
 * Watches touches that start at the top or bottom screen edge. Once such a touch turns into a
 * vertical swipe away from the edge, the listener is notified and the view beneath receives a
 * cancel instead of the rest of the gesture.
 */
public final class SystemUiTouchFilter {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rescheduled 1200 ms after every event of an active gesture.
     */
    public final UiTask3 resetTask = new UiTask3(7, this);
    public View view;
    public ItemSource listener;
    public boolean topEdgeTouch;
    public boolean bottomEdgeTouch;
    public float downX;
    public float downY;
    /**
     * Volatile because it may be read or cleared outside the touch dispatch path, for example by
     * the delayed resetTask.
     */
    public volatile boolean gestureActive;
    /**
     * Ensures only one synthetic cancel is produced per active gesture. Every later event is
     * dropped instead.
     */
    public boolean cancelSent;

    public final void attach(View view, ItemSource listener) {
        this.view = view;
        this.listener = listener;
        // Registers a visibility listener, which detach must remove.
        view.setOnSystemUiVisibilityChangeListener(new SystemUiChangeListener(this));
    }

    public final void reset() {
        handler.removeCallbacks(resetTask);
        gestureActive = false;
        topEdgeTouch = false;
        bottomEdgeTouch = false;
        cancelSent = false;
        downX = 0f;
        downY = 0f;
    }

    public final void detach(View view) {
        view.setOnSystemUiVisibilityChangeListener(null);
        this.view = null;
        this.listener = null;
        reset();
    }

    public final MotionEvent filterTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
            View view = this.view;
            boolean topEdge = false;
            if (view != null) {
                float y = ev.getY();
                int screenWidthPx = AppContextHolder.screenWidthPx;
                // Screen metrics must be initialized before any touch arrives, or a down event
                // throws.
                if (screenWidthPx <= 0) {
                    throw new IllegalStateException(
                            "ScreenAdapter not initialized \u2014 call init(context) first");
                }
                // The edge band scales with screen width: 32 px per 960 px of width, so a 1920 px
                // wide screen gives 64 px.
                float edgeSize = screenWidthPx / 960.0F * 32.0F;
                WindowInsets insets;
                float insetTop;
                if (Build.VERSION.SDK_INT >= 29 && (insets = view.getRootWindowInsets()) != null) {
                    insetTop = insets.getSystemWindowInsetTop();
                } else {
                    insetTop = 0f;
                }
                // The top band is whichever is taller: the scaled band or the status-bar inset.
                // For example, with a 64 px band and a 90 px inset, y ≤ 90 counts as a top-edge
                // touch.
                topEdge = y <= Math.max(edgeSize, insetTop);
            }
            topEdgeTouch = topEdge;
            View targetView = this.view;
            boolean bottomEdge = false;
            if (targetView != null) {
                // Falls back to the display height before the view is laid out.
                float height = targetView.getHeight() > 0
                        ? targetView.getHeight()
                        : targetView.getResources().getDisplayMetrics().heightPixels;
                float y = ev.getY();
                int screenWidthPx = AppContextHolder.screenWidthPx;
                if (screenWidthPx <= 0) {
                    throw new IllegalStateException(
                            "ScreenAdapter not initialized \u2014 call init(context) first");
                }
                float edgeSize = screenWidthPx / 960.0F * 32.0F;
                float gestureBottom = 0f;
                if (Build.VERSION.SDK_INT >= 29) {
                    WindowInsets insets = targetView.getRootWindowInsets();
                    if (insets != null) {
                        Insets gestureInsets = insets.getSystemGestureInsets();
                        if (gestureInsets != null) {
                            gestureBottom = gestureInsets.bottom;
                        }
                    }
                }
                // For example, a height of 1080, a 64 px band and a 48 px gesture inset give a
                // bottom-edge touch for y ≥ 1016.
                bottomEdge = y >= height - Math.max(edgeSize, gestureBottom);
            }
            bottomEdgeTouch = bottomEdge;
            downX = ev.getX();
            downY = ev.getY();
            return ev;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean wasActive = gestureActive;
            // On up or cancel, a gesture that is active but not yet cancelled gets a cancel. One
            // that is already cancelled is dropped (null). An inactive touch passes through
            // untouched.
            boolean sendCancel = wasActive && !cancelSent;
            reset();
            if (sendCancel) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                return cancel;
            }
            return wasActive ? null : ev;
        } else if (!gestureActive && (topEdgeTouch || bottomEdgeTouch)
                && view != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            // Movement must exceed the touch slop and be at least as vertical as it is horizontal.
            // A diagonal of dx 10, dy 10 qualifies, while dx 12, dy 8 does not.
            if (dx * dx + dy * dy >= slop * slop && Math.abs(dy) >= Math.abs(dx)) {
                // An upward swipe from the bottom only counts where the system reports a gesture area.
                boolean upFromBottom = false;
                if (bottomEdgeTouch) {
                    WindowInsets insets;
                    Insets gestureInsets;
                    float gestureBottom;
                    if (Build.VERSION.SDK_INT >= 29
                            && (insets = view.getRootWindowInsets()) != null
                            && (gestureInsets = insets.getSystemGestureInsets()) != null) {
                        gestureBottom = gestureInsets.bottom;
                    } else {
                        gestureBottom = 0f;
                    }
                    upFromBottom = gestureBottom > 0f && dy < 0f;
                }
                // A top-edge touch must move downward to activate the gesture.
                if (upFromBottom || (topEdgeTouch && dy > 0f)) {
                    gestureActive = true;
                    cancelSent = false;
                    handler.removeCallbacks(resetTask);
                    // Starts the 1200 ms reset window as soon as the gesture activates.
                    handler.postDelayed(resetTask, 1200L);
                    ItemSource listener = this.listener;
                    if (listener != null) {
                        listener.invoke();
                    }
                }
            }
        }
        // Once the gesture is active, the triggering move and every later event are replaced: the
        // first becomes a cancel and the rest become null.
        if (!gestureActive) {
            return ev;
        }
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, 1200L);
        if (cancelSent) {
            return null;
        }
        cancelSent = true;
        // The cancel is a copy of the current event with its action changed, so the original event
        // is left unmodified.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        return cancel;
    }

}
