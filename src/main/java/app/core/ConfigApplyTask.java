/*
 * Runnable that checks a MourningConfig against the current time and passes the boolean result to
 * MourningModeManager.setMourningState, so the global mourning state follows the config the task
 * was built with.
 */
package app.core;

import java.util.Date;
import java.util.List;

public final class ConfigApplyTask implements Runnable {
    public final int variant;
    public final MourningConfig callback;

    public ConfigApplyTask(MourningConfig mournConfig, int variant) {
        this.variant = variant;
        this.callback = mournConfig;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both branches do the same work, so any variant value, not only 0, gives the same state
        // update.
        switch (this.variant) {
            case 0:
                List list = MourningModeManager.configUrls;
                // The Date is taken when the task runs, not when it is built, so a task posted
                // late is judged against the moment it actually executes.
                Date date = new Date();
                MourningConfig mournConfig = this.callback;
                MourningModeManager.setMourningState(mournConfig.appliesTo(date));
                return;
            default:
                List list2 = MourningModeManager.configUrls;
                Date date2 = new Date();
                MourningConfig mournConfig2 = this.callback;
                MourningModeManager.setMourningState(mournConfig2.appliesTo(date2));
                return;
        }
    }
}
