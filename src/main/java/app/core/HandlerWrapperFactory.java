/*
 * Singleton factory that wraps a new Handler, bound to the given Looper and callback, in a
 * MessagePool, so the callback runs on that looper's thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class HandlerWrapperFactory {
    public static final HandlerWrapperFactory INSTANCE = new HandlerWrapperFactory();

    public final MessagePool createHandlerWrapper(Looper looper, Handler.Callback callback) {
        return new MessagePool(new Handler(looper, callback));
    }

}
