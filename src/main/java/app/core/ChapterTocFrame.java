/*
 * Represents an ID3 chapter table-of-contents frame ("CTOC") and carries it across Android
 * Parcels. The frame holds an element id, two flags, child element ids and nested ID3 frames.
 * writeToParcel and the Parcel constructor must keep the same field order. equals compares every
 * field, while hashCode uses only the flags and the element id.
 */
package app.core;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ChapterTocFrame extends Id3Frame {

    /**
     * The Parcelable framework finds this static field by its name when it rebuilds frames.
     */
    public static final Parcelable.Creator<ChapterTocFrame> CREATOR = new ParcelCreator(4);

    public final String elementId;

    public final Id3Frame[] subFrames;

    public final String[] childElementIds;

    public final boolean ordered;

    public final boolean topLevel;

    public ChapterTocFrame(String elementId, boolean isRoot, boolean isOrdered, String[] children, Id3Frame[] subFrames) {
        super("CTOC");
        this.elementId = elementId;
        this.ordered = isRoot;
        this.topLevel = isOrdered;
        this.childElementIds = children;
        this.subFrames = subFrames;
    }

    public ChapterTocFrame(Parcel parcel) {
        super("CTOC");
        String str = parcel.readString();
        int i = Util.a_3;
        this.elementId = str;
        this.ordered = parcel.readByte() != 0;
        this.topLevel = parcel.readByte() != 0;
        this.childElementIds = parcel.createStringArray();
        // Sub-frames arrive as a count followed by that many parcelables, as writeToParcel writes
        // them; with a count of 2, two readParcelable calls fill a two-slot array.
        int readInt = parcel.readInt();
        this.subFrames = new Id3Frame[readInt];
        for (int i2 = 0; i2 < readInt; i2++) {
            this.subFrames[i2] = (Id3Frame) parcel.readParcelable(Id3Frame.class.getClassLoader());
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class<?> otherClass = obj.getClass();
            // Requires the exact same class, so an object of any other class is never equal.
            if (ChapterTocFrame.class == otherClass) {
                ChapterTocFrame chapterTocFrame = (ChapterTocFrame) obj;
                return this.ordered == chapterTocFrame.ordered && this.topLevel == chapterTocFrame.topLevel && Util.a(this.elementId, chapterTocFrame.elementId) && Arrays.equals(this.childElementIds, chapterTocFrame.childElementIds) && Arrays.equals(this.subFrames, chapterTocFrame.subFrames);
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Frames that differ only in children or sub-frames share a hash; this still agrees with
        // equals, because equal frames match on these fields.
        int i = (((527 + (this.ordered ? 1 : 0)) * 31) + (this.topLevel ? 1 : 0)) * 31;
        String str = this.elementId;
        return i + (str != null ? str.hashCode() : 0);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.elementId);
        // Each flag is written as a single byte and read back with any non-zero value meaning
        // true.
        parcel.writeByte(this.ordered ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.topLevel ? (byte) 1 : (byte) 0);
        parcel.writeStringArray(this.childElementIds);
        Id3Frame[] frames = this.subFrames;
        parcel.writeInt(frames.length);
        for (Id3Frame id3Frame : frames) {
            parcel.writeParcelable(id3Frame, 0);
        }
    }
}
