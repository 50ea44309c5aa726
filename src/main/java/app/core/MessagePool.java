/*
 * Wraps an Android Handler and keeps a static, shared pool of PooledMessage objects. obtainMessage
 * takes a pooled wrapper and fills it with a Message from the handler. The other methods pass
 * posts, sends and removals straight to the same handler.
 */
package app.core;

import android.os.Handler;

import java.util.ArrayList;

public final class MessagePool {

    /**
     * Shared by every MessagePool instance; all access is serialized by synchronizing on the list
     * itself.
     */
    public static final ArrayList messagePool = new ArrayList(50);
    public final Handler handler;

    public MessagePool(Handler handler) {
        this.handler = handler;
    }

    /**
     * Takes the last element so removal is O(1); when the pool is empty a new PooledMessage is
     * allocated instead, so this never returns null.
     */
    public static PooledMessage obtainPooled() {
        ArrayList list = messagePool;
        PooledMessage pooled;
        synchronized (list) {
            if (list.isEmpty()) {
                pooled = new PooledMessage();
            } else {
                pooled = (PooledMessage) list.remove(list.size() - 1);
            }
        }
        return pooled;
    }

    /**
     * The handler's Message is attached to a possibly reused wrapper, replacing whatever message
     * it held before.
     */
    public final PooledMessage obtainMessage(int what, Object obj) {
        PooledMessage obtainPooled = obtainPooled();
        obtainPooled.message = this.handler.obtainMessage(what, obj);
        return obtainPooled;
    }

    public final boolean postTask(Runnable runnable) {
        return this.handler.post(runnable);
    }

    /**
     * A what-code of 0 is rejected by checkArgument before any messages are removed from the
     * handler.
     */
    public final void removeMessages(int i) {
        boolean valid = true;
        if (i == 0) {
            valid = false;
        }
        Assertions.checkArgument(valid);
        this.handler.removeMessages(i);
    }

    public final boolean sendEmpty(int i) {
        return this.handler.sendEmptyMessage(i);
    }
}
