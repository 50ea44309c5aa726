package app.core;

import android.view.DisplayCutout;
import java.util.List;

/**
 * The parts of a display cutout (API 28 and up) the screens pad around: its areas and the safe
 * inset on each side.
 */
public final class CutoutUtils {
    private CutoutUtils() {
    }

    /** The cutout's areas in screen coordinates. */
    public static List boundingRects(DisplayCutout cutout) {
        return cutout.getBoundingRects();
    }

    public static int left(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int top(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    public static int right(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int bottom(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }
}
