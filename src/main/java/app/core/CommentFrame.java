/*
 * An ID3 `COMM` frame value holding a language, a description and a text, any of which may be
 * null. `equals` and `hashCode` cover all three fields with null handled. Parcelling writes the
 * three strings in a fixed order, and the `Parcel` constructor reads them back in that same order.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

public final class CommentFrame extends Id3Frame {
  public static final Parcelable.Creator<CommentFrame> CREATOR = new ParcelCreator(5);
  public final String language;
  public final String description;
  public final String text;

  public CommentFrame(String language, String description, String text) {
    super("COMM");
    this.language = language;
    this.description = description;
    this.text = text;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj != null && CommentFrame.class == obj.getClass()) {
      CommentFrame other = (CommentFrame) obj;
      return Util.equal(description, other.description)
          && Util.equal(language, other.language)
          && Util.equal(text, other.text);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int result = 17;
    result = result * 31 + (language != null ? language.hashCode() : 0);
    result = result * 31 + (description != null ? description.hashCode() : 0);
    result = result * 31 + (text != null ? text.hashCode() : 0);
    return result;
  }

  @Override
  public final String toString() {
    // `id` comes from the superclass and is `"COMM"` for every instance built here.
    return id + ": language=" + language + ", description=" + description + ", text=" + text;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Same order as read back by CommentFrame(Parcel).
    dest.writeString(language);
    dest.writeString(description);
    dest.writeString(text);
  }

  public CommentFrame(Parcel in) {
    super("COMM");
    // The reads must stay in the write order (language, description, text), or the fields come
    // back swapped.
    String language = in.readString();
    int sdkInt = Util.SDK_INT;
    this.language = language;
    description = in.readString();
    text = in.readString();
  }
}
