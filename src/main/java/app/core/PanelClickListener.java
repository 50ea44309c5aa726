package app.core;

import android.view.View;

/**
 * A click on a panel's button, by kind. Kind 0 is the cancel button of the background upload
 * panel (SettingChangeHandler kind 18): its overlay closes, as the Enter key does there
 * (KeyDispatchListener kind 0).
 */
public final class PanelClickListener implements View.OnClickListener {
    public final int kind;
    public final DownloadDetailPanel panel;

    public PanelClickListener(int kind, DownloadDetailPanel panel) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        OverlayDismisser overlay = (OverlayDismisser) panel.activityRef;
        if (overlay != null) {
            overlay.dismiss(true);
        }
    }
}
