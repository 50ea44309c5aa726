/*
 * An immutable holder pairing a URI with a long position and an int size in bytes.
 */
package app.core;

import android.net.Uri;

public final class UriRange {
    public final Uri uri;
    public final long position;
    public final int sizeBytes;

    public UriRange(Uri uri, long position, int sizeBytes) {
        this.uri = uri;
        this.position = position;
        this.sizeBytes = sizeBytes;
    }
}
