/*
 * One-shot pre-draw listener that acts once the scroll view is laid out. When the owner has a
 * popup open, it stores the saved position as the owner's focusIndex. Otherwise, if restoreFocus
 * is set, it focuses the child at that position inside the scroll view's first child.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public final class ScrollRestorer implements ViewTreeObserver.OnPreDrawListener {
    public final ScrollView scrollView;
    public final SettingsPanel owner;
    public final MutableInt position;
    public final boolean restoreFocus;

    public ScrollRestorer(
            ScrollView scrollView,
            SettingsPanel owner,
            MutableInt position,
            boolean restoreFocus) {
        this.scrollView = scrollView;
        this.owner = owner;
        this.position = position;
        this.restoreFocus = restoreFocus;
    }

    @Override
    public final boolean onPreDraw() {
        // The listener removes itself first, so it runs only once, even on the early returns
        // below.
        scrollView.getViewTreeObserver().removeOnPreDrawListener(this);

        if (owner.popup != null) {
            owner.focusIndex = position.value;
            // Returning true lets the frame draw in every case.
            return true;
        }
        if (!restoreFocus) return true;

        View content = scrollView.getChildAt(0);
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : null;
        // Non-ViewGroup content or a position out of range focuses nothing and leaves focusIndex2
        // unchanged.
        if (parent != null && position.value >= 0 && position.value < parent.getChildCount()) {
            parent.getChildAt(position.value).requestFocus();
            owner.focusIndex2 = -1;
        }
        return true;
    }
}
