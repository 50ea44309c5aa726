package app.core;

/**
 * String building pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class StringBuilders extends DrawableUtils {
    private StringBuilders() {
    }
}
