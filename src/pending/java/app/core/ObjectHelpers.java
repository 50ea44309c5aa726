package app.core;

/**
 * Shared drawing and data-class pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class ObjectHelpers extends DrawableUtils {
    private ObjectHelpers() {
    }
}
