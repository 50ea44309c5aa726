/*
 * Opens one of three passcode dialogs, chosen by the mode fixed at construction, and returns
 * MediaHelper.NO_RESULT in every case. Mode 0 checks an entered code against the stored kids-mode
 * hash. Mode 1 opens a dialog for setting a code. Any other mode checks against the app-lock hash.
 * Each dialog reports back through a SettingChangeHandler on the panel, with its own code: 24, 26
 * or 25.
 */
package app.core;

import android.app.Activity;

import com.elvetix.bt.R;

public final class NumpadLauncher implements ItemSource {

    public final int mode;
    public final Activity activity;
    public final SettingsPanel2 panel;

    public NumpadLauncher(Activity activity, SettingsPanel2 panel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.panel = panel;
    }

    @Override
    public final Object invoke() {
        SettingsPanel2 host = this.panel;
        switch (this.mode) {
            case 0: {
                String verifyTitle = UiHelper.getLocalizedString(host, R.string.numpad_verify_kids_title, "getString(...)");
                String kidsHash = AppPrefs.getStringPref("kids_mode_hash", "");
                SettingChangeHandler handler = new SettingChangeHandler(host, 24, false);
                // A missing kids-mode hash becomes an empty string, so the dialog is never given
                // null.
                MediaHelper.showPasscodeDialog(activity, verifyTitle, kidsHash == null ? "" : kidsHash, "", true, false, null, handler);
                break;
            }
            case 1: {
                String setTitle = UiHelper.getLocalizedString(host, R.string.numpad_set_title, "getString(...)");
                SettingChangeHandler onResult = new SettingChangeHandler(host, 26, false);
                MediaHelper.showUnlockDialog(activity, setTitle, onResult);
                break;
            }
            // Every mode other than 0 or 1 lands here.
            default: {
                String title = UiHelper.getLocalizedString(host, R.string.numpad_verify_title, "getString(...)");
                String hash = AppPrefs.appLockHash();
                SettingChangeHandler handler = new SettingChangeHandler(host, 25, false);
                MediaHelper.showPasscodeDialog(activity, title, hash, "", true, false, null, handler);
                break;
            }
        }
        return MediaHelper.NO_RESULT;
    }
}
