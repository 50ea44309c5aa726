package app.core;

import android.content.SharedPreferences;

import com.elvetix.bt.R;

/**
 * OK of a region server's edit dialog (ActionMenuTask 1, DialogClickListener 0): the server takes
 * the typed name and URL (its area stays). A refused edit shows the plug-in's error code; a saved
 * one redraws the section with focus on the server ("name|url" to listener).
 */
public final class RegionSaver implements BinaryFunction {
    public final SettingsPanel2 panel;
    public final RegionUnlockPlugin handler;
    public final SharedPreferences prefs;
    public final RegionEntry entry;
    public final ValueTransform listener;

    public RegionSaver(SettingsPanel2 panel, RegionUnlockPlugin handler, SharedPreferences prefs, RegionEntry entry, ValueTransform listener) {
        this.panel = panel;
        this.handler = handler;
        this.prefs = prefs;
        this.entry = entry;
        this.listener = listener;
    }

    @Override
    public final Object apply(Object name, Object url) {
        String error = this.handler.renameEntry(this.prefs, this.entry.name, this.entry.baseUrl, (String) name, (String) url, this.entry.area);
        if (error != null) {
            this.panel.showMessage(this.panel.getContext().getString(R.string.settings_plugin_region_unlock_url_invalid) + " (" + error + ")");
            return MediaHelper.UNIT;
        }
        this.listener.invoke(StringUtils2.trim((String) name).toString() + "|" + CommonUtils.stripUrlParams((String) url));
        return MediaHelper.UNIT;
    }
}
