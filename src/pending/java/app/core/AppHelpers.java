package app.core;

/**
 * String building and data-class pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class AppHelpers extends DrawableUtils {
    private AppHelpers() {
    }

    /** (hash + hashCode of value, 0 for null) * multiplier. */
    public static int complexTransformAndAppend(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
