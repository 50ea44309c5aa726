/*
 * Saved view state that adds one nested Parcelable to the base state. writeToParcel writes it
 * after the base fields, and the Parcel constructor reads it back in the same order, using
 * LayoutManager's class loader when none is given.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSavedState extends SavedStateBase {
    public static final Parcelable.Creator<ParcelableSavedState> CREATOR = new SavedStateCreator(1);
    public Parcelable parcelableState;

    public ParcelableSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public ParcelableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.parcelableState = parcel.readParcelable(classLoader == null ? LayoutManager.class.getClassLoader() : classLoader);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(this.parcelableState, 0);
    }
}
