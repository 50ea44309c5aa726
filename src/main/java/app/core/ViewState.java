/*
 * Parcelable holder of a position, an offset and an enabled flag. The parcel constructor reads the
 * three ints in the same order writeToParcel writes them, so both must change together.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ViewState implements Parcelable {
    public static final Parcelable.Creator<ViewState> CREATOR = new ParcelCreator(16);

    public int position;
    public int offset;
    public boolean enabled;

    public ViewState() {
    }

    public ViewState(Parcel parcel) {
        this.position = parcel.readInt();
        this.offset = parcel.readInt();
        // The flag is written as 1 or 0, and on read any value other than 1 is taken as false.
        this.enabled = parcel.readInt() == 1;
    }

    /**
     * Field-by-field copy of another state.
     */
    public ViewState(ViewState viewState) {
        this.position = viewState.position;
        this.offset = viewState.offset;
        this.enabled = viewState.enabled;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.position);
        parcel.writeInt(this.offset);
        parcel.writeInt(this.enabled ? 1 : 0);
    }
}
