/*
 * Immutable value of two float bounds and a title, with equality, hashing and a text form over all
 * three.
 */
package app.core;

public final class SubtitleSegment {
    public final float fromFrac;
    public final String title;
    public final float toFrac;

    public SubtitleSegment(float f, float f2, String str) {
        this.fromFrac = f;
        this.toFrac = f2;
        this.title = str;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SubtitleSegment)) {
            return false;
        }
        SubtitleSegment segment = (SubtitleSegment) object;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // floatToIntBits in hashCode, so equal segments hash alike.
        if (Float.compare(this.fromFrac, segment.fromFrac) != 0) {
            return false;
        }
        if (Float.compare(this.toFrac, segment.toFrac) != 0) {
            return false;
        }
        return UtilsKt.areEqual(this.title, segment.title);
    }

    @Override
    public final int hashCode() {
        // This is the standard 31-multiplier chain: fromFrac first, then toFrac, then title.
        return this.title.hashCode() + ((Float.floatToIntBits(this.toFrac) + (Float.floatToIntBits(this.fromFrac) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return DrawableUtil.appendTail(new StringBuilder("Seg(fromFrac=").append(this.fromFrac).append(", toFrac=").append(this.toFrac).append(", title="), this.title, ")");
    }
}
