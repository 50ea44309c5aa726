/*
 * Metadata entry holding one embedded picture: its type, MIME type, description, pixel size,
 * colour depth, colour count and image bytes. It can be built from a byte stream or from a Parcel.
 * The Parcel constructor reads the fields back in the exact order writeToParcel writes them, so
 * the two must change together. When media metadata is filled in, the picture bytes and type
 * become the artwork.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.common.Metadata;

import androidx.media3.common.Format;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class PictureFrame implements MetadataEntry {
    /**
     * Parcel creator of variant 1, used to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PictureFrame> CREATOR = new ParcelableCreator(1);
    public final int colorCount;
    public final int colorDepth;
    public final String description;
    public final int height;
    public final String mimeType;
    public final byte[] pictureData;
    public final int pictureType;
    public final int width;

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    /**
     * Reads the fields in this order: picture type, a length then an ASCII MIME type, a length
     * then a UTF-8 description, width, height, colour depth, colour count, and finally a length
     * then that many data bytes. The MIME type passes through MediaUtil.normalizeMime.
     */
    public static PictureFrame readFromBytes(ParsableBytes parsableBytes) {
        int pictureType = parsableBytes.readInt();
        String mimeType = MediaUtil.normalizeMime(parsableBytes.readString(parsableBytes.readInt(), java.nio.charset.StandardCharsets.US_ASCII));
        String description = parsableBytes.readString(parsableBytes.readInt(), java.nio.charset.StandardCharsets.UTF_8);
        int width = parsableBytes.readInt();
        int height = parsableBytes.readInt();
        int colorDepth = parsableBytes.readInt();
        int colorCount = parsableBytes.readInt();
        int dataLength = parsableBytes.readInt();
        // The data array is sized from the stream, so a data length of 0 yields an empty picture.
        byte[] data = new byte[dataLength];
        parsableBytes.readBytes(data, 0, dataLength);
        return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, data);
    }

    @Override
    public Format getWrappedMetadataFormat() {
        return null;
    }

    @Override
    public byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder builder) {
        builder.maybeSetArtworkData(this.pictureData, this.pictureType);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses an exact class check, and compares the picture bytes by content with Arrays.equals.
        if (obj == null || PictureFrame.class != obj.getClass()) {
            return false;
        }
        PictureFrame pictureFrame = (PictureFrame) obj;
        return this.pictureType == pictureFrame.pictureType && this.mimeType.equals(pictureFrame.mimeType) && this.description.equals(pictureFrame.description) && this.width == pictureFrame.width && this.height == pictureFrame.height && this.colorDepth == pictureFrame.colorDepth && this.colorCount == pictureFrame.colorCount && Arrays.equals(this.pictureData, pictureFrame.pictureData);
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, with the picture bytes hashed by content. That keeps
        // equal frames hashing equally.
        return Arrays.hashCode(this.pictureData) + ((((((((DrawableUtils.combineHash(DrawableUtils.combineHash((this.pictureType + 527) * 31, 31, this.mimeType), 31, this.description) + this.width) * 31) + this.height) * 31) + this.colorDepth) * 31) + this.colorCount) * 31);
    }

    @Override
    public final String toString() {
        // Shows only the MIME type and description. Sizes and bytes are left out.
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.pictureType);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.description);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.colorDepth);
        parcel.writeInt(this.colorCount);
        // The byte array is written last with its length, and createByteArray reads it back at the
        // end of the Parcel constructor.
        parcel.writeByteArray(this.pictureData);
    }

    public PictureFrame(Parcel parcel) {
        this.pictureType = parcel.readInt();
        String string = parcel.readString();
        int sdkInt = Util.sdkInt;
        this.mimeType = string;
        this.description = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.colorDepth = parcel.readInt();
        this.colorCount = parcel.readInt();
        this.pictureData = parcel.createByteArray();
    }
}
