/*
 * Serves as a single Parcelable.Creator for many record types: type chooses what createFromParcel
 * builds and what array newArray allocates. Any type outside 0 to 19 falls to DefaultRecord. Most
 * cases hand the Parcel to a constructor, while the rest read their fields here, so their read
 * order must match how each type writes itself.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;

public final class ParcelableCreator implements Parcelable.Creator {
    public final int type;

    public ParcelableCreator(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                return new ParcelableVolumeInfo(parcel);
            case 1:
                return new WB(parcel);
            case 2:
                return new PlaybackStateCompat(parcel);
            case 3:
                return new QE(parcel);
            case 4:
                return new RE(parcel);
            case 5:
                // Reads the int before the float, but passes the float first to the RatingCompat
                // constructor.
                int readInt = parcel.readInt();
                float readFloat = parcel.readFloat();
                return new RatingCompat(readFloat, readInt);
            case 6:
                return new CallbackParcelable(parcel);
            case 7:
                ArrayList arrayList = new ArrayList();
                // List elements are read with TimedSegment's class loader so that parcelable
                // elements can be resolved.
                parcel.readList(arrayList, TimedSegment.class.getClassLoader());
                return new rM(arrayList);
            case 8:
                // Reads two longs and then an int, but the constructor takes the int first; e.g. a
                // parcel holding 10, 20, 3 yields TimedSegment(3, 10, 20).
                long readLong = parcel.readLong();
                long readLong2 = parcel.readLong();
                int segmentInt = parcel.readInt();
                return new TimedSegment(segmentInt, readLong, readLong2);
            case 9:
                return new FrameRateLayerInfo(parcel);
            case 10:
                return new ParcelRecord(parcel);
            case 11:
                // Reads nothing from the parcel.
                return new EmptyRecord();
            case 12:
                return new SavedRecord(parcel);
            case 13:
                return new pN(parcel);
            case 14:
                return new StateRecord(parcel);
            case 15:
                return new ItemRecord(parcel);
            case 16:
                String readString = parcel.readString();
                // getClass() acts as a null check: a null first string or a null string array
                // throws NullPointerException, while the second string may be null.
                readString.getClass();
                String readString2 = parcel.readString();
                String[] createStringArray = parcel.createStringArray();
                createStringArray.getClass();
                return new TextValuesEntry(readString, readString2, ImmutableList.copyOfArray(createStringArray));
            case 17:
                // Java evaluates arguments left to right, so the first long read becomes the first
                // constructor argument.
                return new TimeSpan(parcel.readLong(), parcel.readLong());
            case 18:
                return new NamedUrl(parcel);
            case 19:
                return new EntryRecord(parcel);
            default:
                // Covers every unlisted type, so an unexpected value still yields a DefaultRecord
                // instead of failing.
                return new DefaultRecord(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        // Must match createFromParcel case for case, so each array's element class fits what that
        // type produces.
        switch (this.type) {
            case 0:
                return new ParcelableVolumeInfo[i];
            case 1:
                return new WB[i];
            case 2:
                return new PlaybackStateCompat[i];
            case 3:
                return new QE[i];
            case 4:
                return new RE[i];
            case 5:
                return new RatingCompat[i];
            case 6:
                return new CallbackParcelable[i];
            case 7:
                return new rM[i];
            case 8:
                return new TimedSegment[i];
            case 9:
                return new FrameRateLayerInfo[i];
            case 10:
                return new ParcelRecord[i];
            case 11:
                return new EmptyRecord[i];
            case 12:
                return new SavedRecord[i];
            case 13:
                return new pN[i];
            case 14:
                return new StateRecord[i];
            case 15:
                return new ItemRecord[i];
            case 16:
                return new TextValuesEntry[i];
            case 17:
                return new TimeSpan[i];
            case 18:
                return new NamedUrl[i];
            case 19:
                return new EntryRecord[i];
            default:
                return new DefaultRecord[i];
        }
    }
}
