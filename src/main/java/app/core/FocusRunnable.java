/*
 * Moves input focus to a view chosen from a list, falling back to a title TextView when the list
 * yields nothing. Mode 0 treats the list as Views and picks the first focusable one. Any other
 * mode treats the first element as a FocusTarget and uses its view. Whichever view is chosen must
 * pass UiHelper.isUsable before requestFocus is called.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class FocusRunnable implements Runnable {
    public final int mode;
    /**
     * Holds Views in mode 0 and FocusTarget objects in every other mode; run casts elements to
     * match, so an element of the other type throws ClassCastException.
     */
    public final ArrayList views;
    public final TextView titleView;

    public FocusRunnable(ArrayList arrayList, TextView textView, int mode) {
        this.mode = mode;
        this.views = arrayList;
        this.titleView = textView;
    }

    @Override
    public final void run() {
        View target;
        switch (this.mode) {
            case 0:
                // Stays null when the list is empty or none of its views is focusable, which
                // selects titleView below.
                View view = null;
                Iterator it = this.views.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    if (((View) next).isFocusable()) {
                        view = (View) next;
                        break;
                    }
                }
                target = this.titleView;
                if (view != null) {
                    target = view;
                }
                // Focus is requested only when UiHelper.isUsable accepts the target, including
                // the titleView fallback.
                if (UiHelper.isUsable(target)) {
                    target.requestFocus();
                    return;
                }
                return;
            default:
                int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                // Yields null for an empty list, which selects titleView.
                FocusTarget focusTarget = (FocusTarget) CollectionUtils.firstOrNullList(this.views);
                target = this.titleView;
                if (focusTarget != null) {
                    target = focusTarget.view;
                }
                if (UiHelper.isUsable(target)) {
                    target.requestFocus();
                    return;
                }
                return;
        }
    }
}
