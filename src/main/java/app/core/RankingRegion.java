/*
 * Immutable pair of a ranking region id and the resource id of its label, compared and hashed by
 * both values.
 */
package app.core;

public final class RankingRegion {
    public final int labelRes;
    public final int rid;

    public RankingRegion(int rid, int labelRes) {
        this.rid = rid;
        this.labelRes = labelRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RankingRegion) {
            RankingRegion rankingRegion = (RankingRegion) obj;
            return this.rid == rankingRegion.rid && this.labelRes == rankingRegion.labelRes;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combine: rid 1 with labelRes 2 hashes to 1*31+2 = 33.
        return (this.rid * 31) + this.labelRes;
    }

    @Override
    public final String toString() {
        return "RankingRegion(rid=" + this.rid + ", labelRes=" + this.labelRes + ")";
    }
}
