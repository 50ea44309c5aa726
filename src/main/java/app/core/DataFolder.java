/*
 * Lists the kinds of stored app data, each constant holding the folder name used for it, plus a
 * shared static MediaHelper named lookup.
 */
package app.core;

public enum DataFolder {
    SETTINGS("settings"),
    PLUGIN_CONFIGS("plugin-configs"),
    LOCAL_FAVORITES("local-favorites"),
    WATCH_HISTORY("watch-history"),
    USAGE_STATS("usage-stats"),
    SCREENSHOTS("screenshots"),
    ACCOUNTS("accounts");

    public static final MediaHelper lookup = new MediaHelper(27);
    public final String folderName;

    DataFolder(String str) {
        this.folderName = str;
    }
}
