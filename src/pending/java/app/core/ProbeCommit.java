/*
 * Handles one probe's progress report by storing its latest byte count in a shared per-probe
 * array. The first report that finds no commit yet, and sees at least 1000 ms since startTime or
 * at least 524288 bytes (512 KiB) for its own probe, enters the shared lock. It then picks the
 * probe with the largest count, stores that index in committed, passes the matching URL to next
 * and logs the choice. committed stays -1 until that single commit.
 */
package app.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongArray;

public final class ProbeCommit implements ValueTransform {

    public final AtomicLongArray offsets;

    public final int index;

    public final AtomicInteger committed;

    public final long startTime;

    public final Object lock;

    public final int probeCount;

    public final ActionFunction next;

    public final List urls;

    public ProbeCommit(
        AtomicLongArray offsets,
        int index,
        AtomicInteger committed,
        long startTime,
        Object lock,
        int probeCount,
        ActionFunction next,
        List urls
    ) {
        this.offsets = offsets;
        this.index = index;
        this.committed = committed;
        this.startTime = startTime;
        this.lock = lock;
        this.probeCount = probeCount;
        this.next = next;
        this.urls = urls;
    }

    @Override
    public final Object apply(Object value) {
        AtomicLongArray atomicLongArray = this.offsets;
        int index = this.index;
        AtomicInteger atomicInteger = this.committed;
        long startTime = this.startTime;
        Object lock = this.lock;
        int probeCount = this.probeCount;
        ActionFunction actionFunction = this.next;
        List list = this.urls;
        // The value is cast to Long and unboxed, so a non-Long throws ClassCastException and null
        // throws NullPointerException.
        atomicLongArray.set(index, (Long) value);
        // Commit once enough time has passed or this probe has read enough bytes
        if (atomicInteger.get() == -1 && (System.currentTimeMillis() - startTime >= 1000 || atomicLongArray.get(index) >= 524288)) {
            synchronized (lock) {
                // Checked again under the lock because another probe may have committed between
                // the unlocked check and acquiring the lock.
                if (atomicInteger.get() == -1) {
                    // Pick the probe that has read the most bytes
                    int bestIndex = 0;
                    long bestBytes = -1;
                    for (int i = 0; i < probeCount; i++) {
                        long bytes = atomicLongArray.get(i);
                        // Strict comparison keeps the lowest index on ties, so counts [300, 700,
                        // 700] pick index 1, and all-zero counts pick index 0 because bestBytes
                        // starts at -1.
                        if (bytes > bestBytes) {
                            bestBytes = bytes;
                            bestIndex = i;
                        }
                    }
                    atomicInteger.set(bestIndex);
                    // next runs while the lock is still held, before the log line is written.
                    actionFunction.apply(list.get(bestIndex));
                    StringBuilder sb = new StringBuilder();
                    sb.append("probe commit idx=");
                    sb.append(bestIndex);
                    sb.append(" bytes=");
                    sb.append(bestBytes);
                    sb.append(" url=");
                    sb.append(list.get(bestIndex));
                    Log.w("UpdateChecker", sb.toString());
                }
            }
        }
        return Results.DONE;
    }
}
