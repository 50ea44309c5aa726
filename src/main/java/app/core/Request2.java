package app.core;

/**
 * One image load that can be started, paused and cleared. ChainedRequestCoordinator drives a
 * thumbnail and a full request through this.
 */
public interface Request2 {
    void begin();

    void clear();

    void pause();

    boolean isRunning();

    boolean isComplete();

    boolean isCleared();

    /** True once a resource has been set, for a placeholder or the result. */
    boolean isLeaf();

    boolean isEquivalentTo(Request2 other);
}
