/*
 * Bundles an expiry time with a LocalStore built from the given context; the BTApp constructor
 * casts the app to Context and delegates to the other constructor.
 */
package app.core;

import android.content.Context;

import com.elvetix.bt.BTApp;

public final class CacheHandle {
    public final long expiryTime;
    public final LocalStore store;

    public CacheHandle(Context context, long expiryTime) {
        LocalStore localStore = new LocalStore(context, 4);
        this.expiryTime = expiryTime;
        this.store = localStore;
    }

    public CacheHandle(BTApp app, long expiryTime) {
        this((Context) app, expiryTime);
    }
}
