package app.core;

/**
 * Marks a collection that may be changed through its iterator, so it passes as a mutable
 * iterable where read-only collections are rejected.
 */
public interface IndexedCollection {
}
