/*
 * Callback that takes a String and passes it, together with the stored layout, plugin, preferences
 * and panel, to SettingsPanel2.refreshPluginSection. Both mode values lead to the same call.
 */
package app.core;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

public final class PreferenceSaveAction implements ValueTransform {
    public final int mode;
    public final LinearLayout layout;
    public final RegionUnlockPlugin dataSource;
    public final SharedPreferences preferences;
    public final SettingsPanel2 picker;

    public PreferenceSaveAction(LinearLayout linearLayout, RegionUnlockPlugin plugin, SharedPreferences sharedPreferences, SettingsPanel2 panel, int i) {
        this.mode = i;
        this.layout = linearLayout;
        this.dataSource = plugin;
        this.preferences = sharedPreferences;
        this.picker = panel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // The argument must be a String, otherwise the cast throws ClassCastException.
                String str = (String) obj;
                SettingsPanel2.refreshPluginSection(this.layout, this.dataSource, this.preferences, this.picker, str);
                return MediaHelper.UNIT;
            default:
                String str2 = (String) obj;
                SettingsPanel2.refreshPluginSection(this.layout, this.dataSource, this.preferences, this.picker, str2);
                return MediaHelper.UNIT;
        }
    }
}
