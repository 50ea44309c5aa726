package app.core;

/**
 * Shared drawing and data-class pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class DataClassHelper extends DrawableUtils {
    private DataClassHelper() {
    }
}
