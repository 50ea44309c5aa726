/*
 * Immutable value pairing a segment URL with its duration in milliseconds; equality, hashing and
 * text form are each built from both fields.
 */
package app.core;

public final class DurlSegment {
    public final String url;
    public final long durationMs;

    public DurlSegment(long durationMs, String url) {
        this.url = url;
        this.durationMs = durationMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DurlSegment)) {
            return false;
        }
        DurlSegment other = (DurlSegment) obj;
        if (!UtilsKt.areEqual(this.url, other.url) || this.durationMs != other.durationMs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit duration to 32 bits by XOR of its high and low halves (1500 stays 1500)
        // and adds it to 31 times the URL hash.
        int hashCode = this.url.hashCode() * 31;
        long duration = this.durationMs;
        return hashCode + ((int) duration ^ (int) (duration >>> 32));
    }

    @Override
    public final String toString() {
        return "DurlSegment(url=" + this.url + ", durationMs=" + this.durationMs + ")";
    }
}
