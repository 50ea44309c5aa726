package app.core;

/**
 * A plug-in that BTApp.onCreate loads and registers in ItemRegistry. The id is the key for the
 * registry, for the "plugin_enabled_" flag in PluginPrefs and for the config server's routes.
 */
public abstract class Plugin {

    /**
     * Stable id, for example "sponsor_block"; it must not change between releases.
     */
    public abstract String getId();

    /**
     * Display name in the app's current language.
     */
    public abstract String getName();

    public abstract String getVersion();

    /**
     * One-line description shown under the name in the plug-in list.
     */
    public abstract String getDescription();
}
