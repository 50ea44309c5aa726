/*
 * A parcelable metadata entry that holds a capture frame rate and an SVC temporal layer count. It
 * wraps no format or bytes and adds nothing to MediaMetadata. Equality, hashing, toString and the
 * parcel form all use only these two fields.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.common.Metadata;

import androidx.media3.common.Format;

import android.os.Parcel;
import android.os.Parcelable;

public final class FrameRateLayerInfo implements MetadataEntry {
    public final float captureFrameRate;
    public final int svcTemporalLayerCount;

    /**
     * Parcelable uses this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FrameRateLayerInfo> CREATOR = new ParcelableCreator(9);



    @Override
    public Format getWrappedMetadataFormat() {
        return null;
    }

    @Override
    public int hashCode() {
        int i = this.svcTemporalLayerCount;
        // Example: a rate of 0.0f has float hash 0, so a count of 2 gives (0 + 527) * 31 + 2 =
        // 16339.
        return ((Float.valueOf(this.captureFrameRate).hashCode() + 527) * 31) + i;
    }

    @Override  // app.core.MetadataEntry
    public void populateMediaMetadata(MediaMetadata.Builder metadataBuilder) {
    }

    @Override  // app.core.MetadataEntry
    public byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override  // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other != null) {
                Class cls = other.getClass();
                // Only an instance of exactly this class with the same rate and count is equal.
                return FrameRateLayerInfo.class == cls && captureFrameRate == ((FrameRateLayerInfo) other).captureFrameRate && svcTemporalLayerCount == ((FrameRateLayerInfo) other).svcTemporalLayerCount;
            }
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("smta: captureFrameRate=");
        sb.append(captureFrameRate);
        sb.append(", svcTemporalLayerCount=");
        sb.append(svcTemporalLayerCount);
        return sb.toString();
    }

    @Override  // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // The float goes first, then the int. The Parcel constructor reads in this same order, and
        // swapping either side would misread both fields.
        parcel.writeFloat(captureFrameRate);
        parcel.writeInt(svcTemporalLayerCount);
    }

    public FrameRateLayerInfo(Parcel parcel) {
        this.captureFrameRate = parcel.readFloat();
        this.svcTemporalLayerCount = parcel.readInt();
    }

  public   FrameRateLayerInfo(float captureFrameRate, int svcTemporalLayerCount) {
        this.captureFrameRate = captureFrameRate;
        this.svcTemporalLayerCount = svcTemporalLayerCount;
    }

}
