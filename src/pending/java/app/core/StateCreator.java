/*
 * Parcelable creator for two saved-state types, picked by type. Type 0 restores the shared empty
 * base state; any other value builds a ParcelableSavedState. Both createFromParcel overloads
 * behave alike, except that the one without a class loader passes null.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int type;

    public StateCreator(int i) {
        this.type = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                // The empty state carries no super state, so anything but null in this slot throws
                // IllegalStateException.
                if (parcel.readParcelable(null) == null) {
                    return SavedStateBase.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            default:
                return new ParcelableSavedState(parcel, null);
        }
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.type) {
            case 0:
                if (parcel.readParcelable(classLoader) == null) {
                    return SavedStateBase.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            default:
                return new ParcelableSavedState(parcel, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // The array's element type matches the class that createFromParcel yields for the same
        // type.
        switch (this.type) {
            case 0:
                return new SavedStateBase[i];
            default:
                return new ParcelableSavedState[i];
        }
    }
}
