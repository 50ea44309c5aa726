/*
 * Immutable holder of an int head plus a position and a duration, each set once in the
 * constructor.
 */
package app.core;

public final class TimedSegment {
    public final int head;
    public final long positionUs;
    public final long durationUs;

    public TimedSegment(int segmentNode, long positionUs, long durationUs) {
        this.head = segmentNode;
        this.positionUs = positionUs;
        this.durationUs = durationUs;
    }
}
