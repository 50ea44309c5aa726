/*
 * ID3 frame with the fixed id "----" that carries domain, description and value strings and can be
 * written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor both use the
 * order domain, description, value, so the two must change together. Equality and hashing cover
 * all three strings, while toString leaves out value.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

public final class DomainEntry extends Id3Frame {

    public static final Parcelable.Creator<DomainEntry> CREATOR = new ParcelCreator(15);
    public final String description;
    public final String domain;
    public final String value;

    public DomainEntry(String str, String str2, String str3) {
        super("----");
        this.domain = str;
        this.description = str2;
        this.value = str3;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly this class rather than a subclass, and compares each of the three
        // fields with the null-tolerant Util.equal.
        return obj != null && DomainEntry.class == obj.getClass() && Util.equal(this.description, ((DomainEntry) obj).description) && Util.equal(this.domain, ((DomainEntry) obj).domain) && Util.equal(this.value, ((DomainEntry) obj).value);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        String str = this.domain;
        // A null field contributes 0 to the hash instead of throwing.
        int iHashCode = (527 + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.description;
        int iHashCode2 = (iHashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.value;
        return iHashCode2 + (str3 != null ? str3.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        // value is deliberately absent from the printed form; id is the "----" passed to the
        // superclass.
        return this.id + ": domain=" + this.domain + ", description=" + this.description;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.domain);
        parcel.writeString(this.description);
        parcel.writeString(this.value);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; changing either order would swap
     * fields on read.
     */
    public DomainEntry(Parcel parcel) {
        super("----");
        int i = Util.apiLevel;
        this.domain = parcel.readString();
        this.description = parcel.readString();
        this.value = parcel.readString();
    }
}
