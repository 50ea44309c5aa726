/*
 * An ID3 PRIV frame holding an optional owner string and raw private bytes; frames compare and
 * hash by value and are written to and read from a Parcel.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Arrays;

public final class PrivFrame extends Id3Frame {
    /**
     * Creator used to rebuild a frame from a Parcel.
     */
    public static final Parcelable.Creator<PrivFrame> CREATOR = new ParcelableCreator(3);

    @Nullable
    public final String owner;
    public final byte[] data;

    public PrivFrame(@Nullable String owner, byte[] privateData) {
        super("PRIV");
        this.owner = owner;
        this.data = privateData;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other != null && PrivFrame.class == other.getClass()) {
                PrivFrame frame = (PrivFrame) other;
                // The byte arrays are compared by content through Arrays.equals.
                return Util.areEqual(owner, frame.owner) && Arrays.equals(data, frame.data);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String ownerValue = owner;
        // 527 is 17 * 31, a common hash seed times its multiplier; a null owner contributes 0.
        int i = (527 + (ownerValue == null ? 0 : ownerValue.hashCode())) * 31;
        return i + Arrays.hashCode(data);
    }

    @Override
    public final String toString() {
        // The private bytes are left out of the text.
        return id + ": owner=" + owner;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Writes the owner and then the bytes, the same order in which the Parcel constructor
        // reads them back.
        out.writeString(owner);
        out.writeByteArray(data);
    }

    public PrivFrame(Parcel in) {
        super("PRIV");
        owner = in.readString();
        byte[] bytes = in.createByteArray();

        data = bytes;
    }
}
