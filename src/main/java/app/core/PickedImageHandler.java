package app.core;

import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.io.File;

/**
 * Applies a picked custom background (the saved File from PickResultCallback kind 1) on the UI
 * thread: the path is stored with the user-image mode (3) and the background is shown, as for an
 * image uploaded from a phone; the settings rows are refreshed. A null file shows the save
 * failure toast.
 */
public final class PickedImageHandler implements ValueTransform {
    public final SettingsPanel2 panel;
    public final NativeMainActivity activity;

    public PickedImageHandler(SettingsPanel2 panel, NativeMainActivity activity) {
        this.panel = panel;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        if (file == null) {
            Toast.makeText(activity, R.string.bg_image_qr_save_failed, Toast.LENGTH_SHORT).show();
            return MediaHelper.UNIT;
        }
        AppPrefs.putStringPref("custom_background_user_path", file.getAbsolutePath());
        AppPrefs.putIntPref("custom_background_mode", 3);
        activity.applyCustomBackground();
        panel.refreshSettings();
        return MediaHelper.UNIT;
    }
}
