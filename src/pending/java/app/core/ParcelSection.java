/*
 * Writes and reads a Parcel as a run of records, each an int size, an int field id, then the
 * payload. beginField reserves a zero size for each new field and back-patches the previous
 * field's size, so a record's size spans from its size int to the start of the next record.
 * seekField walks records forward from cursor, reading each size and id and jumping by the size.
 * createSubSection opens a nested section on the same Parcel and caches, with two more spaces of
 * indent.
 */
package app.core;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelSection extends FieldSerializer {

    public final Parcel parcel;

    public final int start;

    public final int end;

    public final String indent;

    public final SparseIntArray sizeMarks = new SparseIntArray();

    public int cursor;

    /**
     * -1 means no field has been opened in this section yet.
     */
    public int openKey = -1;

    /**
     * -1 means no record header has been read yet.
     */
    public int lastKey = -1;

    public ParcelSection(Parcel parcel) {
        // Covers the Parcel from its current position to its data size, with empty indent and new
        // caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CompactHashMap(), new CompactHashMap(), new CompactHashMap());
    }

    @Override
    public final ParcelSection createSubSection() {
        Parcel parcel = this.parcel;
        int start = this.start;
        int dataPosition = parcel.dataPosition();
        int subEnd = this.cursor;
        // A cursor still at start means no record has been read, so the sub-section runs to this
        // section's end instead.
        if (subEnd == start) {
            subEnd = this.end;
        }
        return new ParcelSection(parcel, dataPosition, subEnd, DrawableUtil.concat(new StringBuilder(), this.indent, "  "), this.firstCache, this.secondCache, this.thirdCache);
    }

    @Override
    public final boolean seekField(int fieldId) {
        while (this.cursor < this.end) {
            int current = this.lastKey;
            if (current == fieldId) {
                return true;
            }
            // Stop once the current id sorts after the requested one
            if (String.valueOf(current).compareTo(String.valueOf(fieldId)) <= 0) {
                Parcel parcel = this.parcel;
                parcel.setDataPosition(this.cursor);
                int readInt = parcel.readInt();
                this.lastKey = parcel.readInt();
                // Adding the back-patched size moves cursor from this record's size int to the
                // next record's start.
                this.cursor = readInt + this.cursor;
            } else {
                return false;
            }
        }
        return this.lastKey == fieldId;
    }

    @Override
    public final void beginField(int fieldId) {
        int previous = this.openKey;
        SparseIntArray sparseIntArray = this.sizeMarks;
        Parcel parcel = this.parcel;
        // The most recently opened field keeps its zero placeholder here; beginField patches it
        // only when the next field begins.
        if (previous >= 0) {
            // Back-patch the size of the previously opened field
            int sizePosition = sparseIntArray.get(previous);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(sizePosition);
            // The stored size counts the size int, the id int and the payload, which is what
            // seekField adds to reach the next record.
            parcel.writeInt(dataPosition - sizePosition);
            parcel.setDataPosition(dataPosition);
        }
        this.openKey = fieldId;
        sparseIntArray.put(fieldId, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }

    public ParcelSection(Parcel parcel, int start, int end, String indent, CompactHashMap firstCache, CompactHashMap secondCache, CompactHashMap thirdCache) {
        super(firstCache, secondCache, thirdCache);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.cursor = start;
        this.indent = indent;
    }
}
