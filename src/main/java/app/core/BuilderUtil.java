package app.core;

/**
 * The data-class {@code toString} pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class BuilderUtil extends DrawableUtils {
    private BuilderUtil() {
    }
}
