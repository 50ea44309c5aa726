/*
 * Toggles one settings item when the D-pad centre or Enter key goes down, passing every captured
 * field unchanged to SettingsPanel2.toggleItem.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EnterKeyListener implements View.OnKeyListener {
    public final Flag navState;
    public final Binder items;
    public final String key;
    public final SponsorBlockPlugin adapter;
    public final SharedPreferences prefs;
    public final SettingsPanel2 host;
    public final ImageView icon;
    public final LinearLayout container;
    public final TextView label;

    public EnterKeyListener(Flag navState, Binder items, String key, SponsorBlockPlugin adapter, SharedPreferences prefs, SettingsPanel2 host, ImageView icon, LinearLayout container, TextView label) {
        this.navState = navState;
        this.items = items;
        this.key = key;
        this.adapter = adapter;
        this.prefs = prefs;
        this.host = host;
        this.icon = icon;
        this.container = container;
        this.label = label;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Action 0 is ACTION_DOWN; up events and other keys return false, so they stay available
        // to other handlers.
        if (event.getAction() != 0 || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
            return false;
        }
        // Only the first down event toggles. Auto-repeats from a held key are still consumed, so a
        // long press cannot flip the setting back and forth.
        if (event.getRepeatCount() == 0) {
            SettingsPanel2.toggleItem(this.navState, this.items, this.key, this.adapter, this.prefs, this.host, this.icon, this.container, this.label);
        }
        return true;
    }
}
