/*
 * Implements TextStyler's node and queue field writes with AtomicReferenceFieldUpdater objects
 * supplied by the caller. setNext and setThread use lazySet, an ordered write that other threads
 * may see late. The three cas methods retry compareAndSet only while the field still holds the
 * expected value.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ReferenceUpdaters extends TextStyler {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater itemUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;

    /**
     * The parameter order is thread, next, head, item, state, which differs from the field order,
     * so callers must pass the updaters in this order.
     */
    public ReferenceUpdaters(
            AtomicReferenceFieldUpdater threadUpdater,
            AtomicReferenceFieldUpdater nextUpdater,
            AtomicReferenceFieldUpdater headUpdater,
            AtomicReferenceFieldUpdater itemUpdater,
            AtomicReferenceFieldUpdater stateUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.itemUpdater = itemUpdater;
        this.stateUpdater = stateUpdater;
    }

    @Override
    public final void setNext(WaiterNode node, WaiterNode val) {
        nextUpdater.lazySet(node, val);
    }

    @Override
    public final void setThread(WaiterNode node, Thread thread) {
        threadUpdater.lazySet(node, thread);
    }

    @Override
    public final boolean casItem(WaiterQueue queue, RunnableHolder expect, RunnableHolder update) {
        do {
            // Returns false as soon as the field holds something other than expect: with expect A
            // and the field at B, the CAS fails, get returns B and the loop ends.
            if (itemUpdater.compareAndSet(queue, expect, update)) return true;
        } while (itemUpdater.get(queue) == expect);
        return false;
    }

    @Override
    public final boolean casState(WaiterQueue queue, Object expect, Object update) {
        do {
            if (stateUpdater.compareAndSet(queue, expect, update)) return true;
        } while (stateUpdater.get(queue) == expect);
        return false;
    }

    @Override
    public final boolean casHead(WaiterQueue queue, WaiterNode expect, WaiterNode newValue) {
        do {
            if (headUpdater.compareAndSet(queue, expect, newValue)) return true;
        } while (headUpdater.get(queue) == expect);
        return false;
    }
}
