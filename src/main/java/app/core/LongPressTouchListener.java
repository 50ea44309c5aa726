/*
 * Touch listener for one comment item. On press it stores the item's position as the panel's
 * selectedIndex, passes value to the holder's listener and posts the ticker after 400 ms. On
 * release or cancel it removes the ticker.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

public final class LongPressTouchListener implements View.OnTouchListener {

    public final CommentPanel owner;
    public final int position;
    public final CommentItem holder;
    public final int value;
    public final ProgressTicker longPressRunnable;

    public LongPressTouchListener(CommentPanel owner, int position, CommentItem holder, int value, ProgressTicker longPressRunnable) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
        this.value = value;
        this.longPressRunnable = longPressRunnable;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        ProgressTicker progressTicker = longPressRunnable;
        // Action 0 is DOWN; UP (1) and CANCEL (3) are the only other actions handled, and any
        // other action returns false.
        if (actionMasked != 0) {
            if (actionMasked != 1 && actionMasked != 3) {
                return false;
            }
            view.removeCallbacks(progressTicker);
            // Only UP counts as a click, while CANCEL just removes the ticker.
            if (motionEvent.getActionMasked() == 1) {
                view.performClick();
            }
            return true;
        }
        owner.selectedIndex = this.position;
        ValueTransform listener = holder.listener;
        if (listener != null) {
            listener.invoke(value);
        }
        view.postDelayed(progressTicker, 400L);
        return true;
    }
}
