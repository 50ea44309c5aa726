package app.core;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

/**
 * Both kinds refresh the danmaku block section. The argument must be a String, or the cast throws.
 */
public final class PrefsListener implements ValueTransform {
    public final int kind;
    public final LinearLayout container;
    public final DanmakuBlockPlugin settings;
    public final SharedPreferences prefs;
    public final SettingsPage owner;

    public PrefsListener(LinearLayout linearLayout, DanmakuBlockPlugin danmakuBlockPlugin, SharedPreferences sharedPreferences, SettingsPage settingsPage, int i) {
        this.kind = i;
        this.container = linearLayout;
        this.settings = danmakuBlockPlugin;
        this.prefs = sharedPreferences;
        this.owner = settingsPage;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                SettingsPage.refreshDanmakuBlock(this.container, this.settings, this.prefs, this.owner, (String) obj);
                return MediaHelper.UNIT;
            default:
                SettingsPage.refreshDanmakuBlock(this.container, this.settings, this.prefs, this.owner, (String) obj);
                return MediaHelper.UNIT;
        }
    }
}
