package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

// Key listener for the settings panel: mode 0 handles navigation and activation keys on the search
// entry above the category tabs, any other mode moves focus back to the selected category on DPAD left
public final class FocusKeyListener implements View.OnKeyListener {
    public final int mode;
    public final SettingsPanel2 host;

    public FocusKeyListener(SettingsPanel2 host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Mode 0 is the panel's own key handling; any other mode only handles DPAD left.
        switch (mode) {
            case 0: {
                SettingsPanel2 host = this.host;
                ArrayList items = host.navItems;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_ENTER) {
                        switch (keyCode) {
                            // Up focuses the last item; with an empty list focus stays put, but
                            // the key is still consumed.
                            case KeyEvent.KEYCODE_DPAD_UP: {
                                View target = (TextView) ListUtils.lastOrNull(items);
                                if (target != null) {
                                    target.requestFocus();
                                }
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                View target = (TextView) ListUtils.firstOrNull(items);
                                if (target != null) {
                                    target.requestFocus();
                                }
                                return true;
                            }
                            // Left goes to the main screen's sidebar; right opens the search page, like Enter.
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                host.navigator.invoke();
                                return true;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                host.buildSearchPage(true);
                                return true;
                            // Center falls out of the switch into the Enter handling below.
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                break;
                            default:
                                // Other keys are not consumed, so default handling still runs.
                                return false;
                        }
                    }
                    // Enter / center only act on the first press, not on key repeats
                    if (event.getRepeatCount() == 0) {
                        host.buildSearchPage(true);
                    }
                    return true;
                }
                // Key-up events are never consumed in this mode.
                return false;
            }
            default: {
                boolean handled;
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    handled = false;
                } else {
                    SettingsPanel2 host = this.host;
                    host.navItems.get(host.selectedCategory).requestFocus();
                    handled = true;
                }
                return handled;
            }
        }
    }
}
