/*
 * Value pair of a URL and a duration, with equality and hashing over both fields.
 */
package app.core;


public final class Segment3 {
    public final String url;
    public final long durationMs;
    public Segment3(long durationMs, String url) { this.url = url; this.durationMs = durationMs; }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Segment3)) return false;
        Segment3 o = (Segment3) other;
        return UtilsKt.areEqual(this.url, o.url) && this.durationMs == o.durationMs;
    }

    @Override
    public final int hashCode() {
        int hash = this.url.hashCode() * 31;
        long ms = this.durationMs;
        // url must be non-null here; the long is folded by XORing its two halves, as Long.hashCode
        // does.
        return hash + ((int) (ms ^ (ms >>> 32)));
    }

    @Override
    public final String toString() { return "Segment(url=" + this.url + ", durationMs=" + this.durationMs + ")"; }
}
