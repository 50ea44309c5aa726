/*
 * Immutable decoder description made of a name, a software flag and a maximum resolution string,
 * with equality, hashing and a short labelled string over those three fields.
 */
package app.core;

public final class DecoderEntry2 {
    public final String name;
    public final boolean isSoftware;
    public final String maxResolution;

    public DecoderEntry2(String name, String maxResolution, boolean isSoftware) {
        // maxResolution goes through the parameter check under the label maxRes before any field
        // is assigned.
        UtilsKt.checkParameterIsNotNull("maxRes", maxResolution);
        this.name = name;
        this.isSoftware = isSoftware;
        this.maxResolution = maxResolution;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DecoderEntry2)) {
            return false;
        }
        DecoderEntry2 decoderEntry = (DecoderEntry2) obj;
        if (!UtilsKt.areEqual(this.name, decoderEntry.name)) {
            return false;
        }
        // The cheap boolean comparison sits between the two string comparisons. All three fields
        // must match.
        if (this.isSoftware != decoderEntry.isSoftware) {
            return false;
        }
        if (!UtilsKt.areEqual(this.maxResolution, decoderEntry.maxResolution)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are Boolean.hashCode values for true and false. With name hash h and
        // maxResolution hash m, a software entry hashes to (h*31+1231)*31+m.
        return this.maxResolution.hashCode() + ((this.name.hashCode() * 31) + (this.isSoftware ? 1231 : 1237)) * 31;
    }

    @Override
    public final String toString() {
        // The output uses the short labels isSw and maxRes.
        return DrawableUtil.appendAndClose(new StringBuilder("DecoderEntry(name=").append(this.name).append(", isSw=").append(this.isSoftware).append(", maxRes="), this.maxResolution, ")");
    }
}
