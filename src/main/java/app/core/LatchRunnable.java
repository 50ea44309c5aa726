package app.core;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the usage tracker's thread for the settings backup (BackupItem kind 5): kind 26 writes
 * the tracker's pending figures to its files, then releases the backup waiting on latch.
 */
public final class LatchRunnable implements Runnable {
    public final AppSharedController tracker;
    public final CountDownLatch latch;
    public final int kind;

    public LatchRunnable(AppSharedController tracker, CountDownLatch latch, int kind) {
        this.tracker = tracker;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            tracker.flush();
        } finally {
            latch.countDown();
        }
    }
}
