/*
 * ID3 MLLT frame value holding how many MPEG frames, bytes and milliseconds lie between
 * references, plus byte and millisecond deviation arrays. It is Parcelable: writeToParcel writes
 * the three ints and then both arrays, and the Parcel constructor reads them back in that order.
 * Equality and hashing compare the arrays by content.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class MlltFrame extends Id3Frame {

    /**
     * Android looks up this CREATOR field to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<MlltFrame> CREATOR = new ParcelCreator(24);
    public final int bytesBetweenRefs;
    public final int[] bytesDeviations;
    public final int millisBetweenRefs;
    public final int[] millisDeviations;
    public final int mpegFramesBetweenRefs;

    public MlltFrame(int mpegFramesBetweenRefs, int bytesBetweenRefs, int millisBetweenRefs, int[] bytesDeviations, int[] millisDeviations) {
        // "MLLT" is the ID3 frame id handed to Id3Frame.
        super("MLLT");
        this.mpegFramesBetweenRefs = mpegFramesBetweenRefs;
        this.bytesBetweenRefs = bytesBetweenRefs;
        this.millisBetweenRefs = millisBetweenRefs;
        this.bytesDeviations = bytesDeviations;
        this.millisDeviations = millisDeviations;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class cls = obj.getClass();
            if (MlltFrame.class == cls) {
                MlltFrame mlltFrame = (MlltFrame) obj;
                // Arrays.equals compares element by element, so frames built from separate but
                // equal arrays are equal.
                return this.mpegFramesBetweenRefs == mlltFrame.mpegFramesBetweenRefs && this.bytesBetweenRefs == mlltFrame.bytesBetweenRefs && this.millisBetweenRefs == mlltFrame.millisBetweenRefs && Arrays.equals(this.bytesDeviations, mlltFrame.bytesDeviations) && Arrays.equals(this.millisDeviations, mlltFrame.millisDeviations);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // This is the standard 31-multiplier chain seeded with 17 (527 is 17 * 31), with the
        // content hashes of the two arrays added last.
        return Arrays.hashCode(this.millisDeviations) + ((Arrays.hashCode(this.bytesDeviations) + (((((((this.mpegFramesBetweenRefs + 527) * 31) + this.bytesBetweenRefs) * 31) + this.millisBetweenRefs) * 31)) * 31));
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The write order must match the reads in the Parcel constructor, or the fields come back
        // swapped.
        parcel.writeInt(this.mpegFramesBetweenRefs);
        parcel.writeInt(this.bytesBetweenRefs);
        parcel.writeInt(this.millisBetweenRefs);
        parcel.writeIntArray(this.bytesDeviations);
        parcel.writeIntArray(this.millisDeviations);
    }

    public MlltFrame(Parcel parcel) {
        super("MLLT");
        this.mpegFramesBetweenRefs = parcel.readInt();
        this.bytesBetweenRefs = parcel.readInt();
        this.millisBetweenRefs = parcel.readInt();
        int[] createIntArray = parcel.createIntArray();
        int i = Constants.classInit;
        this.bytesDeviations = createIntArray;
        this.millisDeviations = parcel.createIntArray();
    }
}
