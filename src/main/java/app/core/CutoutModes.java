/*
 * Sets a window's cutout mode to always (3) or short edges (1), so layouts extend into the display
 * cutout.
 */
package app.core;

import android.view.WindowManager;

public abstract class CutoutModes {
    public static void setCutoutAlways(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = 3;
    }

    public static void setCutoutShortEdges(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = 1;
    }
}
