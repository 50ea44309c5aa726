package app.core;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.elvetix.bt.BTApp;

import java.util.ArrayList;

/**
 * After a configuration change: keeps the application's resources on the app-wide 960-unit
 * density the change resets, drops the cached locale-wrapped context so the next lookup follows
 * the new configuration, and attaches the per-activity overlays to the resumed activities again
 * so they are rebuilt for it.
 */
public final class ComponentCallbacksHandler implements ComponentCallbacks {
    public final BTApp app;

    public ComponentCallbacksHandler(BTApp app) {
        this.app = app;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        UtilsKt.checkParameterIsNotNull("newConfig", newConfig);
        AppContextHolder.localContext = null;
        // Nothing is scaled before the first activity has recorded the real screen width.
        int width = AppContextHolder.screenWidthPx;
        if (width <= 0) {
            return;
        }
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        float targetDensity = (float) width / 960.0F;
        dm.density = targetDensity;
        dm.scaledDensity = targetDensity;
        dm.densityDpi = (int) (targetDensity * 160);
        for (Object activity : new ArrayList(app.pendingActivities)) {
            app.attachActivityComponents((Activity) activity);
        }
    }

    @Override
    public final void onLowMemory() {
    }
}
