package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One variant stream of an HLS group (HlsTrackMetadata's tracks): its average and peak bitrate and
 * the ids of the video, audio, subtitle and closed-caption groups it refers to (null when none).
 */
public final class VariantInfo implements Parcelable {
    public static final Parcelable.Creator<VariantInfo> CREATOR = new ParcelCreator(12);
    public final int averageBitrate;
    public final int peakBitrate;
    public final String videoGroupId;
    public final String audioGroupId;
    public final String subtitleGroupId;
    public final String captionGroupId;

    /** Reads the fields in the order writeToParcel writes them. */
    public VariantInfo(Parcel parcel) {
        this.averageBitrate = parcel.readInt();
        this.peakBitrate = parcel.readInt();
        this.videoGroupId = parcel.readString();
        this.audioGroupId = parcel.readString();
        this.subtitleGroupId = parcel.readString();
        this.captionGroupId = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.averageBitrate);
        parcel.writeInt(this.peakBitrate);
        parcel.writeString(this.videoGroupId);
        parcel.writeString(this.audioGroupId);
        parcel.writeString(this.subtitleGroupId);
        parcel.writeString(this.captionGroupId);
    }

    /** Two variants are equal when both bitrates and all four group ids are. */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VariantInfo other = (VariantInfo) obj;
        return this.averageBitrate == other.averageBitrate && this.peakBitrate == other.peakBitrate
                && TextUtils.equals(this.videoGroupId, other.videoGroupId)
                && TextUtils.equals(this.audioGroupId, other.audioGroupId)
                && TextUtils.equals(this.subtitleGroupId, other.subtitleGroupId)
                && TextUtils.equals(this.captionGroupId, other.captionGroupId);
    }

    @Override
    public final int hashCode() {
        int result = (this.averageBitrate * 31) + this.peakBitrate;
        result = (result * 31) + (this.videoGroupId != null ? this.videoGroupId.hashCode() : 0);
        result = (result * 31) + (this.audioGroupId != null ? this.audioGroupId.hashCode() : 0);
        result = (result * 31) + (this.subtitleGroupId != null ? this.subtitleGroupId.hashCode() : 0);
        return (result * 31) + (this.captionGroupId != null ? this.captionGroupId.hashCode() : 0);
    }
}
