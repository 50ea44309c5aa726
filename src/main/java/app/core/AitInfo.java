/*
 * Metadata entry holding an integer control code and a URL; it wraps no nested format or bytes and
 * adds nothing to media metadata. It is parcelable through the CREATOR factory, and writeToParcel
 * stores the URL first and the control code second.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.common.Metadata;

import androidx.media3.common.Format;

import android.os.Parcel;
import android.os.Parcelable;

public final class AitInfo implements MetadataEntry {
    public static final Parcelable.Creator<AitInfo> CREATOR = new ParcelCreator(1);
    public final int controlCode;
    public final String url;

    public AitInfo(String url, int controlCode) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public final Format getWrappedMetadataFormat() {
        return null;
    }

    @Override
    public final byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder builder) {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return DrawableUtils.appendLast(new StringBuilder("Ait(controlCode=").append(this.controlCode).append(",url="), this.url, ")");
    }

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        // A reader of this parcel must follow the same order, the URL string first and then the
        // int, or the fields come back swapped or corrupted.
        dest.writeString(this.url);
        dest.writeInt(this.controlCode);
    }
}
