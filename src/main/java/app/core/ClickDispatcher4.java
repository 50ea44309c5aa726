/*
 * Click listener that forwards each click to the stored ItemSource by calling its invoke. The type
 * switch chooses a branch, but cases 0 through 15 and the default all make that same single call
 * and return, so type never changes what a click does. The clicked view is not read, and whatever
 * invoke returns is dropped.
 */
package app.core;

import android.view.View;

import com.elvetix.bt.VideoDetailActivity;

public final class ClickDispatcher4 implements View.OnClickListener {
    /**
     * Selector fixed at construction; since every branch calls target.invoke, any int value,
     * including negatives or values above 15, gives the same behavior.
     */
    public final int type;
    /**
     * Receives every click; it must be non-null, or the first click throws a NullPointerException.
     */
    public final ItemSource target;

    public ClickDispatcher4(ItemSource target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Both fields are copied to locals once, so each branch reads the same values.
        int type = this.type;
        ItemSource target = this.target;
        switch (type) {
            case 0: {
                target.invoke();
                return;
            }
            case 1: {
                target.invoke();
                return;
            }
            case 2: {
                target.invoke();
                return;
            }
            case 3: {
                target.invoke();
                return;
            }
            case 4: {
                target.invoke();
                return;
            }
            case 5: {
                target.invoke();
                return;
            }
            case 6: {
                target.invoke();
                return;
            }
            case 7: {
                target.invoke();
                return;
            }
            case 8: {
                target.invoke();
                return;
            }
            case 9: {
                target.invoke();
                return;
            }
            case 10: {
                target.invoke();
                return;
            }
            case 11: {
                target.invoke();
                return;
            }
            case 12: {
                target.invoke();
                return;
            }
            case 13: {
                target.invoke();
                return;
            }
            case 14: {
                target.invoke();
                return;
            }
            case 15: {
                target.invoke();
                return;
            }
            default: {
                int classInit = VideoDetailActivity.DEFAULT_POSITION;
                target.invoke();
                return;
            }
        }
    }
}
