package app.core;

/**
 * String joining ({@link DrawableUtils}) under the name some files use.
 */
public final class Texts extends DrawableUtils {
    private Texts() {
    }
}
