/*
 * Id3Frame carrying a label and a URL alongside the frame id. It defines value equality, hashing
 * and parcel support. The Parcel constructor must read id, label and url in the same order
 * writeToParcel writes them.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

public final class NamedUrl extends Id3Frame {
    public static final Parcelable.Creator<NamedUrl> CREATOR = new ParcelableCreator(18);
    public final String label;
    public final String url;

    public NamedUrl(String str, String str2, String str3) {
        super(str);
        this.label = str2;
        url = str3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requiring the exact class means a subclass instance never equals a NamedUrl.
        if (obj == null || NamedUrl.class != obj.getClass()) {
            return false;
        }
        NamedUrl namedUrl = (NamedUrl) obj;
        return id.equals(namedUrl.id) && Util.areEqual(label, namedUrl.label) && Util.areEqual(url, namedUrl.url);
    }

    @Override
    public final int hashCode() {
        // The id is folded in first, then the label and url are each mixed in with factor 31. A
        // null field adds 0, consistent with the null-tolerant areEqual used in equals.
        int b = DrawableUtils.combineHash(527, 31, id);
        String str = label;
        int hashCode = (b + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = url;
        return hashCode + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The label is left out of the text form.
        return id + ": url=" + url;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(label);
        parcel.writeString(url);
    }

    public NamedUrl(Parcel parcel) {
        // Read order mirrors writeToParcel. Reordering either side would swap fields on restore.
        super(parcel.readString());
        int i = Util.apiLevel;
        label = parcel.readString();
        url = parcel.readString();
    }
}
