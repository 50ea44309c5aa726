/*
 * Parcelable saved state of a selection index plus an extras bundle. writeToParcel writes
 * selection and then extras, and the Parcel constructor must read them back in that same order.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;


public final class SavedState implements Parcelable {
  public static final Creator<SavedState> CREATOR = new ParcelCreator(10);
  public int selection;
  public Bundle extras = Bundle.EMPTY;

  public SavedState(Parcel in) {
    selection = in.readInt();
    // Passes this class's loader so that Parcelable values inside the bundle can be rebuilt.
    extras = in.readBundle(SavedState.class.getClassLoader());
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel p, int i) {
    p.writeInt(selection);
    p.writeBundle(extras);
  }

  public SavedState() {}
}
