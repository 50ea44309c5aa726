package app.core;


import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The three constructors give the fields different types. The (Context) form uses a Handler, a
 * CopyOnWriteArrayList of listeners and a lock Object. The no-arg form uses a media3 concatenation builder. The
 * last form holds a String, a List and a byte[]. Each method casts to the types of one form.
 */
public final class ConnectivityMonitor2 {

    public static ConnectivityMonitor2 instance;
    public final Object mediaSources;
    public Object listeners;
    public Object lock;
    public int sourceCount;

    /**
     * Only mediaSources is set here. lock and listeners stay null until assigned, and
     * addMediaSource and build depend on them.
     */
    public ConnectivityMonitor2() {
        // The concatenation builder is media3's own (this form was a copy of it).
        mediaSources = new androidx.media3.exoplayer.source.ConcatenatingMediaSource2.Builder();
    }

    /**
     * sourceCount is updated under the lock, and the method returns early when nothing changed, so
     * listeners hear each state only once. Listeners are called outside the lock. A cleared weak
     * reference is removed during iteration, which is allowed because the CopyOnWriteArrayList
     * iterator walks a snapshot.
     */
    public static void dispatchState(int state, ConnectivityMonitor2 monitor) {
        synchronized (monitor.lock) {
            if (monitor.sourceCount == state) {
                return;
            }
            monitor.sourceCount = state;
        }
        Iterator iterator = ((CopyOnWriteArrayList) monitor.listeners).iterator();
        while (iterator.hasNext()) {
            Reference reference = (WeakReference) iterator.next();
            StateListener listener = (StateListener) reference.get();
            if (listener != null) {
                listener.onStateChanged(state);
            } else {
                ((CopyOnWriteArrayList) monitor.listeners).remove(reference);
            }
        }
    }

    /**
     * This is a lazy singleton guarded by the class lock. The context is used only on the first
     * call.
     */
    public static synchronized ConnectivityMonitor2 getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor2(context);
        }
        return instance;
    }

    /**
     * Adds an item to the concatenation; durationMs is its placeholder duration until the source
     * knows its own (C.TIME_UNSET takes it from the item's clipping end when that is set). The
     * media source factory must be set on the builder first, else this throws IllegalStateException.
     */
    public void addMediaSource(androidx.media3.common.MediaItem item, long durationMs) {
        ((androidx.media3.exoplayer.source.ConcatenatingMediaSource2.Builder) this.mediaSources).add(item, durationMs);
        this.sourceCount++;
    }

    /** The concatenated source; needs at least one added item. Its own item defaults to Uri.EMPTY. */
    public androidx.media3.exoplayer.source.ConcatenatingMediaSource2 build() {
        return ((androidx.media3.exoplayer.source.ConcatenatingMediaSource2.Builder) this.mediaSources).build();
    }

    public int getSourceCount() {
        synchronized (this.lock) {
            return this.sourceCount;
        }
    }

    /**
     * Maps state 2 to 2048, state 3 to 512, and anything else to 0. It reads sourceCount without
     * the lock that getSourceCount takes.
     */
    public int getFlagsForState() {
        int i = this.sourceCount;
        if (i != 2) {
            return i != 3 ? 0 : 512;
        }
        return 2048;
    }

    /**
     * The state starts at 0. Connectivity broadcasts are routed to this instance through the
     * registered receiver.
     */
    public ConnectivityMonitor2(Context context) {
        this.mediaSources = new Handler(Looper.getMainLooper());
        this.listeners = new CopyOnWriteArrayList();
        this.lock = new Object();
        this.sourceCount = 0;

        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new ConnectivityReceiver(1, this), filter);
    }

    public ConnectivityMonitor2(int kind, String name, int value, ArrayList list, byte[] payload) {
        this.mediaSources = name;
        this.sourceCount = value;
        // A null list becomes the shared empty list. Otherwise callers get a read-only view of the
        // list passed in.
        this.listeners = list == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(list);
        this.lock = payload;
    }
}
