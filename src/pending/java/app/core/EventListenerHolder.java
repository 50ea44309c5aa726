/*
 * Keeps a single dispatch listener in a final field; the Handler argument is not stored.
 */
package app.core;

import android.os.Handler;

public final class EventListenerHolder {
    public final Object listener;

    public EventListenerHolder(Handler handler, DispatchListener listener) {
        this.listener = listener;
    }
}
