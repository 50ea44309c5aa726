package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs once, before the user page's search panel is first drawn: focus goes to the panel's input.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View overlay;
    public final BiliSpaceSearch search;

    public PreDrawListener(View overlay, BiliSpaceSearch search) {
        this.overlay = overlay;
        this.search = search;
    }

    @Override
    public final boolean onPreDraw() {
        this.overlay.getViewTreeObserver().removeOnPreDrawListener(this);
        if (this.search.searchInput != null) {
            this.search.searchInput.requestFocus();
        }
        return true;
    }
}
