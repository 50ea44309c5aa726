/*
 * ID3 GEOB frame holding an encapsulated object's MIME type, filename, description and raw bytes,
 * made Parcelable so it can pass between Android components. The Parcel constructor reads the four
 * fields in the order writeToParcel writes them. equals and hashCode both cover all four fields
 * and compare the byte array by content.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class GeobFrame extends Id3Frame {
   /**
    * Android reads this static field to rebuild frames from a Parcel.
    */
   public static final Parcelable.Creator<GeobFrame> CREATOR = new ParcelCreator(9);
   public final String description;
   public final byte[] data;
   public final String mimeType;
   public final String filename;

   public GeobFrame(String mimeType, String filename, String description, byte[] data) {
      super("GEOB");
      this.mimeType = mimeType;
      this.filename = filename;
      this.description = description;
      this.data = data;
   }

   /**
    * Field order must match writeToParcel exactly; reordering either side shifts strings into the
    * wrong fields.
    */
   public GeobFrame(Parcel parcel) {
      super("GEOB");
      this.mimeType = parcel.readString();
      this.filename = parcel.readString();
      this.description = parcel.readString();
      this.data = parcel.createByteArray();
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(other != null && GeobFrame.class == other.getClass()) {
         GeobFrame frame = (GeobFrame)other;
         if(Util.areEqual(this.mimeType, frame.mimeType) && Util.areEqual(this.filename, frame.filename) && Util.areEqual(this.description, frame.description) && Arrays.equals(this.data, frame.data)) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      String value = this.mimeType;
      int descriptionHash = 0;
      int mimeTypeHash;
      if(value != null) {
         mimeTypeHash = value.hashCode();
      } else {
         mimeTypeHash = 0;
      }

      value = this.filename;
      int filenameHash;
      if(value != null) {
         filenameHash = value.hashCode();
      } else {
         filenameHash = 0;
      }

      value = this.description;
      if(value != null) {
         descriptionHash = value.hashCode();
      }

      // Follows the 17/31 scheme, with 527 = 17 × 31. With every field null the result is 527 ×
      // 31³ = 15,699,857, since null strings and Arrays.hashCode(null) each add 0.
      return (((527 + mimeTypeHash) * 31 + filenameHash) * 31 + descriptionHash) * 31 + Arrays.hashCode(this.data);
   }

   @Override
   public final String toString() {
      // The data bytes are left out of the text form.
      StringBuilder builder = new StringBuilder();
      builder.append(this.id);
      builder.append(": mimeType=");
      builder.append(this.mimeType);
      builder.append(", filename=");
      builder.append(this.filename);
      builder.append(", description=");
      builder.append(this.description);
      return builder.toString();
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.mimeType);
      parcel.writeString(this.filename);
      parcel.writeString(this.description);
      parcel.writeByteArray(this.data);
   }
}
