package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RegionItemClickListener implements View.OnClickListener {
    public final RegionItemFlag isEnabled;
    public final RegionCheckBox checkbox;
    public final String baseUrl;
    public final LinearLayout container;
    public final SharedPreferences prefs;
    public final SettingsPanel panel;
    public final ImageView icon;
    public final TextView nameView;
    public final RegionUnlockController plugin;

    public RegionItemClickListener(RegionItemFlag isEnabled, RegionCheckBox checkbox, String baseUrl, RegionUnlockController plugin, SharedPreferences prefs, SettingsPanel panel, ImageView icon, LinearLayout container, TextView nameView) {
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
        SettingsPanel.toggleItem(this.isEnabled, this.checkbox, this.baseUrl, this.plugin, this.prefs, this.panel, this.icon, container, nameView);
    }
}
