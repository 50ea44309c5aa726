package app.core;

/**
 * String concatenation of three parts under the name some files use.
 */
public final class StringJoin {
    private StringJoin() {
    }

    /** The three parts joined, e.g. ("a", "=", "1") gives "a=1". */
    public static String join(Object first, String second, String third) {
        return String.valueOf(first) + second + third;
    }
}
