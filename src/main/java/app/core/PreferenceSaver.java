/*
 * Toggle callback for two danmaku block settings. Kind 0 sets devOverlay and any other kind sets
 * renderStats on the shared DanmakuBlockConfig. Either way the whole config is then written
 * through DanmakuBlockPlugin.saveConfig into prefs.
 */
package app.core;

import android.content.SharedPreferences;

/**
 * Lambda persisting a single boolean setting into [settings] and saving it
 * through [saver].
 */
public final class PreferenceSaver implements ValueTransform {
    public final DanmakuBlockConfig settings;
    public final DanmakuBlockPlugin saver;
    public final SharedPreferences prefs;
    public final int kind;

    public PreferenceSaver(DanmakuBlockConfig danmakuBlockSettings, DanmakuBlockPlugin danmakuBlockSettingsStore, SharedPreferences sharedPreferences, int kind) {
        this.kind = kind;
        this.settings = danmakuBlockSettings;
        this.saver = danmakuBlockSettingsStore;
        this.prefs = sharedPreferences;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        // The argument must be a non-null Boolean; anything else fails on the cast or on unboxing
        // before any setting changes.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (kind) {
            case 0: {
                settings.devOverlay = booleanValue;
                saver.saveConfig(this.prefs, this.settings);
                break;
            }
            default: {
                settings.renderStats = booleanValue;
                saver.saveConfig(this.prefs, this.settings);
                break;
            }
        }
        return MediaHelper.UNIT;
    }
}
