/*
 * Holds a private SCTE-35 splice command (a PTS adjustment, an identifier and raw payload bytes)
 * and moves it through an Android Parcel. writeToParcel and the Parcel constructor must use the
 * same field order.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/** Represents a private/proprietary SCTE-35 splice command. */
public final class PrivateCommand extends SpliceCommand {

    /**
     * Parcel creator shared with other splice types; the argument 4 selects this type.
     */
    public static final Parcelable.Creator<PrivateCommand> CREATOR = new ParcelCreator(4);

    public final long ptsAdjustment;
    public final byte[] data;
    public final long identifier;

    public PrivateCommand(long identifier, byte[] data, long ptsAdjustment) {
        this.ptsAdjustment = ptsAdjustment;
        this.identifier = identifier;
        this.data = data;
    }

    @Override
    public String toString() {
        // The payload bytes are left out of the text form.
        return "SCTE-35 PrivateCommand { ptsAdjustment=" + ptsAdjustment + ", identifier= " + identifier + " }";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order ptsAdjustment, identifier, data must match the read order in the Parcel
        // constructor.
        dest.writeLong(ptsAdjustment);
        dest.writeLong(identifier);
        dest.writeByteArray(data);
    }

    public PrivateCommand(Parcel in) {
        ptsAdjustment = in.readLong();
        identifier = in.readLong();
        byte[] dataBytes = in.createByteArray();
        int appConstant = AppConstants.INT_VALUE;
        data = dataBytes;
    }
}
