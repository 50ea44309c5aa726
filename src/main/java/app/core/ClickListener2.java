package app.core;

import android.view.View;

/**
 * A click listener that runs a no-argument action, the kind telling its uses apart: kind 1 is the
 * dimmed backdrop of CardOptionsHelper's overlays (a tap outside the menu closes it).
 */
public final class ClickListener2 implements View.OnClickListener {
    public final ItemSource action;
    public final int kind;

    public ClickListener2(ItemSource action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }
}
