package app.core;

/**
 * String building and hash steps of data classes ({@link DrawableUtils}) under the name some files use.
 */
public final class Strings extends DrawableUtils {
    private Strings() {
    }

    /** (hash + hashCode of value, 0 for null) * multiplier. */
    public static int hashObjectStep(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
