/*
 * Forces a cloud-rule refresh on the plugin, then posts the outcome to the UI thread as a
 * CloudRefreshTask carrying the callback, the success flag and the panel. The two branches do the
 * same work and differ only in the mode, 0 or 1, passed on to the task. refreshCloudRules runs on
 * whatever thread executes this runnable, and only the follow-up switches to the UI thread.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final DanmakuBlockPlugin plugin;
    public final SettingsPanel2 view;
    public final ValueTransform callback;

    public UiUpdateRunnable(DanmakuBlockPlugin danmakuBlockPlugin, SettingsPanel2 settingsPanel2, ValueTransform valueTransform, int mode) {
        this.mode = mode;
        this.plugin = danmakuBlockPlugin;
        this.view = settingsPanel2;
        this.callback = valueTransform;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                boolean refreshed = this.plugin.refreshCloudRules(true);
                SettingsPanel2 panel = this.view;
                Context context = panel.getContext();
                Activity activity;
                // The panel's context is used only when it is an Activity. With any other context,
                // such as a ContextWrapper, the result is dropped and the callback never runs.
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    activity = null;
                }
                if (activity != null) {
                    activity.runOnUiThread(new CloudRefreshTask(this.callback, refreshed, panel, 0));
                }
                break;
            }
            default: {
                boolean refreshed = this.plugin.refreshCloudRules(true);
                SettingsPanel2 panel = this.view;
                Context context = panel.getContext();
                Activity activity;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    activity = null;
                }
                if (activity != null) {
                    activity.runOnUiThread(new CloudRefreshTask(this.callback, refreshed, panel, 1));
                }
                break;
            }
        }
    }
}
