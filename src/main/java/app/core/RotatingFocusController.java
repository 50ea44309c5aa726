/*
 * Drives a wobble on the selected view in a list. startShake takes the view at the selection
 * index, optionally swaps it through listener, and runs an endlessly reversing ValueAnimator
 * between -scale and scale. stopShake cancels the animator, resets that view's rotation and fires
 * onStop. onKey moves the selection through mover, staying within list bounds, or raises a click
 * flag that consumePendingClick reads once. The running flag guards both start and stop, so
 * repeated calls do nothing.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * Shakes the selected item view while active and maps DPAD key-downs to selection
 * moves along the configured {@link Orientation} and to clicks.
 */
public final class RotatingFocusController {

    /** Focus-view rotation amplitude in degrees, both directions. */
    private static final float DEFAULT_SCALE = 2.0f;
    /** One shake half-cycle duration (ms). */
    private static final long DEFAULT_DURATION_MS = 140L;

    /**
     * Supplies the List of views, with selection giving the current index into it; both are read
     * again on each key press and on each startShake.
     */
    public final ItemSource items;
    public final ItemSource selection;
    public final Orientation orientation;
    /**
     * Optional map from the selected view to the view that is actually shaken; a null result keeps
     * the selected view.
     */
    public final ValueTransform listener;
    public final float scale;
    public final long durationMs;
    /**
     * Optional hooks, run after the shake starts and after it stops; either may be null.
     */
    public final ItemSource onStart;
    public final ItemSource onStop;
    /**
     * Called with the current and the target index; this class never changes the index itself.
     */
    public final BinaryFunction mover;

    public boolean running;
    public ValueAnimator animator;
    /** View currently rotated by {@link #animator}. */
    public View focusedView;
    public boolean pendingClick;

    public RotatingFocusController(ItemSource items, ItemSource selection, BinaryFunction move, ItemSource onStart) {
        // Short form with horizontal keys, no onStop and no listener, and the default amplitude
        // and duration.
        this(items, selection, move, onStart, null, Orientation.HORIZONTAL, null, DEFAULT_SCALE, DEFAULT_DURATION_MS);
    }

    public RotatingFocusController(
            ItemSource items,
            ItemSource selection,
            BinaryFunction move,
            ItemSource onStart,
            MainActivityAction onStop,
            Orientation orientation,
            ValueTransform listener,
            float scale,
            long durationMs) {
        this.items = items;
        this.selection = selection;
        this.mover = move;
        this.onStart = onStart;
        this.onStop = onStop;
        this.orientation = orientation;
        this.listener = listener;
        this.scale = scale;
        this.durationMs = durationMs;
    }

    /**
     * Handles key-down events: the previous/next keys of the orientation move the
     * selection within the item range; back, center and enter prime a click and stop
     * the shake.
     */
    public final void onKey(int keyCode, KeyEvent event) {
        UtilsKt.checkParameterIsNotNull("event", event);
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        int prev;
        int next;
        // Ordinal 0 maps to left/right and ordinal 1 to up/down; any further Orientation constant
        // throws ActionException.
        switch (orientation.ordinal()) {
            case 0:
                prev = KeyEvent.KEYCODE_DPAD_LEFT;
                next = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case 1:
                prev = KeyEvent.KEYCODE_DPAD_UP;
                next = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            default:
                throw new ActionException(1, false);
        }
        BinaryFunction mover = this.mover;
        ItemSource selection = this.selection;
        int index;
        if (keyCode == prev) {
            index = ((Number) selection.invoke()).intValue();
            // Moves stop at the ends: index 0 ignores prev and index size-1 ignores next, so with
            // 5 views and index 4, DPAD_RIGHT does nothing.
            if (index > 0) {
                mover.apply(index, index - 1);
            }
        } else if (keyCode == next) {
            index = ((Number) selection.invoke()).intValue();
            if (index < ((List) items.invoke()).size() - 1) {
                mover.apply(index, index + 1);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only the initial press counts; held keys do not re-fire the click.
            if (event.getRepeatCount() == 0) {
                // Back counts as a click just as center and enter do; the shake stops at once, and
                // the click waits until consumePendingClick reads it.
                pendingClick = true;
                stopShake();
            }
        }
    }

    public final void startShake() {
        if (running) {
            return;
        }
        View view = (View) CollectionsKt.getOrNull(((Number) selection.invoke()).intValue(), (List) items.invoke());
        // When no view is found at the index, nothing starts and running stays false, so a later
        // call can try again.
        if (view != null) {
            running = true;
            if (listener != null) {
                View target = (View) listener.invoke(view);
                if (target != null) {
                    view = target;
                }
            }
            focusedView = view;
            // Any earlier animator is cancelled before the new one replaces it.
            ValueAnimator valueAnimator = this.animator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            // Swings from -scale to scale and back without end; with the defaults, one full swing
            // from -2 to 2 and back to -2 takes 280 ms.
            ValueAnimator animator = ValueAnimator.ofFloat(-scale, scale);
            animator.setDuration(durationMs);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(new AnimatorUpdateDispatcher(7, this));
            this.animator = animator;
            animator.start();
            ItemSource itemSource = onStart;
            if (itemSource != null) {
                itemSource.invoke();
            }
        }
    }

    public final void stopShake() {
        if (!running) {
            return;
        }
        running = false;
        ValueAnimator valueAnimator = animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        animator = null;
        View view = focusedView;
        focusedView = null;
        if (view != null) {
            // Pending view animations are cancelled; a RotatedTextView is reset through
            // setTextRotation and any other view through setRotation.
            view.animate().cancel();
            if (view instanceof RotatedTextView) {
                ((RotatedTextView) view).setTextRotation(0.0f);
            } else {
                view.setRotation(0.0f);
            }
        }
        ItemSource itemSource = onStop;
        if (itemSource != null) {
            itemSource.invoke();
        }
    }

    /** Returns the click flag and resets it. */
    public final boolean consumePendingClick() {
        boolean clicked = pendingClick;
        if (clicked) {
            pendingClick = false;
        }
        return clicked;
    }
}
