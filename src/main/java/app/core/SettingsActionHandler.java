package app.core;

import android.content.SharedPreferences;

import com.elvetix.bt.R;

/**
 * The settings panel's no-argument actions, chosen by kind: 20 the custom background was changed
 * from the download/upload panel, 21 confirm "reset all settings", 22 the reset dialog was
 * cancelled, 23 leave the settings search, 26 the sideload panel closed, 27 back from the kids
 * mode page, 28 the kids mode page closed. Each returns MediaHelper.UNIT.
 */
public final class SettingsActionHandler implements ItemSource {
    public final SettingsPanel2 panel;
    public final int kind;

    public SettingsActionHandler(SettingsPanel2 panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        SettingsPanel2 panel = this.panel;
        switch (this.kind) {
            case 21:
                // Every setting of the settings categories (the exportable keys) goes back to its
                // default; hidden keys (search history, WebDAV login), plug-in data, accounts and
                // history are kept.
                SharedPreferences prefs = AppPrefs.prefs;
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    for (Object key : AppPrefs.exportableKeys()) {
                        if (!AppPrefs.isPluginKey((String) key) && !AppPrefs.hiddenKeys.contains(key)) {
                            editor.remove((String) key);
                        }
                    }
                    editor.commit();
                }
                panel.popup = null;
                panel.applyScrollbarStyle();
                panel.rebuildCategories();
                panel.refreshSettings();
                panel.showToast(panel.getContext().getString(R.string.settings_other_reset_all));
                break;
            case 23:
                panel.closeSearchPage();
                break;
            case 27:
                panel.refreshSettings();
                SettingsPanel2.focusCategory(panel, 1);
                break;
            default:
                // 20, 22, 26 and 28: the popup is gone; rows re-read what may have changed.
                panel.popup = null;
                panel.runRefreshCallbacks();
                break;
        }
        return MediaHelper.UNIT;
    }

    /**
     * The Kotlin-style Unit call of invoke, as the upload task calls it once the new background
     * is stored.
     */
    public final void apply() {
        invoke();
    }

    /**
     * Leaves a sub-page (the kids mode page) for its category.
     */
    public final void goBack() {
        invoke();
    }
}
