package app.core;

import app.core.u1;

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
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Fixed at construction, so one instance always builds the same type.
     */
    public final int kind;

    public ParcelCreator(int i) {
        this.kind = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                return new u1(parcel);
            case 1: {
                String str = parcel.readString();
                // Fails fast with a NullPointerException when the string was written as null.
                // Fields are read in write order, string before int.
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
                return new Callback3(parcel);
            case 7:
                return new SchemeData(parcel);
            case 8:
                return new ParcelRecord(parcel);
            case 9:
                return new GeobFrame(parcel);
            case 10:
                return new SavedState(parcel);
            case 11:
                return new HlsTrackMetadata(parcel);
            case 12:
                return new ParcelEntry(parcel);
            case 13:
                return new ParcelState(parcel);
            case 14:
                return new ParcelSnapshot(parcel);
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
                // API 21 and later read the token as a Parcelable, older releases as a raw binder;
                // this must match how the token was written.
                return MediaSessionCompat.Token.CREATOR.createFromParcel(parcel);
            case 23:
                return new EntryList(parcel);
            case 24:
                return new MlltFrame(parcel);
            case 25:
                return new ParcelItem(parcel);
            case 26:
                return new ParcelValue(parcel);
            case 27:
                return new ParcelPayload(parcel);
            case 28:
                return new ParcelData(parcel);
            default:
                return ParcelImpl.CREATOR.createFromParcel(parcel);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new u1[i];
            case 1:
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
                return new Callback3[i];
            case 7:
                return new SchemeData[i];
            case 8:
                return new ParcelRecord[i];
            case 9:
                return new GeobFrame[i];
            case 10:
                return new SavedState[i];
            case 11:
                return new HlsTrackMetadata[i];
            case 12:
                return new ParcelEntry[i];
            case 13:
                return new ParcelState[i];
            case 14:
                return new ParcelSnapshot[i];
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
                return new ParcelItem[i];
            case 26:
                return new ParcelValue[i];
            case 27:
                return new ParcelPayload[i];
            case 28:
                return new ParcelData[i];
            default:
                return new ParcelImpl[i];
        }
    }
}
