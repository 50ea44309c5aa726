/*
 * Looks up a media item's thumbnail file path in MediaStore, querying image thumbnails when kind
 * is 0 and video thumbnails for any other kind.
 */
package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class ThumbnailCursorProvider implements ThumbnailSource {
    public final ContentResolver resolver;
    public final int kind;
    public static final String[] imageProjection = new String[] { "_data" };
    public static final String[] videoProjection = new String[] { "_data" };

    public ThumbnailCursorProvider(ContentResolver resolver, int kind) {
        this.kind = kind;
        this.resolver = resolver;
    }

    @Override
    public Cursor queryThumbnail(Uri uri) {
        // Both branches take the item id from the URI's last path segment and bind it as a
        // selection argument, so the URI must end with the media id.
        switch (kind) {
            case 0: {
                String uriId = uri.getLastPathSegment();
                // Only the _data column is read, and ContentResolver.query may return null, which
                // is passed straight to the caller.
                return resolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    imageProjection,
                    "kind = 1 AND image_id = ?",
                    new String[] { uriId },
                    null
                );
            }
            default: {
                String uriId = uri.getLastPathSegment();
                return resolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    videoProjection,
                    "kind = 1 AND video_id = ?",
                    new String[] { uriId },
                    null
                );
            }
        }
    }
}
