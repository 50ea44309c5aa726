/*
 * Pairs a microsecond time with a live flag. UNSET holds -9223372036854775807, which is
 * Long.MIN_VALUE + 1, with isLive false.
 */
package app.core;

public final class UnsetPosition {
    public static final UnsetPosition UNSET = new UnsetPosition(-9223372036854775807L, false);
    public final long timeUs;
    public final boolean isLive;

    public UnsetPosition(long timeUs, boolean isLive) {
        this.timeUs = timeUs;
        this.isLive = isLive;
    }
}
