/*
 * Creates threads through a delegate factory, wrapping each runnable in an ExecutorTask of mode 2
 * and naming the thread from a prefix plus a per-factory counter.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final BinarySupportOperator marker;
    public final String namePrefix;
    public final ExecutorFactory delegate;
    public final AtomicInteger threadCounter = new AtomicInteger();

    public NamedThreadFactory(ExecutorFactory executorFactory, String namePrefix, boolean daemon) {
        this.delegate = executorFactory;
        this.marker = BinarySupportOperator.MARKER_11;
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = this.delegate.newThread(new ExecutorTask(this, runnable, 2));
        // getAndIncrement starts at 0, so prefix "disk" gives "glide-disk-thread-0", then "-1";
        // the atomic counter keeps names distinct under concurrent requests.
        thread.setName("glide-" + this.namePrefix + "-thread-" + this.threadCounter.getAndIncrement());
        return thread;
    }
}
