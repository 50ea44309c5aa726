/*
 * Unboxes its argument as a Boolean without using the value, calls BTApp.resetDecorLayer on each
 * activity in the app's pendingActivities, and returns MediaHelper.UNIT. A null argument throws
 * first.
 */
package app.core;

import android.app.Activity;

import com.elvetix.bt.BTApp;

import java.util.Iterator;

public final class FinishAllActivitiesAction implements ValueTransform {
    public final BTApp app;

    public FinishAllActivitiesAction(BTApp bTApp) {
        this.app = bTApp;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        Iterator it = this.app.pendingActivities.iterator();
        while (it.hasNext()) {
            BTApp.resetDecorLayer((Activity) it.next());
        }
        return MediaHelper.UNIT;
    }
}
