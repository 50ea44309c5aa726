/*
 * Refreshes the danmaku block settings in two steps. Phase 0 calls refreshCloudRules(false). Only
 * when that returns true does it schedule a phase 1 copy of itself on the panel's Activity UI
 * thread. Phase 1 calls SettingsPanel2.refreshDanmakuBlock with the same layout, plugin, prefs and
 * panel.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

public final class ViewUpdateTask implements Runnable {
    public final int phase;
    public final DanmakuBlockPlugin holder;
    public final SettingsPanel2 container;
    public final LinearLayout layout;
    public final SharedPreferences prefs;

    /**
     * Argument order alone selects the phase: this order makes phase 0, the cloud refresh step.
     */
    public   ViewUpdateTask(DanmakuBlockPlugin plugin, SettingsPanel2 panel, LinearLayout layout, SharedPreferences preferences) {
        this.phase = 0;
        this.holder = plugin;
        this.container = panel;
        this.layout = layout;
        this.prefs = preferences;
    }

    /**
     * This order makes phase 1, the UI step, and it carries the same four values.
     */
    public   ViewUpdateTask(LinearLayout layout, DanmakuBlockPlugin plugin, SharedPreferences preferences, SettingsPanel2 panel) {
        this.phase = 1;
        this.layout = layout;
        this.holder = plugin;
        this.prefs = preferences;
        this.container = panel;
    }

    @Override
    public final void run() {
        switch (this.phase) {
            case 0: {
                DanmakuBlockPlugin plugin = this.holder;
                if (plugin.refreshCloudRules(false)) {
                    SettingsPanel2 container = this.container;
                    LinearLayout layout = this.layout;
                    SharedPreferences prefs = this.prefs;
                    Context c = container.getContext();
                    // A context that is not an Activity gives no UI thread to post to, so the
                    // refresh result is dropped.
                    if (!(c instanceof Activity)) {
                        c = null;
                    }
                    Activity target = (Activity) c;
                    if (target != null) {
                        target.runOnUiThread(new ViewUpdateTask(layout, plugin, prefs, container));
                    }
                }
                return;
            }
            // Any phase other than 0 runs this UI step.
            default: {
                SettingsPanel2 container2 = this.container;
                LinearLayout layout2 = this.layout;
                DanmakuBlockPlugin plugin2 = this.holder;
                SharedPreferences prefs2 = this.prefs;
                SettingsPanel2.refreshDanmakuBlock(layout2, plugin2, prefs2, container2, null);
            }
        }
    }
}
