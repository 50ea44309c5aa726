/*
 * On each timer tick, posts the cached mourning config to the main handler through
 * ConfigApplyTask, and skips the tick when none is cached.
 */
package app.core;

import java.util.TimerTask;

public final class PositionTimerTask extends TimerTask {
    @Override
    public final void run() {
        MourningConfig config = MourningModeManager.cachedConfig;
        if (config == null) {
            return;
        }
        MourningModeManager.mainHandler.post(new ConfigApplyTask(config, 1));
    }
}
