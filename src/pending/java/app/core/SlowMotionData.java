/*
 * Metadata entry holding a list of slow-motion segments, checked at construction to be ordered
 * without overlap. Equality and hashing follow the segment list, and writeToParcel writes that
 * list to the Parcel. It wraps no other metadata format and adds nothing to MediaMetadata.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.common.Metadata;

import androidx.media3.common.Format;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SlowMotionData implements MetadataEntry {
    public static final Parcelable.Creator<SlowMotionData> CREATOR = new ParcelableCreator(7);
    public final ArrayList segments;

    public SlowMotionData(ArrayList arrayList) {
        boolean z = false;
        this.segments = arrayList;
        // Segments must not overlap: each one starts at or after the previous one's end.
        if (!arrayList.isEmpty()) {
            // Each segment's positionUs must reach the previous segment's durationUs: 1000
            // followed by a positionUs of 1000 passes, while 900 fails; an empty or one-item list
            // always passes.
            long j = ((TimedSegment) arrayList.get(0)).durationUs;
            int i = 1;
            while (true) {
                if (i >= arrayList.size()) {
                    break;
                }
                if (((TimedSegment) arrayList.get(i)).positionUs < j) {
                    z = true;
                    break;
                } else {
                    j = ((TimedSegment) arrayList.get(i)).durationUs;
                    i++;
                }
            }
        }
        // checkArgument rejects the list whenever an overlap set z.
        Assertions.checkArgument(!z);
    }

    @Override
    public final Format getWrappedMetadataFormat() {
        return null;
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder mediaInfoBuilder) {
    }

    @Override
    public final byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override
    public final String toString() {
        return "SlowMotion: segments=" + this.segments;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, then compares the segment lists element by element through
        // ArrayList.equals.
        if (obj != null && SlowMotionData.class == obj.getClass()) {
            return this.segments.equals(((SlowMotionData) obj).segments);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.segments.hashCode();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(this.segments);
    }
}
