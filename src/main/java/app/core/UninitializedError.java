package app.core;

/**
 * Thrown when a late-initialised property is read before it was set (Kotlin's
 * UninitializedPropertyAccessException under the app's name).
 */
public final class UninitializedError extends RuntimeException {
    public UninitializedError(String message) {
        super(message);
    }
}
