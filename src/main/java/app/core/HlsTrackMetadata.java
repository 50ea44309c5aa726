/*
 * Carries a group id, a name and a list of VariantInfo tracks as a metadata entry that can travel
 * through a Parcel. It wraps no other format and adds nothing to MediaMetadata, so it serves only
 * as a value. writeToParcel and the Parcel constructor must agree on field order: groupId, name,
 * count, then each track.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.common.Metadata;

import androidx.media3.common.Format;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class HlsTrackMetadata implements MetadataEntry {
    public static final Parcelable.Creator<HlsTrackMetadata> CREATOR = new ParcelCreator(11);
    public final String groupId;
    public final String name;
    /**
     * Read-only copy taken at construction, so later changes to the caller's list don't show here.
     */
    public final List tracks;

    @Override // app.core.MetadataEntry
    public final Format getWrappedMetadataFormat() {
        return null;
    }

    @Override // app.core.MetadataEntry
    public final byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override // app.core.MetadataEntry
    public final void populateMediaMetadata(MediaMetadata.Builder builder) {
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        HlsTrackMetadata hlsTrackMetadata = (HlsTrackMetadata) obj;
        // TextUtils.equals treats two null strings as equal, so entries with null ids still
        // compare by value.
        return TextUtils.equals(this.groupId, hlsTrackMetadata.groupId) && TextUtils.equals(this.name, hlsTrackMetadata.name) && this.tracks.equals(hlsTrackMetadata.tracks);
    }

    public final int hashCode() {
        String groupId = this.groupId;
        int result = (groupId != null ? groupId.hashCode() : 0) * 31;
        String name = this.name;
        // Folds groupId, name and tracks with factor 31, with null strings counting as 0; for
        // example g=1, n=2, tracks=3 gives (1*31+2)*31+3 = 1026.
        return this.tracks.hashCode() + ((result + (name != null ? name.hashCode() : 0)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("HlsTrackMetadataEntry");
        String groupId = this.groupId;
        // The bracketed part appears only when groupId is non-null; otherwise only the class label
        // is returned.
        sb.append(groupId != null ? DrawableUtils.appendToString(new StringBuilder(" [").append(groupId).append(", "), this.name, "]") : "");
        return sb.toString();
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.groupId);
        parcel.writeString(this.name);
        List list = this.tracks;
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            // Each track must be Parcelable, or the cast fails here.
            parcel.writeParcelable((Parcelable) list.get(index), 0);
        }
    }

    public HlsTrackMetadata(String groupId, String name, List list) {
        this.groupId = groupId;
        this.name = name;
        this.tracks = Collections.unmodifiableList(new ArrayList(list));
    }

    public HlsTrackMetadata(Parcel parcel) {
        this.groupId = parcel.readString();
        this.name = parcel.readString();
        int count = parcel.readInt();
        ArrayList arrayList = new ArrayList(count);
        for (int index = 0; index < count; index++) {
            // Items are restored as VariantInfo using that class's loader.
            arrayList.add((VariantInfo) parcel.readParcelable(VariantInfo.class.getClassLoader()));
        }
        this.tracks = Collections.unmodifiableList(arrayList);
    }
}
