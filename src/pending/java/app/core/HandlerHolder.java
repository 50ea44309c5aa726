/*
 * Pairs a Handler with the Dispatcher it serves, plus a mutable posted flag that starts false.
 */
package app.core;

import android.os.Handler;

public final class HandlerHolder {
    public final Handler handler;
    public final Dispatcher callback;
    public boolean posted;

    public HandlerHolder(Handler handler, Dispatcher callback) {
        this.handler = handler;
        this.callback = callback;
    }
}
