package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class IntComparison {
    private IntComparison() {
    }

    /** Compares two ints: negative, zero or positive. */
    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }
}
