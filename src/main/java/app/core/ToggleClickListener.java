/*
 * One click listener that serves two settings-row roles, chosen by which constructor built it.
 * Both roles pass the same captured flags, plugin, views, preferences and owner panel to static
 * SettingsPanel2 handlers, so the listener keeps no state of its own.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final Flag first;
    public final Plugin helper;
    public final Flag second;
    public final LinearLayout container;
    public final SharedPreferences prefs;
    public final TextView titleView;
    public final SettingsPanel2 owner;
    public final TextView subtitleView;

    /**
     * Sets mode 1. The parameter order differs from the other constructor, and that order alone
     * decides which mode the listener gets.
     */
    public ToggleClickListener(Flag state, Plugin helper, Flag subTable, LinearLayout panel, SharedPreferences prefs, TextView title, SettingsPanel2 owner, TextView subtitle) {
        this.mode = 1;
        this.first = state;
        this.helper = helper;
        this.second = subTable;
        this.container = panel;
        this.prefs = prefs;
        this.titleView = title;
        this.owner = owner;
        this.subtitleView = subtitle;
    }

    /**
     * Sets mode 0, whose clicks always go to the plugin-enabled toggle.
     */
    public ToggleClickListener(Flag state, Flag subTable, SharedPreferences prefs, Plugin helper, TextView title, SettingsPanel2 owner, LinearLayout panel, TextView subtitle) {
        this.mode = 0;
        this.first = state;
        this.second = subTable;
        this.prefs = prefs;
        this.helper = helper;
        this.titleView = title;
        this.owner = owner;
        this.container = panel;
        this.subtitleView = subtitle;
    }

    /**
     * Mode 0 always toggles the plugin. Any other mode checks first.value on each click, so the
     * branch can change between clicks as the flag changes.
     */
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LinearLayout linearLayout = this.container;
                TextView textView = this.subtitleView;
                SettingsPanel2.togglePluginEnabled(this.first, this.helper, this.second, linearLayout, this.prefs, this.titleView, this.owner, textView);
                return;
            default:
                Flag flag = this.first;
                // A true flag opens or closes the subsection. A false flag goes to the enable
                // toggle, which takes the title view in addition to the subtitle.
                if (flag.value) {
                    SettingsPanel2.toggleSubsection(flag, this.helper, this.second, this.container, this.subtitleView, this.owner, this.prefs);
                    return;
                } else {
                    SettingsPanel2.togglePluginEnabled(flag, this.helper, this.second, this.container, this.prefs, this.titleView, this.owner, this.subtitleView);
                    return;
                }
        }
    }
}
