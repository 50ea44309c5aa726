/*
 * Runnable that finishes one of two badge steps on a BadgeUpdater, chosen by constructor argument
 * order: counter first gives mode 0, owner first gives mode 1. Mode 0 ends a fetch, either
 * recording success or scheduling a retry. Mode 1 publishes the count as otherUnread and notifies
 * the listener. The count is read from the shared MutableInt when run() executes, not when the
 * runnable is built.
 */
package app.core;

import android.os.Handler;

public final class DelayedCheckRunnable implements Runnable {
    public final int mode;
    public final MutableInt counter;
    public final BadgeUpdater owner;

    public DelayedCheckRunnable(MutableInt mutableInt, BadgeUpdater badgeUpdater) {
        this.mode = 0;
        this.counter = mutableInt;
        this.owner = badgeUpdater;
    }

    @Override
    public final void run() {
        int i = this.mode;
        MutableInt mutableInt = this.counter;
        BadgeUpdater badgeUpdater = this.owner;
        switch (i) {
            case 0:
                // A positive count records the fetch time and clears any pending refresh. The
                // fetching flag is cleared in every case.
                if (mutableInt.value > 0) {
                    badgeUpdater.lastFetchTime = System.currentTimeMillis();
                    badgeUpdater.refreshPending = false;
                }
                badgeUpdater.fetching = false;
                // Nothing fetched: schedule another attempt in two seconds.
                if (mutableInt.value == 0 && badgeUpdater.active && !badgeUpdater.refreshPending) {
                    badgeUpdater.refreshPending = true;
                    Handler handler = badgeUpdater.mainHandler;
                    Runnable task = badgeUpdater.dynamicTask;
                    // Removing the task first leaves only one delayed copy of it queued from here.
                    handler.removeCallbacks(task);
                    handler.postDelayed(task, 2000L);
                    return;
                }
                break;
            default:
                badgeUpdater.otherUnread = mutableInt.value;
                MainActivityAction listener = badgeUpdater.dynamicListener;
                if (listener != null) {
                    listener.invoke();
                    return;
                }
                break;
        }
    }

    public DelayedCheckRunnable(BadgeUpdater badgeUpdater, MutableInt mutableInt) {
        this.mode = 1;
        this.owner = badgeUpdater;
        this.counter = mutableInt;
    }
}
