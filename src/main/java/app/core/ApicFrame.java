/*
 * Holds one ID3 "APIC" (attached picture) frame: MIME type, description, picture type code and raw
 * image bytes. It feeds the picture into a media metadata builder as artwork, compares and hashes
 * by all four fields, and can be written to and rebuilt from a Parcel.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ApicFrame extends Id3Frame {
    public static final Parcelable.Creator<ApicFrame> CREATOR = new FrameCreator(0);
    public final String description;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;

    public ApicFrame(String mimeType, String description, int pictureType, byte[] pictureData) {
        super("APIC");
        this.mimeType = mimeType;
        this.description = description;
        this.pictureType = pictureType;
        this.pictureData = pictureData;
    }

    @Override // app.core.Id3Frame
    public final void populateMediaMetadata(MediaMetadata.Builder mediaInfoBuilder) {
        // Passes the picture type along so the builder itself decides whether this picture
        // replaces artwork it already holds.
        mediaInfoBuilder.maybeSetArtworkData(this.pictureData, this.pictureType);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes rather than using instanceof means only another ApicFrame can be
        // equal.
        if (obj == null || ApicFrame.class != obj.getClass()) {
            return false;
        }
        ApicFrame apicFrame = (ApicFrame) obj;
        return this.pictureType == apicFrame.pictureType && Util.areEqual(this.mimeType, apicFrame.mimeType) && Util.areEqual(this.description, apicFrame.description) && Arrays.equals(this.pictureData, apicFrame.pictureData);
    }

    @Override
    public final int hashCode() {
        // Starts from 17*31 = 527. Example: type 3, null MIME, null description and empty picture
        // data give 530*31 = 16430, then 509330, then 15789230, plus Arrays.hashCode of an empty
        // array (1) = 15789231.
        int result = (527 + this.pictureType) * 31;
        String mime = this.mimeType;
        int withMime = (result + (mime != null ? mime.hashCode() : 0)) * 31;
        String desc = this.description;
        return Arrays.hashCode(this.pictureData) + ((withMime + (desc != null ? desc.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        // Leaves out the picture bytes and type, so large images never end up in log output.
        return this.id + ": mimeType=" + this.mimeType + ", description=" + this.description;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Write order must match the read order in the Parcel constructor below.
        parcel.writeString(this.mimeType);
        parcel.writeString(this.description);
        parcel.writeInt(this.pictureType);
        parcel.writeByteArray(this.pictureData);
    }

    public ApicFrame(Parcel parcel) {
        super("APIC");
        String readMimeType = parcel.readString();
        // read for its side effect only; the value is unused
        int marker = Util.marker;
        this.mimeType = readMimeType;
        // Reads continue in the same order writeToParcel used; reordering either side misaligns
        // every later field.
        this.description = parcel.readString();
        this.pictureType = parcel.readInt();
        this.pictureData = parcel.createByteArray();
    }
}
