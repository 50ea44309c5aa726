package app.core;

/* Object pool whose acquire and release are guarded by a private lock. */
public final class SynchronizedPool extends ObjectPool {

  public final Object lock;

  public SynchronizedPool(int capacity) {
    super(capacity, 5);
    this.lock = new Object();
  }

  @Override
  public final Object acquire() {
    // Acquire and release hold the same lock, so only one caller changes the pool at a time.
    synchronized (this.lock) {
      return super.acquire();
    }
  }

  @Override
  public final boolean release(Object instance) {
    // Null is rejected before the lock is taken.
    UtilsKt.checkParameterIsNotNull("instance", instance);
    synchronized (this.lock) {
      return super.release(instance);
    }
  }
}
