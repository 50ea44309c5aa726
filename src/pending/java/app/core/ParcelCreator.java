package app.core;

import app.core.aw;
import app.core.bf;
import app.core.c8;
import app.core.d8;
import app.core.f9;
import app.core.gu;
import app.core.sl;
import app.core.u1;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.MediaSessionCompat$Token;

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
                return new c8(parcel);
            case 4:
                return new d8(parcel);
            case 5:
                return new f9(parcel);
            case 6:
                return new Callback3(parcel);
            case 7:
                return new bf(parcel);
            case 8:
                return new ParcelRecord(parcel);
            case 9:
                return new sl(parcel);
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
                return new gu(parcel);
            case 18:
                return new MediaBrowserCompat$MediaItem(parcel);
            case 19: {
                int sdkInt = Build.VERSION.SDK_INT;
                MediaDescriptionCompat compat;
                // Before API 21 the compat fields are read directly; from 21 on the parcel holds a
                // platform MediaDescription that is converted.
                if (sdkInt < 21) {
                    compat = new MediaDescriptionCompat(parcel);
                } else {
                    Object descriptionObject = MediaDescription.CREATOR.createFromParcel(parcel);
                    if (descriptionObject != null && sdkInt >= 21) {
                        MediaDescription description = (MediaDescription) descriptionObject;
                        String mediaId = MediaDescriptionApi21.getMediaId(description);
                        CharSequence title = MediaDescriptionApi21.getTitle(description);
                        CharSequence subtitle = MediaDescriptionApi21.getSubtitle(description);
                        CharSequence descriptionText = MediaDescriptionApi21.getDescription(description);
                        Bitmap iconBitmap = MediaDescriptionApi21.getIconBitmap(description);
                        Uri iconUri = MediaDescriptionApi21.getIconUri(description);
                        Bundle extras = MediaDescriptionApi21.getExtras(description);
                        if (extras != null) {
                            // Extras are unparcelled with a class loader before the Uri inside
                            // them is read.
                            extras = BundleUtils.unparcelWithClassLoader(extras);
                        }
                        Uri mediaUri;
                        if (extras != null) {
                            mediaUri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                        } else {
                            mediaUri = null;
                        }
                        // The media URI may travel inside the extras; strip the helper keys again
                        if (mediaUri != null) {
                            // Exactly two entries here means the extras held only the media URI
                            // and the null-bundle flag, so no real extras were sent.
                            if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                                    && extras.size() == 2) {
                                extras = null;
                            } else {
                                extras.remove("android.support.v4.media.description.MEDIA_URI");
                                extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                            }
                        }
                        // Without a URI in the extras, API 23 and later take it from the
                        // description itself.
                        Uri resolvedMediaUri = mediaUri != null ? mediaUri
                                : sdkInt >= 23 ? MediaDescriptionApi23.getMediaUri(description) : null;
                        compat = new MediaDescriptionCompat(mediaId, title, subtitle, descriptionText, iconBitmap,
                                iconUri, extras, resolvedMediaUri);
                        compat.q = description;
                    } else {
                        // A null platform description yields a null result.
                        compat = null;
                    }
                }
                return compat;
            }
            case 20:
                return new MediaMetadataCompat(parcel);
            case 21:
                return new MediaSessionCompat$QueueItem(parcel);
            case 22:
                // API 21 and later read the token as a Parcelable, older releases as a raw binder;
                // this must match how the token was written.
                return new MediaSessionCompat$Token(Build.VERSION.SDK_INT >= 21 ? parcel.readParcelable(null) : parcel.readStrongBinder());
            case 23:
                return new EntryList(parcel);
            case 24:
                return new aw(parcel);
            case 25:
                return new ParcelItem(parcel);
            case 26:
                return new ParcelValue(parcel);
            case 27:
                return new ParcelPayload(parcel);
            case 28:
                return new ParcelData(parcel);
            default:
                return new ParcelImpl(parcel);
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
                return new c8[i];
            case 4:
                return new d8[i];
            case 5:
                return new f9[i];
            case 6:
                return new Callback3[i];
            case 7:
                return new bf[i];
            case 8:
                return new ParcelRecord[i];
            case 9:
                return new sl[i];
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
                return new gu[i];
            case 18:
                return new MediaBrowserCompat$MediaItem[i];
            case 19:
                return new MediaDescriptionCompat[i];
            case 20:
                return new MediaMetadataCompat[i];
            case 21:
                return new MediaSessionCompat$QueueItem[i];
            case 22:
                return new MediaSessionCompat$Token[i];
            case 23:
                return new EntryList[i];
            case 24:
                return new aw[i];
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
