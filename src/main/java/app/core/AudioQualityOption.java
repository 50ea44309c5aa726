/*
 * Immutable value for one selectable audio quality: numeric id, display label, optional codec
 * string, bandwidth and an unavailable flag. Equality, hashing and toString all cover all five
 * fields.
 */
package app.core;

public final class AudioQualityOption {
    public final int qualityId;
    public final String label;
    public final String codecs;
    public final int bandwidth;
    public final boolean unavailable;

    public AudioQualityOption(int qualityId, String label, String codecs, int bandwidth, boolean unavailable) {
        // Only label is checked for null; codecs may be null, which equals and hashCode handle
        // through the null-tolerant helpers.
        UtilsKt.checkParameterIsNotNull("label", label);
        this.qualityId = qualityId;
        this.label = label;
        this.codecs = codecs;
        this.bandwidth = bandwidth;
        this.unavailable = unavailable;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioQualityOption)) {
            return false;
        }
        AudioQualityOption other = (AudioQualityOption) obj;
        if (this.qualityId != other.qualityId) {
            return false;
        }
        if (!UtilsKt.areEqual(this.label, other.label)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.codecs, other.codecs)) {
            return false;
        }
        if (this.bandwidth != other.bandwidth) {
            return false;
        }
        return this.unavailable == other.unavailable;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31, and the flag adds 1231 or
        // 1237 as Boolean.hashCode does, so equal options hash alike.
        int hashCode = this.qualityId * 31;
        int combined = DrawableUtils.combineHash(DrawableUtils.combineHash(hashCode, 31, this.label), 31, this.codecs);
        return (combined + this.bandwidth) * 31 + (this.unavailable ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        int i = this.qualityId;
        String str = this.label;
        String str2 = this.codecs;
        int i2 = this.bandwidth;
        boolean z = this.unavailable;
        // Produces text such as "AudioQualityOption(id=1, label=High, codecs=null, bandwidth=0,
        // unavailable=false)".
        StringBuilder s = StringUtils.concatToBuilder("AudioQualityOption(id=", i, ", label=", str, ", codecs=");
        s.append(str2);
        s.append(", bandwidth=");
        s.append(i2);
        s.append(", unavailable=");
        s.append(z);
        s.append(")");
        return s.toString();
    }
}
