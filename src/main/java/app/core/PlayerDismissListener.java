package app.core;

import android.widget.PopupWindow;

import com.elvetix.bt.NativePlayerActivity;

/**
 * The list popups of the player went away: kind 0 is the quality popup, kind 1 the speed popup.
 * The activity forgets the popup, the controls hide again after their delay and the focus goes
 * back to the player.
 */
public final class PlayerDismissListener implements PopupWindow.OnDismissListener {
    public final NativePlayerActivity activity;
    public final int kind;

    public PlayerDismissListener(NativePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss() {
        NativePlayerActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.qualityPopup = null;
                break;
            default:
                activity.speedPopup = null;
                break;
        }
        activity.scheduleHideControls();
        activity.restoreFocus();
    }
}
