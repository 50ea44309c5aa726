package app.core;

/**
 * Whatever a BackgroundTask3 is created for through its owner constructors; the task keeps no
 * reference to it.
 */
public interface TaskOwner {
}
