/*
 * Keeps a set of listeners and delivers queued events to them on one looper thread. queueEvent
 * wraps a snapshot of the current listeners, an event flag and a consumer into a task in
 * pendingEvents. flushEvents moves pending tasks to runningEvents and runs them in order, and
 * sendEvent does both steps. A flush started while tasks are already running only appends, so
 * events sent from inside a listener run after the current task ends. When checkThread is set,
 * queue, flush and release assert they run on the handler's looper thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet {
    public final ListenerNotifier eventListener;
    public boolean released;
    public final HandlerWrapperFactory clock;
    public final CopyOnWriteArraySet listeners;
    public final boolean checkThread;
    /**
     * Guards released, since addListener takes this lock and does no thread check.
     */
    public final Object lock;
    public final ArrayDeque pendingEvents;
    public final ArrayDeque runningEvents;
    public final MessagePool handlerWrapper;

    public ListenerSet(CopyOnWriteArraySet listeners, Looper looper, HandlerWrapperFactory clock, ListenerNotifier eventListener, boolean checkThread) {
        this.clock = clock;
        this.listeners = listeners;
        this.eventListener = eventListener;
        this.lock = new Object();
        this.runningEvents = new ArrayDeque();
        this.pendingEvents = new ArrayDeque();
        // Handler messages are dispatched to MessageHandler(1, this), created with this set.
        this.handlerWrapper = clock.createHandlerWrapper(looper, new MessageHandler(1, this));
        this.checkThread = checkThread;
    }

    public ListenerSet(Looper looper, HandlerWrapperFactory clock, ListenerNotifier eventListener) {
        this(new CopyOnWriteArraySet(), looper, clock, eventListener, true);
    }

    public final void addListener(Object listener) {
        // Throws NullPointerException for a null listener before the lock is taken.
        listener.getClass();
        synchronized (this.lock) {
            // Listeners added after release are ignored without error.
            if (!this.released) {
                this.listeners.add(new Token(listener));
            }
        }
    }

    public final void ensureThread() {
        if (!this.checkThread) {
            return;
        }
        Assertions.checkState(Thread.currentThread() == this.handlerWrapper.handler.getLooper().getThread());
    }

    public final void flushEvents() {
        ensureThread();
        ArrayDeque pendingEvents = this.pendingEvents;
        if (!pendingEvents.isEmpty()) {
            MessagePool messagePool = this.handlerWrapper;
            // Puts message 1 at the front of the handler queue only when one is not already
            // waiting, so repeated flushes post no duplicates.
            if (!messagePool.handler.hasMessages(1)) {
                messagePool.getClass();
                PooledMessage pooledMessage = MessagePool.obtainPooled();
                Message obtainMessage = messagePool.handler.obtainMessage(1);
                pooledMessage.message = obtainMessage;
                Handler handler = messagePool.handler;
                obtainMessage.getClass();
                handler.sendMessageAtFrontOfQueue(obtainMessage);
                pooledMessage.recycle();
            }
            ArrayDeque runningEvents = this.runningEvents;
            // Checked before appending. true means an outer flush is still draining and will run
            // the new tasks itself.
            boolean z = !runningEvents.isEmpty();
            runningEvents.addAll(pendingEvents);
            pendingEvents.clear();
            // Only the outermost call drains the queue; nested calls just enqueue
            if (!z) {
                // Each task stays at the head while it runs and is removed only afterwards, so a
                // nested flush sees a non-empty deque and only appends.
                while (!runningEvents.isEmpty()) {
                    ((Runnable) runningEvents.peekFirst()).run();
                    runningEvents.removeFirst();
                }
            }
        }
    }

    public final void queueEvent(int eventFlag, Consumer consumer) {
        ensureThread();
        // The copied listener set means listeners added or removed after this call do not change
        // who receives this event.
        TaskRunner2 task = new TaskRunner2(new CopyOnWriteArraySet(this.listeners), eventFlag, consumer, 5);
        this.pendingEvents.add(task);
    }

    public final void release() {
        ensureThread();
        synchronized (this.lock) {
            this.released = true;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            Token holder = (Token) it.next();
            ListenerNotifier eventListener = this.eventListener;
            // Each token is marked released first. One still loading is then closed, and its built
            // load queue is reported once through onIterationFinished.
            holder.isReleased = true;
            if (holder.isLoading) {
                holder.isLoading = false;
                eventListener.onIterationFinished(holder.key, holder.loadQueue.build());
            }
        }
        // Cleared after the loop so every token is visited before the set empties.
        this.listeners.clear();
    }

    /**
     * Queue then flush; when called from inside a running event, this event is delivered after the
     * current one finishes.
     */
    public final void sendEvent(int eventFlag, Consumer consumer) {
        queueEvent(eventFlag, consumer);
        flushEvents();
    }
}
