package app.core;

/**
 * The character matcher that matches no character (Guava's CharMatcher.none()): a splitter built
 * with it (ResponseHolder kind 6) trims nothing from its pieces.
 */
public final class CharFilter extends CharPredicate {
    public static final CharFilter NONE = new CharFilter();

    private CharFilter() {
    }

    @Override
    public boolean matches(char character) {
        return false;
    }

    @Override
    public String toString() {
        return "CharMatcher.none()";
    }
}
