/*
 * Creates the shared AppSharedController once with double-checked locking. A quick check without
 * the lock skips the work once an instance exists, and the second check under the lock stops two
 * callers who both passed the first check from each creating one. After it is created, a
 * UsageStatsTask is posted to the controller's handler.
 */
package app.core;

import android.content.Context;

import com.elvetix.bt.BTApp;

public final class SingletonInitializer {
    public final void initialize(BTApp app) {
        if (AppSharedController.instance != null) {
            return;
        }
        synchronized (this) {
            if (AppSharedController.instance == null) {
                Context applicationContext = app.getApplicationContext();
                UtilsKt.checkNotNullParam("getApplicationContext(...)", applicationContext);
                AppSharedController controller = new AppSharedController(applicationContext);
                AppSharedController.instance = controller;
                controller.handler.post(new UsageStatsTask(controller, 1));
            }
        }
    }
}
