package app.core;

/**
 * String joining ({@link DrawableUtils}) and small text helpers under the name some files use.
 */
public final class TextHelpers extends DrawableUtils {
    private TextHelpers() {
    }
}
