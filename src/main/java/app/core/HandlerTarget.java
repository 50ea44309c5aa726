/*
 * Immutable pairing of a Handler with a LoadEventListener, the listener kept in a plain Object
 * field.
 */
package app.core;

import android.os.Handler;

public final class HandlerTarget {
    public final Handler handler;
    public final Object target;

    public HandlerTarget(Handler handler, LoadEventListener listener) {
        this.handler = handler;
        this.target = listener;
    }
}
