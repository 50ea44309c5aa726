/*
 * Holds an ID3 frame as its id string plus a raw byte payload, and makes it parcelable through
 * CREATOR. Equality and hashing go by the id and the array contents, not the array reference.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ByteRecord extends Id3Frame {
	public static final Parcelable.Creator<ByteRecord> CREATOR = new ParcelCreator(2);
	public final byte[] data;

	public ByteRecord(String id, byte[] data) {
		super(id);
		this.data = data;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ByteRecord that = (ByteRecord) o;
		return this.id.equals(that.id) && Arrays.equals(this.data, that.data);
	}

	@Override
	public final int hashCode() {
		int result = DrawableUtils.combineHash(527, 31, this.id);
		return Arrays.hashCode(this.data) + result;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.id);
		parcel.writeByteArray(this.data);
	}

	/**
	 * Reads the id and then the bytes, the same order writeToParcel writes them, so the two
	 * methods must change together.
	 */
	public ByteRecord(Parcel parcel) {
		super(parcel.readString());
		int value = AppConstants.value;
		this.data = parcel.createByteArray();
	}
}
