package app.core;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

/**
 * Both kinds refresh the danmaku block section after an edit of its rules (SettingsPanel2's
 * DanmakuEdit: kind 0 after an added rule, 1 after a switch, a removal or a cloud refresh). The
 * argument must be a String (or null), or the cast throws.
 */
public final class PrefsListener implements ValueTransform {
    public final int kind;
    public final LinearLayout container;
    public final DanmakuBlockPlugin settings;
    public final SharedPreferences prefs;
    public final SettingsPanel2 owner;

    public PrefsListener(LinearLayout linearLayout, DanmakuBlockPlugin danmakuBlockPlugin, SharedPreferences sharedPreferences, SettingsPanel2 settingsPage, int i) {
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
                SettingsPanel2.refreshDanmakuBlock(this.container, this.settings, this.prefs, this.owner, (String) obj);
                return MediaHelper.UNIT;
            default:
                SettingsPanel2.refreshDanmakuBlock(this.container, this.settings, this.prefs, this.owner, (String) obj);
                return MediaHelper.UNIT;
        }
    }
}
