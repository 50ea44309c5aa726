/*
 * Runnable that passes a cloud refresh result to a callback and, when notify is false, shows a
 * short "cloud refresh failed" toast on the settings view.
 */
package app.core;

import com.elvetix.bt.R;

public final class CloudRefreshTask implements Runnable {

    /**
     * Only zero is told apart; any other value takes the default branch.
     */
    public final int mode;
    public final ValueTransform callback;
    public final boolean notify;
    public final SettingsPanel2 view;

    public CloudRefreshTask(ValueTransform callback, boolean notify, SettingsPanel2 view, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.notify = notify;
        this.view = view;
    }

    @Override
    public final void run() {
        // Mode 0 hands the callback null, and every other mode hands it the string
        // "cloud_refresh"; the toast step is the same in both.
        switch (mode) {
            case 0:
                callback.invoke(null);
                if (!notify) {
                    UiHelper.showToast(view, R.string.settings_plugin_dm_cloud_refresh_failed, view.getContext(), 0);
                }
                break;
            default:
                callback.invoke("cloud_refresh");
                if (!notify) {
                    UiHelper.showToast(view, R.string.settings_plugin_dm_cloud_refresh_failed, view.getContext(), 0);
                }
                break;
        }
    }
}
