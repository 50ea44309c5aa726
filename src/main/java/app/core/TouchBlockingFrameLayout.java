/*
 * FrameLayout whose dispatchTouchEvent returns false without calling super, so neither it nor its
 * children receive touches.
 */
package app.core;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class TouchBlockingFrameLayout extends FrameLayout {
    public TouchBlockingFrameLayout(Activity context) {
        super(context);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
