/*
 * Range within a URI given by start and length, where -1 marks an unbounded length. attemptMerge
 * joins two ranges that touch end to start and resolve to the same URI; equals and hashCode cover
 * all three values.
 */
package app.core;

import androidx.media3.common.util.UriUtil;

public final class RangedUri {
    public int hash;
    public final long length;
    public final String referenceUri;
    public final long start;

    public RangedUri(long start, long length, String referenceUri) {
        // A null reference is stored as an empty string so that equals and hashCode can call it
        // directly.
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }

    public final RangedUri attemptMerge(RangedUri next, String baseUri) {
        // Both references are resolved against the same base before they are compared, and a
        // merged range keeps the resolved form.
        String resolve = UriUtil.resolve(baseUri, this.referenceUri);
        if (next != null) {
            long j = next.length;
            if (!resolve.equals(UriUtil.resolve(baseUri, next.referenceUri))) {
                return null;
            }
            long j2 = this.length;
            // If this range ends where next begins, the merge keeps this start; for example, (0,
            // 100) and (100, 50) give (0, 150). An unbounded next makes the merge unbounded.
            if (j2 != -1 && this.start + j2 == next.start) {
                return new RangedUri(this.start, j == -1 ? -1 : j2 + j, resolve);
            }
            // Otherwise next must end exactly where this range begins. Gapped or overlapping
            // ranges give null.
            if (j == -1 || next.start + j != this.start) {
                return null;
            }
            return new RangedUri(next.start, this.length == -1 ? -1 : j + this.length, resolve);
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || RangedUri.class != obj.getClass()) {
            return false;
        }
        RangedUri rangedUri = (RangedUri) obj;
        return this.start == rangedUri.start && this.length == rangedUri.length && this.referenceUri.equals(rangedUri.referenceUri);
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so a hash that is truly 0 is recomputed on each call.
        if (this.hash == 0) {
            this.hash = this.referenceUri.hashCode() + ((((527 + ((int) this.start)) * 31) + ((int) this.length)) * 31);
        }
        return this.hash;
    }

    @Override
    public final String toString() {
        return "RangedUri(referenceUri=" + this.referenceUri + ", start=" + this.start + ", length=" + this.length + ")";
    }
}
