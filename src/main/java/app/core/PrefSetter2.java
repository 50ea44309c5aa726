/*
 * ValueTransform that writes one setting into a shared Binder and then saves the whole config
 * through saveConfig. Branch selects the field: 0 to 4 take a Boolean for enabled, autoSkip,
 * showToast, showMarkers or muteSegments, and any other branch takes an Integer threshold. It
 * returns MediaHelper.UNIT.
 */
package app.core;

import android.content.SharedPreferences;

public final class PrefSetter2 implements ValueTransform {
    public final int branch;
    public final Binder settings;
    public final SponsorBlockPlugin store;
    public final SharedPreferences prefs;

    public PrefSetter2(Binder config, SponsorBlockPlugin plugin, SharedPreferences sharedPreferences, int i) {
        branch = i;
        settings = config;
        store = plugin;
        prefs = sharedPreferences;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (branch) {
            case 0: {
                // The cast and unboxing assume the caller passes the matching type. A null or
                // mismatched value throws before anything is saved.
                Boolean bool = (Boolean) obj;
                settings.enabled = bool.booleanValue();
                // Every branch saves the full config, not just the one changed field.
                store.saveConfig(prefs, settings);
                break;
            }
            case 1: {
                Boolean bool2 = (Boolean) obj;
                settings.autoSkip = bool2.booleanValue();
                store.saveConfig(prefs, settings);
                break;
            }
            case 2: {
                Boolean bool3 = (Boolean) obj;
                settings.showToast = bool3.booleanValue();
                store.saveConfig(prefs, settings);
                break;
            }
            case 3: {
                Boolean bool4 = (Boolean) obj;
                settings.showMarkers = bool4.booleanValue();
                store.saveConfig(prefs, settings);
                break;
            }
            case 4: {
                Boolean bool5 = (Boolean) obj;
                settings.muteSegments = bool5.booleanValue();
                store.saveConfig(prefs, settings);
                break;
            }
            // Any branch outside 0 to 4, for example 5 or -1, is treated as the threshold setting.
            default: {
                Integer num = (Integer) obj;
                settings.threshold = num.intValue();
                store.saveConfig(prefs, settings);
                break;
            }
        }
        return MediaHelper.UNIT;
    }
}
