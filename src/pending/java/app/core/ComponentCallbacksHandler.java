package app.core;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.elvetix.bt.BTApp;

/**
 * Keeps the application's resources on the app-wide 960-unit density after a configuration change
 * resets them, and drops the cached locale-wrapped context so the next lookup follows the new
 * configuration.
 */
public final class ComponentCallbacksHandler implements ComponentCallbacks {
    public final BTApp app;

    public ComponentCallbacksHandler(BTApp app) {
        this.app = app;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        UtilsKt.checkParameterIsNotNull("newConfig", newConfig);
        AppUtilsKt.localContext = null;
        // Nothing is scaled before the first activity has recorded the real screen width.
        int width = AppUtilsKt.screenWidthPx;
        if (width <= 0) {
            return;
        }
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        float targetDensity = (float) width / 960.0F;
        dm.density = targetDensity;
        dm.scaledDensity = targetDensity;
        dm.densityDpi = (int) (targetDensity * 160);
    }

    @Override
    public final void onLowMemory() {
    }
}
