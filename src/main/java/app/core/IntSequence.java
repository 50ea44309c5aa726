package app.core;

/**
 * A sequence of ints that can be walked with an {@link IntIterator} (Kotlin's IntProgression as a
 * type).
 */
public interface IntSequence extends Iterable {
}
