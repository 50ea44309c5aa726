package app.core;

/**
 * String building pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class StringBuilderUtils extends DrawableUtils {
    private StringBuilderUtils() {
    }
}
