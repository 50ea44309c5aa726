/*
 * Keeps per-plugin on/off flags in SharedPreferences under "plugin_enabled_" plus the plugin id. A
 * plugin with no stored flag counts as enabled only if it is in defaultPlugins. Writes use apply,
 * so they reach the in-memory preferences at once and are saved to disk asynchronously.
 */
package app.core;

import android.content.SharedPreferences;

import java.util.Set;

/** Namespaced enable/disable flags for plugins. SponsorBlock defaults on. */
public final class PluginPrefs {

    public static final Set<String> defaultPlugins = AppContextHolder.singletonSet("sponsor_block");

    public static boolean isPluginEnabled(SharedPreferences sp, String pluginId) {
        UtilsKt.checkParameterIsNotNull("pluginId", pluginId);
        return sp.getBoolean("plugin_enabled_" + pluginId, defaultPlugins.contains(pluginId));
    }

    public static void setPluginEnabled(SharedPreferences sp, String pluginId, boolean enabled) {
        UtilsKt.checkParameterIsNotNull("pluginId", pluginId);
        sp.edit().putBoolean("plugin_enabled_" + pluginId, enabled).apply();
    }
}
