/*
 * Declares one callback that stops a nested scroll in progress.
 */
package app.core;

public interface NestedScrollStopper {
    void stopNestedScroll();
}
