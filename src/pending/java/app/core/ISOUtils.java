package app.core;

/**
 * String building and data-class pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class ISOUtils extends DrawableUtils {
    private ISOUtils() {
    }
}
