/*
 * Wraps one `Uri` as a value: equality and hash follow the wrapped `Uri`, and `toString` prints it
 * as `Uri(uri=...)`.
 */
package app.core;

import android.net.Uri;

public final class UriItem {
    public final Uri uri;

    public UriItem(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UriItem)) return false;
        UriItem uri1 = (UriItem) other;
        if (!UtilsKt.areEqual(uri, uri1.uri)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // This requires a non-null `uri`, while `equals` tolerates null.
        return uri.hashCode();
    }

    @Override
    public final String toString() {
        return "Uri(uri=" + uri + ")";
    }
}
