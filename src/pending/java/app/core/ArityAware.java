package app.core;

/**
 * A function object that states how many arguments it takes.
 */
public interface ArityAware {
    int arity();
}
