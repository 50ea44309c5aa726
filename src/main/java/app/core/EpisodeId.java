/*
 * Wraps one episode id as an immutable value whose equality, hash and text all depend on that id
 * alone.
 */
package app.core;

public final class EpisodeId extends Closer {
    public final long episodeId;

    public EpisodeId(long episodeId) {
        this.episodeId = episodeId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EpisodeId)) {
            return false;
        }
        return this.episodeId == ((EpisodeId) obj).episodeId;
    }

    @Override
    public final int hashCode() {
        long value = this.episodeId;
        // Folds the high 32 bits into the low ones; for example, id 1L<<32 gives (2^32 ^ 1), which
        // truncates to hash 1.
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public final String toString() {
        return "Episode(epId=" + this.episodeId + ")";
    }
}
