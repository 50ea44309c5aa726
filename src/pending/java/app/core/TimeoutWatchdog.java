/*
 * Schedules timeouts on one shared singly linked queue. The queue is sorted by due time, starts at
 * a sentinel head, and is watched by a background thread started on first use. enter links this
 * node in when a timeout or deadline is set. exit and cancelScheduled unlink it, and
 * cancelScheduled returns true when takeTimedOut has already removed the node as due. The queue
 * and head are guarded by the class lock, and takeTimedOut waits on that same monitor, so it must
 * be called with that lock held.
 */
package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class TimeoutWatchdog extends Timeout {
    public static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);
    public static TimeoutWatchdog head;
    public boolean inQueue;
    public TimeoutWatchdog next;
    public long timeoutAt;

    /**
     * Returns a due node after unlinking it, or null after a wait so the caller checks again. When
     * the queue stays empty for the whole 60 second idle period, it returns head itself as a
     * distinct idle signal.
     */
    public static TimeoutWatchdog takeTimedOut() {
        try {
            TimeoutWatchdog timeoutWatchdog = head.next;
            if (timeoutWatchdog == null) {
                long nanoTime = System.nanoTime();
                TimeoutWatchdog.class.wait(IDLE_TIMEOUT_MILLIS);
                if (head.next == null && System.nanoTime() - nanoTime >= IDLE_TIMEOUT_NANOS) {
                    return head;
                }
                return null;
            }
            long nanoTime2 = System.nanoTime();
            long j = timeoutWatchdog.timeoutAt - nanoTime2;
            if (j > 0) {
                // Splits the remaining nanoseconds for wait(millis, nanos); 2,500,000 ns becomes 2
                // ms plus 500,000 ns.
                long j2 = j / 1000000;
                TimeoutWatchdog.class.wait(j2, (int) (j - (j2 * 1000000)));
                return null;
            }
            // The list is sorted, so only the first node can be due; it is unlinked and its next
            // is cleared.
            head.next = timeoutWatchdog.next;
            timeoutWatchdog.next = null;
            return timeoutWatchdog;
        } catch (Throwable thrown) {
            // wait can throw the checked InterruptedException, which is rethrown here without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calling enter again before exit throws. With no timeout and no deadline nothing is queued,
     * so the later exit reports that no timeout happened.
     */
    public final void enter() {
        if (this.inQueue) {
            throw new IllegalStateException("Unbalanced enter/exit");
        }
        long j = this.timeoutNanos;
        boolean z = this.hasDeadline;
        if (j == 0 && !z) {
            return;
        }
        this.inQueue = true;
        Class<TimeoutWatchdog> cls = TimeoutWatchdog.class;
        synchronized (cls) {
            if (head == null) {
                head = new TimeoutWatchdog();
                new WatchdogThread().start();
            }
            long nanoTime = System.nanoTime();
            long j2 = 0;
            // The earlier of timeout and deadline wins: a 5 s timeout with 3 s left until the
            // deadline gives 3 s.
            if (j != 0 && z) {
                j2 = Math.min(j, deadlineNanos() - nanoTime);
            } else if (j != 0) {
                j2 = j;
            } else if (z) {
                j2 = deadlineNanos() - nanoTime;
            } else {
                throw new AssertionError();
            }
            this.timeoutAt = nanoTime + j2;
            // Nodes are compared by time remaining from now rather than by raw timeoutAt, which
            // keeps the order right if nanoTime wraps.
            long j3 = this.timeoutAt - nanoTime;
            TimeoutWatchdog timeoutWatchdog = head;
            while (true) {
                TimeoutWatchdog timeoutWatchdog2 = timeoutWatchdog.next;
                // The walk stops before the first node due strictly later, so nodes with equal due
                // times stay in arrival order.
                if (timeoutWatchdog2 == null || j3 < timeoutWatchdog2.timeoutAt - nanoTime) {
                    break;
                }
                timeoutWatchdog = timeoutWatchdog2;
            }
            this.next = timeoutWatchdog.next;
            timeoutWatchdog.next = this;
            // Only a new first node changes when the watchdog must wake, so only then is the
            // waiting thread notified.
            if (timeoutWatchdog == head) {
                cls.notify();
            }
        }
    }

    public final void exit(boolean z) throws IOException {
        // Throws only when the caller asks for it and the node had already been taken as timed
        // out.
        if (cancelScheduled() && z) {
            throw newTimeoutException(null);
        }
    }

    public final boolean cancelScheduled() {
        if (!this.inQueue) {
            return false;
        }
        // inQueue is cleared first, so a second call returns false without touching the queue.
        this.inQueue = false;
        synchronized (TimeoutWatchdog.class) {
            // Not finding the node means takeTimedOut already removed it, which counts as timed
            // out.
            for (TimeoutWatchdog timeoutWatchdog = head; timeoutWatchdog != null; timeoutWatchdog = timeoutWatchdog.next) {
                if (timeoutWatchdog.next == this) {
                    timeoutWatchdog.next = this.next;
                    this.next = null;
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The cause is attached only when given; subclasses may override this to return another
     * exception type.
     */
    public IOException newTimeoutException(IOException iOException) {
        InterruptedIOException interruptedIOException = new InterruptedIOException("timeout");
        if (iOException != null) {
            interruptedIOException.initCause(iOException);
        }
        return interruptedIOException;
    }

    /**
     * Empty by default; subclasses override it to act when the timeout fires.
     */
    public void timedOut() {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
