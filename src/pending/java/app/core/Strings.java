package app.core;

/**
 * String building and hash steps of data classes ({@link DrawableUtils}) under the name some files use.
 */
public final class Strings extends DrawableUtils {
    private Strings() {
    }

    /** The string resource formatted with the first {@code count} arguments. */
    public static String formatString(Object[] args, int count, android.content.Context context, int resId, String expression) {
        String string = context.getString(resId, java.util.Arrays.copyOf(args, count));
        UtilsKt.checkNotNullParam(expression, string);
        return string;
    }

    /** (hash + hashCode of value, 0 for null) * multiplier. */
    public static int hashObjectStep(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
