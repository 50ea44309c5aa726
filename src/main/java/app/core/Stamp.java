/*
 * Mutable holder of one timestamp that can be copied out to a DefaultLoader and rebuilt from one.
 */
package app.core;

public final class Stamp {
    public long timestamp;

    /**
     * Leaves timestamp at 0, unlike the no-argument constructor's Long.MIN_VALUE.
     */
    public Stamp(boolean z) {
    }

    public DefaultLoader toSnapshot() {
        return new DefaultLoader(this);
    }

    public Stamp() {
        this.timestamp = Long.MIN_VALUE;
    }

    public Stamp(DefaultLoader defaultLoader) {
        this.timestamp = defaultLoader.timestamp;
    }
}
