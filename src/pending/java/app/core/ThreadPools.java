/*
 * Static holders: a null EMPTY constant and a shared ObjectPool, plus setup at class load that
 * builds an executor and an Initializer.
 */
package app.core;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPools {

    public static final Object EMPTY = null;
    public static final ObjectPool POOL = new ObjectPool(16);


    static {
        ExecutorFactory factory = new ExecutorFactory(2);
        // The executor has no core threads and at most one worker, which exits after 10000 ms
        // idle.
        new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), factory)
                .allowCoreThreadTimeOut(true);
        new Initializer();
    }
}
