package app.core;

/**
 * A sequence that can give a shorter sequence of its first n items without iterating
 * (Kotlin's take on sequences that know how).
 */
public interface DropTakeSequence extends ItemIterable {
    ItemIterable take(int n);
}
