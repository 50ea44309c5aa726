/*
 * Immutable triple of an index with start and end positions.
 */
package app.core;

public final class SeekTarget2 {

    public final int index;
    public final long startPosition;
    public final long endPosition;

    /**
     * Shared sentinel instance whose three values are all negative.
     */
    public static final SeekTarget2 UNSET = new SeekTarget2(-3, -9223372036854775807L, -1L);

    public SeekTarget2(int index, long startPosition, long endPosition) {
        this.index = index;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
