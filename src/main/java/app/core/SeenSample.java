/*
 * Immutable record of four values (ttfbMs, kbps, benched and atMs), with value equality, hashing
 * and a Seen(...) toString over all of them.
 */
package app.core;

public final class SeenSample {
    public final boolean benched;
    public final long atMs;
    public final long kbps;
    public final long ttfbMs;

    /**
     * Arguments arrive in the order ttfbMs, kbps, benched, atMs, which differs from the field
     * declaration order.
     */
    public SeenSample(long j, long j2, boolean z, long j3) {
        this.ttfbMs = j;
        this.kbps = j2;
        this.benched = z;
        this.atMs = j3;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeenSample)) {
            return false;
        }
        SeenSample seenSample = (SeenSample) obj;
        return this.ttfbMs == seenSample.ttfbMs && this.kbps == seenSample.kbps && this.benched == seenSample.benched && this.atMs == seenSample.atMs;
    }

    public int hashCode() {
        long j = this.ttfbMs;
        int i = ((int) (j ^ (j >>> 32))) * 31;
        long j2 = this.kbps;
        // The boolean contributes 1231 or 1237, the same values Boolean.hashCode uses.
        int i2 = (((i + ((int) (j2 ^ (j2 >>> 32)))) * 31) + (this.benched ? 1231 : 1237)) * 31;
        long j3 = this.atMs;
        return i2 + ((int) (j3 ^ (j3 >>> 32)));
    }

    public String toString() {
        StringBuilder sb = DrawableUtils.withLong(this.ttfbMs, "Seen(ttfbMs=", ", kbps=");
        sb.append(this.kbps);
        sb.append(", benched=");
        sb.append(this.benched);
        sb.append(", atMs=");
        sb.append(this.atMs);
        sb.append(")");
        return sb.toString();
    }
}
