/*
 * Immutable value of six settings: connection count, chunk size in bytes, a per-line failure limit
 * and three on/off switches. equals compares all six fields. hashCode folds them with multiplier
 * 31, with booleans adding 1231 or 1237 as Boolean.hashCode does, so equal configs hash alike and
 * can serve as map keys.
 */
package app.core;

public final class ParallelConfig {
    public final int connections;
    public final int chunkBytes;
    public final boolean hedge;
    public final int maxFailuresPerLine;
    public final boolean raceHead;
    public final boolean explore;

    public ParallelConfig(int connections, int chunkBytes, boolean hedge, int maxFailuresPerLine, boolean raceHead, boolean explore) {
        this.connections = connections;
        this.chunkBytes = chunkBytes;
        this.hedge = hedge;
        this.maxFailuresPerLine = maxFailuresPerLine;
        this.raceHead = raceHead;
        this.explore = explore;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParallelConfig)) {
            return false;
        }
        ParallelConfig o = (ParallelConfig) other;
        if (this.connections != o.connections || this.chunkBytes != o.chunkBytes || this.hedge != o.hedge || this.maxFailuresPerLine != o.maxFailuresPerLine || this.raceHead != o.raceHead || this.explore != o.explore) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order; for example connections 4 and chunkBytes 1 start
        // at (4*31+1)*31 = 3875.
        int hash = ((this.connections * 31) + this.chunkBytes) * 31;
        int result = (((hash + (this.hedge ? 1231 : 1237)) * 31) + this.maxFailuresPerLine) * 31;
        int result2 = (result + (this.raceHead ? 1231 : 1237)) * 31;
        return result2 + (this.explore ? 1231 : 1237);
    }

    @Override
    public String toString() {
        return "ParallelConfig(connections=" + this.connections + ", chunkBytes=" + this.chunkBytes + ", hedge=" + this.hedge + ", maxFailuresPerLine=" + this.maxFailuresPerLine + ", raceHead=" + this.raceHead + ", explore=" + this.explore + ")";
    }
}
