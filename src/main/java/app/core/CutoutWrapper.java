package app.core;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The display cutout (notch) that window insets report, from API 28 on.
 */
public final class CutoutWrapper {
    public final DisplayCutout cutout;

    public CutoutWrapper(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    /** The insets' cutout; null before API 28, for absent insets or a display without one. */
    public static CutoutWrapper of(WindowInsets insets) {
        if (insets == null || Build.VERSION.SDK_INT < 28) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null ? new CutoutWrapper(cutout) : null;
    }
}
