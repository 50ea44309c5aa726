/*
 * Passes stop, pause and resume on to a group of LifecycleTarget listeners. The set is backed by a
 * WeakHashMap, so a listener stays only while something else holds it, and the order of calls is
 * not defined.
 */
package app.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public final class CallbackGroup implements PlaybackCallback {
    public final Set callbacks;

    public CallbackGroup() {
        // Collections.newSetFromMap adds no synchronization, so adding listeners and dispatching
        // to them must happen on one thread or under outside locking.
        this.callbacks = Collections.newSetFromMap(new WeakHashMap());
    }

    @Override
    public final void onStop() {
        Iterator it = BitmapUtils.snapshot(this.callbacks).iterator();
        while (it.hasNext()) {
            ((LifecycleTarget) it.next()).onStop();
        }
    }

    @Override
    public final void onPause() {
        Iterator it = BitmapUtils.snapshot(this.callbacks).iterator();
        while (it.hasNext()) {
            ((LifecycleTarget) it.next()).onPause();
        }
    }

    @Override
    public final void onResume() {
        Iterator it = BitmapUtils.snapshot(this.callbacks).iterator();
        while (it.hasNext()) {
            ((LifecycleTarget) it.next()).onResume();
        }
    }

}
