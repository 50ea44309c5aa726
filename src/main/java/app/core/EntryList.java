/*
 * Parcelable list of metadata entries with one presentation time, where -9223372036854775807 means
 * no time is set. Combining lists never changes this object: appendEntries and merge return this
 * or a new list that keeps this list's time. The parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public final class EntryList implements Parcelable {
    public static final Parcelable.Creator<EntryList> CREATOR = new ParcelCreator(23);
    public final long presentationTimeUs;
    public final MetadataEntry[] entries;

    public EntryList(long j, MetadataEntry... entries) {
        this.presentationTimeUs = j;
        this.entries = entries;
    }

    public EntryList(MetadataEntry... entries) {
        // Without a time the sentinel is stored, and toString then leaves the time out.
        this(-9223372036854775807L, entries);
    }

    /**
     * The read order must mirror writeToParcel (count, each entry, then time); changing one side
     * alone breaks unparceling.
     */
    public EntryList(Parcel parcel) {
        this.entries = new MetadataEntry[parcel.readInt()];
        int i = 0;
        while (true) {
            MetadataEntry[] entries = this.entries;
            if (i >= entries.length) {
                this.presentationTimeUs = parcel.readLong();
                return;
            } else {
                entries[i] = (MetadataEntry) parcel.readParcelable(MetadataEntry.class.getClassLoader());
                i++;
            }
        }
    }

    public final EntryList appendEntries(MetadataEntry... added) {
        // Empty input returns this same instance; otherwise the current entries come first.
        // Example: 2 entries plus 3 added give a new list of 5 with the same time.
        if (added.length == 0) {
            return this;
        }
        int i = Util.apiLevel;
        MetadataEntry[] current = this.entries;
        Object[] copyOf = Arrays.copyOf(current, current.length + added.length);
        System.arraycopy(added, 0, copyOf, current.length, added.length);
        current = (MetadataEntry[]) copyOf;
        return new EntryList(this.presentationTimeUs, current);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final EntryList merge(EntryList other) {
        // A null other returns this; only the other list's entries are appended, and its time is
        // dropped.
        if (other == null) {
            return this;
        }
        return appendEntries(other.entries);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Needs an exact class match, element-wise array equality and equal times, so equal
        // entries with different times are unequal.
        if (obj != null && EntryList.class == obj.getClass()) {
            EntryList entryList = (EntryList) obj;
            if (Arrays.equals(this.entries, entryList.entries) && this.presentationTimeUs == entryList.presentationTimeUs) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields equals compares, so equal lists get equal hashes.
        return MediaUtils.longHash(this.presentationTimeUs) + (Arrays.hashCode(this.entries) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("entries=");
        builder.append(Arrays.toString(this.entries));
        long j = this.presentationTimeUs;
        return builder.append(j == -9223372036854775807L ? "" : ", presentationTimeUs=" + j).toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        MetadataEntry[] entries = this.entries;
        parcel.writeInt(entries.length);
        for (MetadataEntry entry : entries) {
            parcel.writeParcelable(entry, 0);
        }
        parcel.writeLong(this.presentationTimeUs);
    }

    public EntryList(List list) {
        this((MetadataEntry[]) list.toArray(new MetadataEntry[0]));
    }
}
