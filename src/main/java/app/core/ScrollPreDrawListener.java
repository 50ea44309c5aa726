/*
 * One-shot listener that scrolls a ScrollView to a fixed vertical offset just before its next
 * draw, when layout has sized the content. It then removes itself so later frames are untouched,
 * and returning true lets that frame draw.
 */
package app.core;

import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public final class ScrollPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int offset;
    public final ScrollView scrollView;

    public ScrollPreDrawListener(ScrollView scrollView, int i) {
        this.scrollView = scrollView;
        this.offset = i;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        ScrollView scrollView = this.scrollView;
        scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
        scrollView.scrollTo(0, this.offset);
        return true;
    }
}
