package app.core;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A settings row of focusable choices (kind 2: the colour swatches). D-pad focus entering the row
 * from outside lands on the choice focused last, not on the one nearest the previous focus.
 */
public final class FocusRowLayout extends LinearLayout {
    public final int kind;
    public View lastFocused;

    public FocusRowLayout(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        lastFocused = child;
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        View last = lastFocused;
        if (!hasFocus() && last != null && last.getParent() == this && last.isFocusable()) {
            views.add(last);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }
}
