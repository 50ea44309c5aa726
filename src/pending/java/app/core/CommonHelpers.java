package app.core;

/**
 * Shared pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class CommonHelpers extends DrawableUtils {
    private CommonHelpers() {
    }
}
