package app.core;

import app.core.zk;

import android.net.Uri;

/**
 * All fields are final, so a request is fixed at construction.
 */
public final class LoadRequest {
    public final zk dataSpec;
    public final String key;
    public final Uri uri;

    public LoadRequest(Uri uri, zk dataSpec, String key) {
        this.uri = uri;
        this.dataSpec = dataSpec;
        this.key = key;
    }
}
