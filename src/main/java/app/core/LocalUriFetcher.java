/*
 * Abstract job that loads one object for a content Uri through a ContentResolver, while subclasses
 * decide how that object is opened and closed. schedule opens the data synchronously on the
 * caller's thread, keeps it in data, and passes it to the callback; a FileNotFoundException is
 * passed to onLoadFailed instead. start closes whatever schedule stored.
 */
package app.core;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LocalUriFetcher implements ScheduledJob {
    public final ContentResolver resolver;
    public final Uri uri;
    /**
     * Holds the object from the last successful schedule; it stays null if opening failed, and
     * start then does nothing.
     */
    public Object data;
    public final boolean enabled;

    public LocalUriFetcher(ContentResolver contentResolver, Uri uri, boolean z) {
        this.resolver = contentResolver;
        this.uri = uri;
        this.enabled = z;
    }

    public abstract void closeData(Object obj) throws IOException;

    @Override // app.core.ScheduledJob
    public final void cancel() {
    }

    public abstract Object openData(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

    @Override // app.core.ScheduledJob
    public final int getPriority() {
        return 1;
    }

    @Override // app.core.ScheduledJob
    public final void schedule(Priority priority, FetchCallback callback) {
        try {
            Object obj = openData(this.uri, this.resolver);
            this.data = obj;
            callback.onDataReady(obj);
        } catch (FileNotFoundException e) {
            Log.isLoggable("LocalUriFetcher", 3);
            callback.onLoadFailed(e);
        }
    }

    @Override // app.core.ScheduledJob
    public final void start() {
        Object obj = this.data;
        if (obj != null) {
            try {
                // Any IOException from closing is swallowed, so start never throws one.
                closeData(obj);
            } catch (IOException unused) {
            }
        }
    }
}
