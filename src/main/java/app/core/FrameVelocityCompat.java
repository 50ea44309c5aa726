/*
 * Passes a frame content velocity to a View, and does nothing on platforms where
 * setFrameContentVelocity cannot be linked.
 */
package app.core;

import android.view.View;

public abstract class FrameVelocityCompat {
    public static void setVelocity(View view, float velocity) {
        try {
            view.setFrameContentVelocity(velocity);
        } catch (LinkageError linkageError) {
            // Platforms without this method are ignored.
        }
    }
}
