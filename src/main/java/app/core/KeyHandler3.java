/*
 * Key listener for a popup, driven by a stored OverlayDismisser. The kind chosen at construction
 * sets the behaviour: kind 1 reacts only to confirm keys. Every other kind also swallows arrow
 * keys and reports the missing holder as "host" for 0 or "popupHost" for the rest. A confirm key
 * dismisses the overlay only on the first key-down and not on auto-repeats.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import java.util.LinkedHashSet;

public final class KeyHandler3 implements View.OnKeyListener {
    /**
     * Any value other than 0 or 1 falls through to the default branch, which differs from kind 0
     * only in the property name it reports.
     */
    public final int kind;
    public final ValueHolder host;

    public KeyHandler3(final ValueHolder host, final int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    /**
     * The View argument is ignored; all state comes from host, whose value must be set before a
     * confirm key arrives.
     */
    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                return onNavigationKey(this.host, keyCode, keyEvent, "host");
            case 1:
                return onConfirmKey(this.host, keyCode, keyEvent);
            default:
                return onNavigationKey(this.host, keyCode, keyEvent, "popupHost");
        }
    }

    // Arrow keys are consumed without dismissing; center and enter dismiss on the first press.
    private static boolean onNavigationKey(ValueHolder holder, int keyCode, KeyEvent keyEvent, String propertyName) {
        // Key-up events and unlisted keys return false, so the view's own handling still sees
        // them.
        boolean handled = false;
        // Action 0 is KeyEvent.ACTION_DOWN.
        if (keyEvent.getAction() == 0) {
            switch (keyCode) {
                // Codes 19 to 22 are the four D-pad directions; consuming them keeps focus from
                // leaving the popup.
                case 19:
                case 20:
                case 21:
                case 22:
                    handled = true;
                    break;
                // 23 is D-pad center and 66 is Enter.
                case 23:
                case 66:
                    // Auto-repeated presses still return true but skip the dismiss, so holding the
                    // key dismisses once.
                    if (keyEvent.getRepeatCount() == 0) {
                        Object value = holder.value;
                        if (value == null) {
                            // An empty holder raises the uninitialized-property error named after
                            // propertyName instead of a null cast.
                            UtilsKt.throwUninitialized(propertyName);
                            throw null;
                        }
                        OverlayDismisser dismisser = (OverlayDismisser) value;
                        LinkedHashSet instances = OverlayDismisser.pendingSessions;
                        dismisser.dismiss(true);
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    /**
     * Unlike the navigation variant, arrow keys return false here, so focus can move out of the
     * view.
     */
    private static boolean onConfirmKey(ValueHolder holder, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (keyEvent.getRepeatCount() == 0) {
                Object value = holder.value;
                if (value == null) {
                    UtilsKt.throwUninitialized("popupHost");
                    throw null;
                }
                OverlayDismisser dismisser = (OverlayDismisser) value;
                LinkedHashSet instances = OverlayDismisser.pendingSessions;
                dismisser.dismiss(true);
            }
            // Repeats are consumed as well, so a held key neither dismisses twice nor reaches
            // other listeners.
            return true;
        }
        return false;
    }
}
