/*
 * Parcelable record holding a position, a gap direction, an unwanted-gap flag and an optional
 * per-span gap array. The constructor reads fields in the same order writeToParcel writes them:
 * three ints, then a count, then the array only when the count is above zero.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FullSpanItem implements Parcelable {
    public static final Parcelable.Creator<FullSpanItem> CREATOR = new ParcelableCreator(13);
    public int position;
    public final int gapDir;
    public int[] gapPerSpan;
    public final boolean hasUnwantedGapAfter;

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with writeToParcel's order; reading fields in a different order would
     * shift every later value.
     */
    public FullSpanItem(Parcel in) {
        this.position = in.readInt();
        this.gapDir = in.readInt();
        this.hasUnwantedGapAfter = in.readInt() == 1;
        int spanCount = in.readInt();
        // A count of 0 leaves gapPerSpan null.
        if (spanCount > 0) {
            this.gapPerSpan = new int[spanCount];
            in.readIntArray(this.gapPerSpan);
        }
    }

    @Override
    public final String toString() {
        return "FullSpanItem{mPosition=" + this.position + ", mGapDir=" + this.gapDir + ", mHasUnwantedGapAfter=" + this.hasUnwantedGapAfter + ", mGapPerSpan=" + Arrays.toString(this.gapPerSpan) + '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeInt(this.gapDir);
        dest.writeInt(this.hasUnwantedGapAfter ? 1 : 0);
        int[] spans = this.gapPerSpan;
        // A null array and an empty array are both written as count 0, so both come back as null
        // after a round trip.
        if (spans == null || spans.length <= 0) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(spans.length);
        dest.writeIntArray(this.gapPerSpan);
    }
}
