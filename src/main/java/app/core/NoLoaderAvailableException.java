package app.core;

/**
 * Thrown by the loader registry (CallDispatcher kind 0) when no registered loader accepts the
 * model and data classes asked for.
 */
public final class NoLoaderAvailableException extends RuntimeException {
    public NoLoaderAvailableException(String message) {
        super(message);
    }
}
