/*
 * Re-reads settings when content changes, through SettingsReader with the host's source, options
 * and route, and passes the result to the host's update.
 */
package app.core;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class SettingsObserver extends ContentObserver {

    public final ObserverHost   o;

    public final ContentResolver    resolver;

    public final Uri       u;

    public SettingsObserver(ObserverHost host, Handler handler, ContentResolver resolver, Uri uri) {
        // When this handler is non-null, change callbacks are delivered on its thread.
        super(handler);
        this.o = host;
        this.resolver = resolver;
        this.u = uri;
    }

    @Override
    public void onChange(boolean selfChange) {
        ObserverHost o = this.o;
        // selfChange is ignored, so every notification triggers a full re-read.
        o.update(SettingsReader.read(o.source, o.options, o.route));
    }
}
