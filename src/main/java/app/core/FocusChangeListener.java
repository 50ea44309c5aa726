/*
 * Forwards each focus change of a view to the owner's setFocusedState. mode is stored, but both
 * switch branches make the same call, so every mode behaves alike.
 */
package app.core;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final FocusStateView owner;

    public FocusChangeListener(FocusStateView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0: { owner.setFocusedState(hasFocus); break; }
            default: { owner.setFocusedState(hasFocus); break; }
        }
    }
}
