/*
 * Immutable value for an APK's version name, version code and size, with equality, hashing and a
 * labelled string form that all use the three fields.
 */
package app.core;

public final class ApkIdentity {
    public final String versionName;
    public final long versionCode;
    public final long size;

    public ApkIdentity(long versionCode, long size, String versionName) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equal only to another ApkIdentity whose name, code and size all match; the two longs are
        // compared directly.
        return other instanceof ApkIdentity && UtilsKt.areEqual(this.versionName, ((ApkIdentity) other).versionName) && this.versionCode == ((ApkIdentity) other).versionCode && this.size == ((ApkIdentity) other).size;
    }

    @Override
    public final int hashCode() {
        long j = this.versionCode;
        long j2 = this.size;
        // Each long is folded to an int by XOR of its upper and lower 32 bits. For example, size
        // 2^32+1 folds to 0. The parts are then combined with the usual multiplier of 31.
        return ((this.versionName.hashCode() * 31) + ((int) (j ^ (j >>> 32)))) * 31 + ((int) (j2 ^ (j2 >>> 32)));
    }

    @Override
    public final String toString() {
        return DrawableUtil.startWithString("ApkIdentity(versionName=", this.versionName, ", versionCode=", this.versionCode) + ", size=" + this.size + ")";
    }
}
