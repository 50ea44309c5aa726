package app.core;

/**
 * The colours of the app's dialogs and panels for the current theme, the same values the
 * settings rows use: AppPrefs.isLightTheme() (theme mode 1) draws dark text on white panels,
 * otherwise light text on near-black panels.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    /** Panel and dialog fill. */
    public static int background() {
        return AppPrefs.isLightTheme() ? -1 : -14737633;
    }

    public static int dialogBackgroundColor() {
        return background();
    }

    /** Fill of inputs and cards inside a panel. */
    public static int surfaceColor() {
        return AppPrefs.isLightTheme() ? 0xFFF2F2F2 : 0xFF2A2A2A;
    }

    /** Fill of a button that has no focus. */
    public static int buttonColor() {
        return AppPrefs.isLightTheme() ? 0x14000000 : 0x1FFFFFFF;
    }

    /** Thin outline of panels and inputs. */
    public static int border() {
        return AppPrefs.isLightTheme() ? 0x1F000000 : 0x33FFFFFF;
    }

    public static int borderColor() {
        return border();
    }

    /** Titles and body text. */
    public static int primaryText() {
        return AppPrefs.isLightTheme() ? -570425344 : -167772161;
    }

    public static int textColorPrimary() {
        return primaryText();
    }

    /** Subtitles and hints under a title. */
    public static int secondaryText() {
        return AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
    }

    public static int textColorSecondary() {
        return secondaryText();
    }

    /** Explanatory text in a dialog. */
    public static int textColorMuted() {
        return AppPrefs.isLightTheme() ? -1728053248 : -905969665;
    }

    /** Placeholder text of an empty input. */
    public static int hintColor() {
        return AppPrefs.isLightTheme() ? 0x61000000 : 0x80FFFFFF;
    }
}
