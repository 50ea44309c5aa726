package app.core;

import app.core.Jl;
import app.core.Wu;
import app.core.cS;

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
 * CopyOnWriteArrayList of listeners and a lock Object. The no-arg form uses an ItemSource. The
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
        ReadOnlyListIterator callback = ImmutableList.EMPTY_ITERATOR;
        mediaSources = new ItemSource();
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

    public void addMediaSource(Wu item, long durationUs) {
        // -9223372036854775807L (Long.MIN_VALUE + 1) means "no duration". In that case the
        // duration is taken from the item's position, but only when startMs is not Long.MIN_VALUE.
        if (durationUs == -9223372036854775807L && item.e.startMs != Long.MIN_VALUE) {
            durationUs = cS.X(item.e.positionUs);
        }
        // In this form, lock must hold the CacheFactory that creates each source.
        Jl.l("Must use useDefaultMediaSourceFactory or setMediaSourceFactory first.", (CacheFactory) this.lock);
        BaseMediaSource2 mediaSource = ((CacheFactory) this.lock).create(item);
        // The duration must still be set at this point. Each source gets the next sourceCount as
        // its index.
        Jl.i("Progressive media source must define an initial placeholder duration.",
                durationUs != -9223372036854775807L);
        ((ItemSource) this.mediaSources).add(new CacheEntry3(mediaSource, this.sourceCount++, cS.L(durationUs)));
    }

    public MediaSourceOutput build() {
        // Building needs at least one added source.
        Jl.f("Must add at least one source to the concatenation.", this.sourceCount > 0);
        // With no item assigned, the output falls back to one built from Uri.EMPTY.
        if (((Wu) this.listeners) == null) {
            this.listeners = Wu.a(Uri.EMPTY);
        }
        return new MediaSourceOutput((Wu) this.listeners, ((ItemSource) this.mediaSources).build());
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
