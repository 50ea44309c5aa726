package app.core;

/**
 * A single callback with no arguments and no result.
 */
public interface Action {
    public Object invoke();
}
