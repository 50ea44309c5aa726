package app.core;

/**
 * Shared drawing and data-class pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class SharedUtils extends DrawableUtils {
    private SharedUtils() {
    }

    /** Clips the view to a rounded rectangle of the given corner radius in pixels. */
    public static void setRoundedClip(android.view.View view, float radius) {
        view.setOutlineProvider(new RoundOutlineProvider(radius));
        view.setClipToOutline(true);
    }
}
