package app.core;

import android.graphics.Color;

/**
 * The accent fill of a focused item: the theme color as shown ({@link AppPrefs#accentColor()})
 * at the focus opacity (0.88 in the light theme, else the card-theme alpha setting).
 */
public final class ThemeAccent {
    private ThemeAccent() {
    }

    /** The focus opacity, 0 to 1. */
    public static double opacity() {
        return AppPrefs.isLightTheme() ? 0.88 : AppPrefs.videoCardThemeAlpha();
    }

    /** The accent color with alpha (0 to 255) in place of its own. */
    public static int withAlpha(int alpha) {
        int color = AppPrefs.accentColor();
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
