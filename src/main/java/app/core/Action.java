package app.core;

/**
 * A single callback with no arguments and no result. It is a function of no arguments, so it is
 * also an {@link ItemSource}.
 */
public interface Action extends ItemSource {
    @Override
    public Object invoke();
}
