package app.core;

import java.util.Set;

/**
 * The shared base of the app's helpers under the name some files use: everything of
 * {@link BaseModel}, plus the search panel's theme colours and a few checks.
 */
public abstract class CommonUtils extends BaseModel {
    /** Throws IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        Assertions.checkState(expression);
    }

    /** The sum of the elements' hash codes, as a set's hash code is defined. */
    public static int setHashCode(Set set) {
        return sumHashCodes(set);
    }

    // ---- search panel colours (AppPrefs.isDarkMode selects the dark-on-light palette) ----

    public static int textColor() {
        return Assertions.textColor();
    }

    public static int hintColor() {
        return Assertions.hintColor();
    }

    public static int panelColor() {
        return AppPrefs.isDarkMode() ? 0x14000000 : 0x1AFFFFFF;
    }

    public static int fieldColor() {
        return AppPrefs.isDarkMode() ? 0x0D000000 : 0x26FFFFFF;
    }

    public static int outlineColor() {
        return Assertions.strokeColor();
    }
}
