/*
 * When invoked, calls the owner's restoreFocusTo with the stored target view, then returns
 * MediaHelper.UNIT. mode selects a switch branch, but every branch makes that same call, so the
 * result never depends on mode.
 */
package app.core;

import android.view.View;

public final class ViewRunnable implements ItemSource {
    public final int mode;
    public final SettingsPanel2 owner;
    public final View target;

    public ViewRunnable(SettingsPanel2 owner, View target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        View target = this.target;
        switch (this.mode) {
            case 0: { owner.restoreFocusTo(target); break; }
            case 1: { owner.restoreFocusTo(target); break; }
            case 2: { owner.restoreFocusTo(target); break; }
            case 3: { owner.restoreFocusTo(target); break; }
            default: { owner.restoreFocusTo(target); break; }
        }
        return MediaHelper.UNIT;
    }
}
