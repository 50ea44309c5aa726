package app.core;

/**
 * Decimal number parsing that gives null instead of throwing (Kotlin's toIntOrNull and
 * toLongOrNull under the app's names).
 */
public class NumberParser {
    protected NumberParser() {
    }

    /** The decimal int in {@code s}, or null when it is not one or does not fit. */
    public static Integer toIntOrNull(String s) {
        try {
            return Integer.valueOf(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Same as {@link #toIntOrNull}. */
    public static Integer parseIntOrNull(String s) {
        return toIntOrNull(s);
    }

    /** The decimal long in {@code s}, or null when it is not one or does not fit. */
    public static Long toLongOrNull(String s) {
        try {
            return Long.valueOf(Long.parseLong(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The long in {@code s} in base {@code radix}, or null when it is not one or does not fit. */
    public static Long toLongOrNull(String s, int radix) {
        try {
            return Long.valueOf(Long.parseLong(s, radix));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Same as {@link #toLongOrNull}. */
    public static Long parseLongOrNull(String s) {
        return toLongOrNull(s);
    }

    /** Same as {@link #toLongOrNull}. */
    public static Long parseLong(String s) {
        return toLongOrNull(s);
    }

    /** Same as {@link #toLongOrNull}. */
    public static Number parseNumber(String s) {
        return toLongOrNull(s);
    }

    /** The decimal int in {@code s}; throws NumberFormatException when it is not one. */
    public static Integer parse(String s) {
        return Integer.valueOf(Integer.parseInt(s));
    }
}
