/*
 * Immutable metadata entry that pairs a string key with a raw byte value and two integer
 * indicators, and can be written to and read from an Android Parcel. It supplies no wrapped format
 * or bytes and adds nothing to a MediaMetadata builder. Its main logic is equality and hashing
 * over all four fields, plus a toString that renders the bytes according to localeIndicator.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.common.Metadata;

import androidx.media3.common.Format;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class MdtaMetadataEntry implements MetadataEntry {
    public final String key;
    public final byte[] value;
    public final int typeIndicator;
    public final int localeIndicator;
    /**
     * Parcel reading must follow the field order that writeToParcel uses.
     */
    public static final Parcelable.Creator<MdtaMetadataEntry> CREATOR = new ParcelCreator(17);

    public MdtaMetadataEntry(String str, byte[] bArr, int i, int i2) {
        this.key = str;
        this.value = bArr;
        this.typeIndicator = i;
        this.localeIndicator = i2;
    }

    @Override // app.core.MetadataEntry
    public final byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override // app.core.MetadataEntry
    public final Format getWrappedMetadataFormat() {
        return null;
    }

    @Override // app.core.MetadataEntry
    public final void populateMediaMetadata(MediaMetadata.Builder mediaInfoBuilder) {
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && MdtaMetadataEntry.class == obj.getClass()) {
            MdtaMetadataEntry mdtaMetadataEntry = (MdtaMetadataEntry) obj;
            // Byte values compare by content through Arrays.equals, not by reference; a null key
            // in this entry throws here.
            return this.key.equals(mdtaMetadataEntry.key) && Arrays.equals(this.value, mdtaMetadataEntry.value) && this.typeIndicator == mdtaMetadataEntry.typeIndicator && this.localeIndicator == mdtaMetadataEntry.localeIndicator;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal entries always hash alike.
        return ((((Arrays.hashCode(this.value) + DrawableUtils.combineHash(527, 31, this.key)) * 31) + this.typeIndicator) * 31) + this.localeIndicator;
    }

    @Override // java.lang.Object
    public final String toString() {
        String androidString;
        byte[] bArr = this.value;
        int i = this.localeIndicator;
        // Renders value by localeIndicator: 1 decodes UTF-8, 23 reads the first four bytes as a
        // big-endian int and reinterprets its bits as a float, 67 prints that int, and any other
        // value prints lowercase hex. Guava's fromByteArray throws if fewer than four bytes are
        // present.
        switch (i) {
            case 1:
                androidString = Util.fromUtf8Bytes(bArr);
                break;
            case 23:
                androidString = String.valueOf(Float.intBitsToFloat(com.google.common.primitives.Ints.fromByteArray(bArr)));
                break;
            case 67:
                androidString = String.valueOf(com.google.common.primitives.Ints.fromByteArray(bArr));
                break;
            default:
                int i2 = Util.sdkLevel;
                StringBuilder sb = new StringBuilder(bArr.length * 2);
                for (int i3 = 0; i3 < bArr.length; i3++) {
                    // Each byte becomes two hex digits, high nibble first; the mask removes sign
                    // extension, so byte -1 prints as "ff" and byte 10 as "0a".
                    sb.append(Character.forDigit((bArr[i3] >> 4) & 15, 16));
                    sb.append(Character.forDigit(bArr[i3] & 15, 16));
                }
                androidString = sb.toString();
                break;
        }
        return "mdta: key=" + this.key + ", value=" + androidString;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.key);
        parcel.writeByteArray(this.value);
        parcel.writeInt(this.typeIndicator);
        parcel.writeInt(this.localeIndicator);
    }

    /**
     * Reads the fields in the order writeToParcel writes them: key, value, typeIndicator,
     * localeIndicator.
     */
    public MdtaMetadataEntry(Parcel parcel) {
        String readString = parcel.readString();
        int i = Util.sdkLevel;
        this.key = readString;
        this.value = parcel.createByteArray();
        this.typeIndicator = parcel.readInt();
        this.localeIndicator = parcel.readInt();
    }
}
