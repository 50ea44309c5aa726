package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class CharUtils {
    private CharUtils() {
    }

    /** Whether the character is whitespace, space characters such as no-break space included. */
    public static boolean isWhitespace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
