package app.core;

import android.os.Message;

import java.util.ArrayList;

/**
 * A handler message taken from MessagePool's shared recycle list (ListenerSet's flush message).
 * Once the message has been handed to its handler, recycle() returns this holder to the list,
 * which keeps at most 50 of them.
 */
public final class PooledMessage {
    public Message message;

    /** The message went out: the holder is cleared and recycled. */
    public final void recycle() {
        this.message = null;
        ArrayList pool = MessagePool.messagePool;
        synchronized (pool) {
            if (pool.size() < 50) {
                pool.add(this);
            }
        }
    }
}
