package app.core;

/**
 * A count of open holders guarded by {@link #lock}. Releasing the last one closes it; one release
 * too many fails it (UiTask3 kind 1 releases one). Once closed, releases do nothing.
 */
public final class RefCounter {
    public final Object lock = new Object();
    public long count;
    public boolean closed;
    public Throwable failure;

    public RefCounter(long count) {
        this.count = count;
    }

    /** Marks the counter closed. */
    public void close() {
        synchronized (lock) {
            closed = true;
        }
    }

    /** Closes the counter with error as its failure. */
    public void fail(Throwable error) {
        synchronized (lock) {
            failure = error;
            closed = true;
        }
    }
}
