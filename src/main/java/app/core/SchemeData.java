package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.UUID;

/** Initialization data for a DRM protection scheme. */
public final class SchemeData implements Parcelable {

  /** The {@link UUID} of the DRM scheme. */
  public final UUID uuid;

  /** The license server URL. May be null. */
  public final String licenseUrl;

  /** The mime type of {@link #data}. */
  public final String mimeType;

  /** The initialization data. */
  public final byte[] data;

  /**
   * @param uuid The {@link UUID} of the DRM scheme.
   * @param licenseUrl The license server URL. May be null.
   * @param mimeType The mime type of the initialization data.
   * @param data The initialization data.
   */
  public SchemeData(UUID uuid, String licenseUrl, String mimeType, byte[] data) {
    // Calling getClass forces a NullPointerException for a null uuid, and the same holds for
    // mimeType below. licenseUrl and data may be null.
    uuid.getClass();
    this.uuid = uuid;
    this.licenseUrl = licenseUrl;
    mimeType.getClass();
    // Only this constructor normalizes the mime type. The Parcel constructor stores what it reads,
    // which is the already-normalized value written by writeToParcel.
    this.mimeType = MediaUtil.normalizeMimeType(mimeType);
    this.data = data;
  }

  public SchemeData(Parcel in) {
    // The read order must match writeToParcel: high UUID bits, low UUID bits, licenseUrl,
    // mimeType, then data.
    uuid = new UUID(in.readLong(), in.readLong());
    licenseUrl = in.readString();
    String mimeType = in.readString();
    this.mimeType = mimeType;
    data = in.createByteArray();
  }

  @Override
  public boolean equals(Object obj) {
    // The instanceof test also rejects null.
    if (!(obj instanceof SchemeData)) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    SchemeData other = (SchemeData) obj;
    return Util.areEqual(licenseUrl, other.licenseUrl)
        && Util.areEqual(mimeType, other.mimeType)
        && Util.areEqual(uuid, other.uuid)
        && Arrays.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    // A value of 0 means not yet computed, so a hash that really is 0 gets recomputed on every
    // call.
    if (cachedHashCode == 0) {
      int result = uuid.hashCode() * 31;
      result = DrawableUtils.accumulateHash(
          (result + (licenseUrl == null ? 0 : licenseUrl.hashCode())) * 31, 31, mimeType);
      cachedHashCode = Arrays.hashCode(data) + result;
    }
    return cachedHashCode;
  }

  // Parcelable implementation.

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here is relied on by the Parcel constructor.
    dest.writeLong(uuid.getMostSignificantBits());
    dest.writeLong(uuid.getLeastSignificantBits());
    dest.writeString(licenseUrl);
    dest.writeString(mimeType);
    dest.writeByteArray(data);
  }

  public static final Creator<SchemeData> CREATOR =
      new ParcelCreator(7);

  // Internal.

  public int cachedHashCode;
}
