/*
 * Opens the Uri held by the LocalUriFetcher base in one of three forms, with the form fixed by
 * kind when the fetcher is built. openData, closeData and getJobClass each read kind, so the class
 * that is reported always matches the object that is opened. Each of the three forms is Closeable,
 * which is why closeData closes the data without checking kind.
 */
package app.core;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a Uri through the content resolver: kind 0 as an AssetFileDescriptor, 1 as a
 * ParcelFileDescriptor, any other kind as an InputStream.
 */
public final class ContentUriFetcher extends LocalUriFetcher {
    public final int kind;

    public ContentUriFetcher(ContentResolver resolver, Uri uri, boolean enabled, int kind) {
        super(resolver, uri, enabled);
        this.kind = kind;
    }

    @Override
    public final Object openData(Uri uri, ContentResolver contentResolver) throws FileNotFoundException {
        Object data;
        switch (this.kind) {
            case 0:
                data = contentResolver.openAssetFileDescriptor(uri, "r");
                break;
            case 1: {
                // Kind 1 still opens through openAssetFileDescriptor and hands on only its
                // ParcelFileDescriptor, so a null descriptor leaves data null and falls through to
                // the check below.
                AssetFileDescriptor file = contentResolver.openAssetFileDescriptor(uri, "r");
                data = file != null ? file.getParcelFileDescriptor() : null;
                break;
            }
            default:
                data = contentResolver.openInputStream(uri);
                break;
        }
        // A null result from any kind becomes a FileNotFoundException, so a caller never receives
        // null data.
        if (data == null) {
            throw new FileNotFoundException("ContentResolver returned null for: " + uri);
        }
        return data;
    }

    @Override
    public final void closeData(Object data) throws IOException {
        ((Closeable) data).close();
    }

    @Override
    public final Class getJobClass() {
        // Must report the class that openData yields for the same kind: for example, kind 2 takes
        // the default branch, opens an InputStream and reports InputStream.class.
        switch (this.kind) {
            case 0:
                return AssetFileDescriptor.class;
            case 1:
                return ParcelFileDescriptor.class;
            default:
                return InputStream.class;
        }
    }
}
