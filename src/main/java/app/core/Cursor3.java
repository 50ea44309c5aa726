/*
 * Mutable holder for an index, offset and length, with no behavior.
 */
package app.core;

public final class Cursor3 {
    public int index;
    public long offset;
    public int length;
}
