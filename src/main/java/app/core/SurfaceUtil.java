/*
 * Passes the lifecycle value 2 to setSurfaceLifecycle on the given SurfaceView.
 */
package app.core;

import android.view.SurfaceView;

public abstract class SurfaceUtil {
    public static void enableSurfaceLifecycle(SurfaceView surfaceView) {
        surfaceView.setSurfaceLifecycle(2);
    }
}
