package app.core;

import android.view.View;

/**
 * Closes the overlay kept in the holder when the button is clicked (kind 0, the emergency
 * notice's "got it"), giving the focus back.
 */
public final class HolderClickListener implements View.OnClickListener {
    public final ValueHolder holder;
    public final int kind;

    public HolderClickListener(ValueHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Object overlay = holder.value;
        if (overlay instanceof OverlayDismisser) {
            ((OverlayDismisser) overlay).dismiss(true);
        }
    }
}
