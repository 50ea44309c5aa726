package app.core;

/**
 * Kotlin's Intrinsics and small builders ({@link UtilsKt}) under the name some files use.
 */
public final class StateChecks extends UtilsKt {
    private StateChecks() {
    }

    /** Throws IllegalStateException with the message when the expression is false. */
    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
