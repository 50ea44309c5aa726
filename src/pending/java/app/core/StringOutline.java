package app.core;

/**
 * String building and data-class pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class StringOutline extends DrawableUtils {
    private StringOutline() {
    }
}
