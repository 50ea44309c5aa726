/*
 * Immutable holder bundling a Uri, a media3 Format kept in the field dataSpec, and a String key.
 */
package app.core;

import androidx.media3.common.Format;


import android.net.Uri;

public final class LoadRequest {
    public final Format dataSpec;
    public final String key;
    public final Uri uri;

    public LoadRequest(Uri uri, Format dataSpec, String key) {
        this.uri = uri;
        this.dataSpec = dataSpec;
        this.key = key;
    }
}
