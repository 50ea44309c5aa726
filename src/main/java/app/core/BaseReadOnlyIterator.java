package app.core;

/**
 * The base of the list iterators over immutable lists (Guava's UnmodifiableListIterator under the
 * app's name): removing throws.
 */
public abstract class BaseReadOnlyIterator extends UnmodifiableIterator {
}
