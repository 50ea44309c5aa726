package app.core;

import androidx.media3.datasource.DataSpec;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicLong;

/**
 * What is known about one load when its event is sent: the request it ran, the URI actually
 * opened (after redirects), how long it took in ms and how many bytes it read. idCounter hands
 * out the ids of loads (chunks, URI loads) as they are created.
 */
public final class LoadEventInfo {
    public static final AtomicLong idCounter = new AtomicLong();

    public final DataSpec dataSpec;
    public final Uri uri;
    public final long loadDurationMs;
    public final long bytesLoaded;

    public LoadEventInfo(DataSpec dataSpec, Uri uri, long loadDurationMs, long bytesLoaded) {
        this.dataSpec = dataSpec;
        this.uri = uri;
        this.loadDurationMs = loadDurationMs;
        this.bytesLoaded = bytesLoaded;
    }
}
