/*
 * Runs one of two actions on a FilePickerDialog, chosen by mode. Mode 0 closes the dialog and
 * passes its current directory to the callback; any other value drops the dialog reference.
 */
package app.core;

import java.io.File;
import java.util.LinkedHashSet;

public final class CacheCleanupAction implements ItemSource {
    public final int mode;
    public final FilePickerDialog owner;

    public CacheCleanupAction(FilePickerDialog fileBrowserDialog, int i) {
        this.mode = i;
        this.owner = fileBrowserDialog;
    }

    @Override
    public final Object invoke() {
        FilePickerDialog fileBrowserDialog = this.owner;
        switch (this.mode) {
            case 0:
                // The directory is read first and handed to the callback only after the dismiss.
                File file = fileBrowserDialog.currentDir;
                OverlayDismisser popupDialog = fileBrowserDialog.dialog;
                if (popupDialog != null) {
                    LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                    popupDialog.dismiss(true);
                }
                fileBrowserDialog.callback.invoke(file);
                return MediaHelper.UNIT;
            default:
                fileBrowserDialog.dialog = null;
                return MediaHelper.UNIT;
        }
    }
}
