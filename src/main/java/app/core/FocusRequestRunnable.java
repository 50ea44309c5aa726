package app.core;

import android.view.View;

/**
 * Puts the focus on a view once the pass that added it is over (posted to an overlay's root).
 * Kind 1: the cancel button of the background upload panel.
 */
public final class FocusRequestRunnable implements Runnable {
    public final int kind;
    public final View view;

    public FocusRequestRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        view.requestFocus();
    }
}
