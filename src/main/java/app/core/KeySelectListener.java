/*
 * Runs handler once when the D-pad centre or Enter key is pressed, and consumes the down events of
 * those keys even when they repeat. Both variants behave the same.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

public final class KeySelectListener implements View.OnKeyListener {
    public final int variant;
    public final ItemSource handler;

    public KeySelectListener(ItemSource handler, int i) {
        this.variant = i;
        this.handler = handler;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.variant) {
            case 0:
                boolean z = false;
                // Action 0 is ACTION_DOWN, and codes 23 and 66 are DPAD_CENTER and ENTER; up
                // events and other keys are left unconsumed.
                if (keyEvent.getAction() == 0 && (i == 23 || i == 66)) {
                    z = true;
                    // A held key sends repeats, and only the first press runs the handler.
                    if (keyEvent.getRepeatCount() == 0) {
                        this.handler.invoke();
                    }
                }
                return z;
            default:
                boolean z2 = false;
                if (keyEvent.getAction() == 0 && (i == 23 || i == 66)) {
                    z2 = true;
                    if (keyEvent.getRepeatCount() == 0) {
                        this.handler.invoke();
                    }
                }
                return z2;
        }
    }
}
