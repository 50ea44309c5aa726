package app.core;

/**
 * A pool of reusable instances: acquire hands one out (null or a new one when none is pooled,
 * as the pool decides), release takes one back (false when the pool is full).
 */
public interface ResourcePool {
    Object acquire();

    boolean release(Object instance);
}
