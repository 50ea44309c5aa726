package app.core;

import android.database.Cursor;
import android.net.Uri;

/**
 * Finds the stored thumbnail of a media store image or video: a cursor over its "_data" path.
 */
public interface ThumbnailSource {
    Cursor queryThumbnail(Uri uri);
}
