/*
 * Rebuilds objects from parcels for a fixed set of Parcelable types through one Creator class. The
 * int kind chosen at construction decides both which type createFromParcel reads and which element
 * type newArray allocates. Media support-library and media3 types are handed to those libraries'
 * own CREATOR objects, and the remaining types are read by their Parcel constructors. No state is
 * shared between calls beyond that one kind value.
 */
package app.core;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.versionedparcelable.ParcelImpl;

/**
 * One Creator shared by many Parcelable types; kind picks the type, and createFromParcel and
 * newArray must map each kind to the same class. Any kind outside 0 to 28 reads a ParcelImpl.
 * The kinds follow the types' names in alphabetical order (ApicFrame, AppInfoTable, BinaryFrame
 * ... Mp4TimestampData); media3's own types (DrmInitData, EventMessage, IcyHeaders, IcyInfo,
 * MotionPhotoMetadata, Mp4LocationData, Mp4OrientationData, Mp4TimestampData) are read by
 * media3's creators.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Fixed for the life of the instance, so one creator always serves one type. Both switches key
     * on it and must stay aligned case by case, or a parcel could be read as one class and stored
     * in an array of another.
     */
    public final int kind;

    /**
     * No range check is made here; any int is accepted, and values without a case fall through to
     * the ParcelImpl branches in both methods, negative values included.
     */
    public ParcelCreator(int i) {
        this.kind = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // The parcel's read position must sit where the matching type began writing, since each
        // branch consumes fields in the order they were written.
        switch (this.kind) {
            case 0:
                return new ApicFrame(parcel);
            case 1: {
                // AitInfo is read inline rather than through a constructor: a string first, then
                // an int, and the writer must use the same order.
                String str = parcel.readString();
                // getClass() throws NullPointerException when readString returned null, so a null
                // string fails here instead of reaching the AitInfo constructor.
                str.getClass();
                int readInt = parcel.readInt();
                return new AitInfo(str, readInt);
            }
            case 2:
                return new ByteRecord(parcel);
            case 3:
                return new ChapterFrame(parcel);
            case 4:
                return new ChapterTocFrame(parcel);
            case 5:
                return new CommentFrame(parcel);
            case 6:
                // Kinds 6, 8, 13, 14 and 25 to 28 delegate to media3's own creators, so their
                // parcel layout is whatever those classes define.
                return androidx.media3.common.DrmInitData.CREATOR.createFromParcel(parcel);
            case 7:
                return new SchemeData(parcel);
            case 8:
                return androidx.media3.extractor.metadata.emsg.EventMessage.CREATOR.createFromParcel(parcel);
            case 9:
                return new GeobFrame(parcel);
            case 10:
                return new SavedState(parcel);
            case 11:
                return new HlsTrackMetadata(parcel);
            case 12:
                return new VariantInfo(parcel);
            case 13:
                return androidx.media3.extractor.metadata.icy.IcyHeaders.CREATOR.createFromParcel(parcel);
            case 14:
                return androidx.media3.extractor.metadata.icy.IcyInfo.CREATOR.createFromParcel(parcel);
            case 15:
                return new DomainEntry(parcel);
            case 16:
                return new ViewState(parcel);
            case 17:
                return new MdtaMetadataEntry(parcel);
            case 18:
                return MediaBrowserCompat.MediaItem.CREATOR.createFromParcel(parcel);
            case 19:
                // The support library's own creator: below API 21 it reads the fields, from 21 on
                // it reads a platform MediaDescription and converts it (media URI from the extras).
                return MediaDescriptionCompat.CREATOR.createFromParcel(parcel);
            case 20:
                return MediaMetadataCompat.CREATOR.createFromParcel(parcel);
            case 21:
                return MediaSessionCompat.QueueItem.CREATOR.createFromParcel(parcel);
            case 22:
                return MediaSessionCompat.Token.CREATOR.createFromParcel(parcel);
            case 23:
                return new EntryList(parcel);
            case 24:
                return new MlltFrame(parcel);
            case 25:
                return androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata.CREATOR.createFromParcel(parcel);
            case 26:
                return androidx.media3.container.Mp4LocationData.CREATOR.createFromParcel(parcel);
            case 27:
                return androidx.media3.container.Mp4OrientationData.CREATOR.createFromParcel(parcel);
            case 28:
                return androidx.media3.container.Mp4TimestampData.CREATOR.createFromParcel(parcel);
            default:
                return ParcelImpl.CREATOR.createFromParcel(parcel);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Returns an array typed to the same class createFromParcel builds for this kind, so typed
        // array reads can store the results. All i slots start as null, and a negative i throws
        // NegativeArraySizeException.
        switch (this.kind) {
            case 0:
                return new ApicFrame[i];
            case 1:
                // Must match case 1 above even though that case builds AitInfo from two fields
                // instead of a Parcel constructor.
                return new AitInfo[i];
            case 2:
                return new ByteRecord[i];
            case 3:
                return new ChapterFrame[i];
            case 4:
                return new ChapterTocFrame[i];
            case 5:
                return new CommentFrame[i];
            case 6:
                return new androidx.media3.common.DrmInitData[i];
            case 7:
                return new SchemeData[i];
            case 8:
                return new androidx.media3.extractor.metadata.emsg.EventMessage[i];
            case 9:
                return new GeobFrame[i];
            case 10:
                return new SavedState[i];
            case 11:
                return new HlsTrackMetadata[i];
            case 12:
                return new VariantInfo[i];
            case 13:
                return new androidx.media3.extractor.metadata.icy.IcyHeaders[i];
            case 14:
                return new androidx.media3.extractor.metadata.icy.IcyInfo[i];
            case 15:
                return new DomainEntry[i];
            case 16:
                return new ViewState[i];
            case 17:
                return new MdtaMetadataEntry[i];
            case 18:
                return new MediaBrowserCompat.MediaItem[i];
            case 19:
                return new MediaDescriptionCompat[i];
            case 20:
                return new MediaMetadataCompat[i];
            case 21:
                return new MediaSessionCompat.QueueItem[i];
            case 22:
                return new MediaSessionCompat.Token[i];
            case 23:
                return new EntryList[i];
            case 24:
                return new MlltFrame[i];
            case 25:
                return new androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata[i];
            case 26:
                return new androidx.media3.container.Mp4LocationData[i];
            case 27:
                return new androidx.media3.container.Mp4OrientationData[i];
            case 28:
                return new androidx.media3.container.Mp4TimestampData[i];
            default:
                // Pairs with the ParcelImpl default in createFromParcel, covering every kind
                // outside 0 to 28.
                return new ParcelImpl[i];
        }
    }
}
