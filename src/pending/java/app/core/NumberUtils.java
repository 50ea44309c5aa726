package app.core;

/**
 * Number parsing ({@link NumberParser}) under the name some files use.
 */
public final class NumberUtils extends NumberParser {
    private NumberUtils() {
    }
}
