/*
 * Mutable holder pairing a changed flag with an integer count.
 */
package app.core;

public final class CacheState {
    public boolean changed;
    public int count;
}
