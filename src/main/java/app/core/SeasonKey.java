/*
 * Key that identifies a season by its id alone, with equals, hashCode and toString all based on
 * seasonId.
 */
package app.core;

public final class SeasonKey extends Closer {
    public final long seasonId;

    public SeasonKey(long seasonId) {
        this.seasonId = seasonId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SeasonKey)) return false;
        SeasonKey o = (SeasonKey) other;
        return this.seasonId == o.seasonId;
    }

    @Override
    public int hashCode() {
        long x = seasonId;
        // Folds the 64-bit id into 32 bits; an id of 4294967297, whose high and low words are both
        // 1, hashes to 0.
        return (int)(x ^ (x >>> 32));
    }

    @Override
    public String toString() {
        return "Season(seasonId=" + seasonId + ')';
    }
}
