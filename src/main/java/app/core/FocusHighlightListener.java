/*
 * Forwards focus changes on a tab to PgcHomeView.onTabFocusChanged, adding the item list, text
 * view and animation flag captured at construction. This lets one host method serve every tab, and
 * the View argument itself is dropped.
 */
package app.core;

import android.view.View;

import java.util.List;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final List items;
    public final RotatedTextView textView;
    public final boolean animated;
    public final PgcHomeView host;

    public FocusHighlightListener(List list, RotatedTextView textView, boolean animated, PgcHomeView pgcHomeView) {
        this.items = list;
        this.textView = textView;
        this.animated = animated;
        this.host = pgcHomeView;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        this.host.onTabFocusChanged(this.items, this.textView, this.animated, focused);
    }
}
