/*
 * Immutable pair of a StreamInfo result, which may be null, and a region-unlock flag; equality,
 * hash and text all use both fields.
 */
package app.core;

public final class PgcWebResult {
    public final StreamInfo result;
    public final boolean shouldRegionUnlock;

    public PgcWebResult(StreamInfo result, boolean z) {
        this.result = result;
        this.shouldRegionUnlock = z;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two instances are equal when both results are equal or both null, and both flags match.
        if (this != obj) {
            return (obj instanceof PgcWebResult) && UtilsKt.areEqual(this.result, ((PgcWebResult) obj).result) && this.shouldRegionUnlock == ((PgcWebResult) obj).shouldRegionUnlock;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        StreamInfo result = this.result;
        // A null result hashes as 0, and the flag adds 1231 or 1237, so a null result with true
        // hashes to 0*31 + 1231 = 1231.
        return ((result == null ? 0 : result.hashCode()) * 31) + (this.shouldRegionUnlock ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "PgcWebResult(result=" + this.result + ", shouldRegionUnlock=" + this.shouldRegionUnlock + ")";
    }
}
