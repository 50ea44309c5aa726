/*
 * Wraps another Resource so that it can be locked against recycling. Size, class and value all
 * delegate to the wrapped resource. Instances come from a shared pool and go back to it once
 * recycled while unlocked.
 */
package app.core;

public final class LockedResource implements Resource, SourceProvider {
    public static final ResourcePool POOL = ActionDispatcher.createPool(20, new MediaHelper2(10));
    public Resource delegate;
    public boolean locked;
    public final ReleaseGuard stateVerifier = new ReleaseGuard();
    public boolean recycleRequested;

    public final synchronized void unlock() {
        this.stateVerifier.checkNotReleased();
        if (!this.locked) {
            throw new IllegalStateException("Already unlocked");
        }
        this.locked = false;
        // A recycle requested while the resource was locked runs now that the lock is released.
        if (this.recycleRequested) {
            recycle();
        }
    }

    @Override
    public final int getSize() {
        return this.delegate.getSize();
    }

    @Override
    public final ReleaseGuard getSource() {
        return this.stateVerifier;
    }

    @Override
    public final Class getResourceClass() {
        return this.delegate.getResourceClass();
    }

    // While locked, recycling is deferred until unlock()
    @Override
    public final synchronized void recycle() {
        this.stateVerifier.checkNotReleased();
        this.recycleRequested = true;
        if (!this.locked) {
            this.delegate.recycle();
            // Cleared before the instance goes back to POOL, so get(), getSize() or
            // getResourceClass() on it throws a NullPointerException until a new delegate is
            // assigned.
            this.delegate = null;
            POOL.release(this);
        }
    }

    @Override
    public final Object get() {
        return this.delegate.get();
    }
}
