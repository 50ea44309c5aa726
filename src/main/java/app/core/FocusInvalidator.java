/*
 * Redraws a ToggleView whenever a view this listener is attached to gains or loses focus.
 */
package app.core;

import android.view.View;

public final class FocusInvalidator implements View.OnFocusChangeListener {
    public final int mode;
    public final ToggleView view;

    public FocusInvalidator(ToggleView toggleView, int i) {
        this.mode = i;
        this.view = toggleView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean z) {
        // Mode 0, mode 1 and any other value all take the same action, so mode does not change
        // behaviour; invalidate only schedules a redraw.
        switch (this.mode) {
            case 0:
                this.view.invalidate();
                return;
            case 1:
                this.view.invalidate();
                return;
            default:
                this.view.invalidate();
                return;
        }
    }
}
