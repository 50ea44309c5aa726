/*
 * Click handler that closes an overlay kept in a shared ValueHolder by calling dismiss(true) on
 * it. Every type value takes the same action. The type only decides which name is reported when
 * the holder is still empty at click time: host for type 0, popupHost for any other type.
 */
package app.core;

import android.view.View;

public final class HostClickListener implements View.OnClickListener {
    public final int type;
    /**
     * The holder is read on each click, not at construction, so the overlay can be stored in it
     * after this listener is made; its value must be an OverlayDismisser or the cast fails.
     */
    public final ValueHolder host;

    public HostClickListener(ValueHolder refHolder, int type) {
        this.type = type;
        this.host = refHolder;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 names the empty value host; the nested cases 1 to 3 and their default all behave
        // alike and name it popupHost.
        switch (this.type) {
            case 0: {
                // A null value means the overlay was never set, so an error is raised instead of
                // silently ignoring the click.
                OverlayDismisser dismisser = (OverlayDismisser) this.host.value;
                if (dismisser != null) {
                    dismisser.dismiss(true);
                    return;
                } else {
                    UtilsKt.throwUninitialized("host");
                    throw null;
                }
            }
            default: {
                ValueHolder ref = this.host;
                switch (this.type) {
                    case 1: {
                        OverlayDismisser dismisser = (OverlayDismisser) ref.value;
                        if (dismisser != null) {
                            dismisser.dismiss(true);
                            return;
                        } else {
                            UtilsKt.throwUninitialized("popupHost");
                            throw null;
                        }
                    }
                    case 2: {
                        OverlayDismisser dismisser = (OverlayDismisser) ref.value;
                        if (dismisser != null) {
                            dismisser.dismiss(true);
                            return;
                        } else {
                            UtilsKt.throwUninitialized("popupHost");
                            throw null;
                        }
                    }
                    case 3: {
                        OverlayDismisser dismisser = (OverlayDismisser) ref.value;
                        if (dismisser != null) {
                            dismisser.dismiss(true);
                            return;
                        } else {
                            UtilsKt.throwUninitialized("popupHost");
                            throw null;
                        }
                    }
                    default: {
                        OverlayDismisser dismisser = (OverlayDismisser) ref.value;
                        if (dismisser != null) {
                            dismisser.dismiss(true);
                            return;
                        } else {
                            UtilsKt.throwUninitialized("popupHost");
                            throw null;
                        }
                    }
                }
            }
        }
    }
}
