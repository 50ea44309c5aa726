/*
 * Immutable value for a run between two indices, holding its start and end times in milliseconds
 * and a float score, with field-by-field equality, hashing and a readable toString.
 */
package app.core;

public final class RebuildRun {
    public final int startIndex;
    public final int endIndex;
    public final long startMs;
    public final long endMs;
    public final float score;

    /**
     * The constructor takes score first, unlike the order of the fields.
     */
    public RebuildRun(float score, int startIndex, int endIndex, long startMs, long endMs) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startMs = startMs;
        this.endMs = endMs;
        this.score = score;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RebuildRun)) {
            return false;
        }
        RebuildRun run = (RebuildRun) other;
        if (this.startIndex != run.startIndex) {
            return false;
        }
        if (this.endIndex != run.endIndex) {
            return false;
        }
        if (this.startMs != run.startMs) {
            return false;
        }
        if (this.endMs != run.endMs) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and tells 0.0f from -0.0f, which matches
        // floatToIntBits in hashCode, so equal runs hash alike.
        return Float.compare(this.score, run.score) == 0;
    }

    @Override
    public final int hashCode() {
        int hashCode = ((this.startIndex * 31) + this.endIndex) * 31;
        long start = this.startMs;
        // Each long is folded to an int by XORing its high and low halves, the same as
        // Long.hashCode.
        int result = (hashCode + ((int) (start ^ (start >>> 32)))) * 31;
        long end = this.endMs;
        return Float.floatToIntBits(this.score) + ((result + ((int) ((end >>> 32) ^ end))) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = DrawableUtils.newBuilder("RebuildRun(startIndex=", this.startIndex, ", endIndex=", this.endIndex, ", startMs=");
        sb.append(this.startMs);
        StringUtil.appendLongField(sb, ", endMs=", this.endMs, ", score=");
        sb.append(this.score);
        sb.append(")");
        return sb.toString();
    }
}
