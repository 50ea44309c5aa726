package app.core;

import android.view.View;

/**
 * Closes what a dialog built before its overlay existed, through the holder its callbacks share.
 * Kinds 0, 1 and 2 are Cancel buttons (group picker input, date range dialog, cookie login form):
 * they dismiss the overlay the holder was filled with once it showed. Kind 3 runs when the
 * offline download detail overlay goes away and unregisters the OfflineCache listener the holder
 * keeps, so the closed panel stops receiving progress.
 */
public final class CancelClick implements Action, View.OnClickListener {
    public final ValueHolder holder;
    public final int kind;

    public CancelClick(ValueHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Object value = this.holder.value;
        if (this.kind == 3) {
            OfflineCache.listeners.remove(value);
            return MediaHelper.UNIT;
        }
        // The holder is filled right after the overlay is shown; a click before that is a bug.
        if (value == null) {
            UtilsKt.throwUninitialized("overlay");
            throw null;
        }
        ((OverlayDismisser) value).dismiss(true);
        return MediaHelper.UNIT;
    }

    @Override
    public final void onClick(View view) {
        invoke();
    }
}
