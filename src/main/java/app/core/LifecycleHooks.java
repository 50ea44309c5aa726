package app.core;

/**
 * The end of a holder's life: frees what it holds.
 */
public interface LifecycleHooks {
    void release();
}
