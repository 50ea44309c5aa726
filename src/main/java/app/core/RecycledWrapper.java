/*
 * Wraps a value in an object drawn from a shared static pool. obtain takes a pooled wrapper under
 * the pool's lock, or allocates one when the pool is empty, then sets its value. Equality and hash
 * delegate to the wrapped value.
 */
package app.core;

import java.util.ArrayDeque;

public final class RecycledWrapper {
  public static final ArrayDeque pool;
  public Object value;

  static {
    // Reads BitmapUtils.hashChars so that class is initialized before the pool
    char[] chars = BitmapUtils.hashChars;
    pool = new ArrayDeque<>(0);
  }

  public static RecycledWrapper obtain(Object value) {
    RecycledWrapper wrapper;
    synchronized (pool) {
      // Only the poll is synchronized. The wrapper it returns belongs to this caller alone, so
      // setting value needs no lock.
      wrapper = (RecycledWrapper) pool.poll();
    }
    if (wrapper == null) {
      wrapper = new RecycledWrapper();
    }
    wrapper.value = value;
    return wrapper;
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof RecycledWrapper) {
      RecycledWrapper w = (RecycledWrapper) other;
      if (value.equals(w.value)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return value.hashCode();
  }
}
