/*
 * A click listener that keeps all the state of one settings row: its flag, binder, URL string,
 * plugin, preferences, panel and views. On each click it passes all of that to
 * SettingsPanel2.toggleItem. The toggling itself happens in the panel, and this class only carries
 * the captured state.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Toggles a skip category of the sponsor plug-in when its row is clicked (EnterKeyListener does it for the keys). */
public final class RegionItemClickListener implements View.OnClickListener {
    public final Flag isEnabled;
    public final Binder checkbox;
    public final String baseUrl;
    public final LinearLayout container;
    public final SharedPreferences prefs;
    public final SettingsPanel2 panel;
    public final ImageView icon;
    public final TextView nameView;
    public final SponsorBlockPlugin plugin;

    /**
     * The fields are final, so every click works on the same objects captured here. It does not
     * look the row up again.
     */
    public RegionItemClickListener(Flag isEnabled, Binder checkbox, String baseUrl, SponsorBlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, ImageView icon, LinearLayout container, TextView nameView) {
        this.isEnabled = isEnabled;
        this.checkbox = checkbox;
        this.baseUrl = baseUrl;
        this.plugin = plugin;
        this.prefs = prefs;
        this.panel = panel;
        this.icon = icon;
        this.container = container;
        this.nameView = nameView;
    }

    @Override
    public final void onClick(View view) {
        LinearLayout container = this.container;
        TextView nameView = this.nameView;
        // The arguments go in the order toggleItem declares, which differs from this constructor's
        // order for plugin, prefs and container.
        SettingsPanel2.toggleItem(this.isEnabled, this.checkbox, this.baseUrl, this.plugin, this.prefs, this.panel, this.icon, container, nameView);
    }
}
