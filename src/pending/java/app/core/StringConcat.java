package app.core;

/**
 * String joining ({@link DrawableUtils}) under the name some files use.
 */
public final class StringConcat extends DrawableUtils {
    private StringConcat() {
    }
}
