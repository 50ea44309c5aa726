/*
 * Wraps a loaded resource with a holder count so it can be shared: each holder calls acquire and
 * later release, and the release that brings the count to zero passes the resource and its key to
 * the listener. recycle is allowed only at count zero and only once, and afterwards acquire
 * throws. The wrapped resource's own recycle runs only when isRecyclable is set, so this wrapper
 * can be retired without freeing what it wraps.
 */
package app.core;

/**
 * A loaded resource counted by its holders. When the count drops to zero the listener gets it
 * back under its key; it is recycled only once nobody holds it.
 */
public final class EngineResource implements Resource {
    public final Resource resource;
    public final boolean isCacheable;
    public final boolean isRecyclable;
    public final DigestUpdatable key;
    public final JobListener listener;
    public int acquired;
    public boolean isRecycled;

    public EngineResource(Resource resource, boolean isCacheable, boolean isRecyclable, DigestUpdatable key, JobListener listener) {
        Preconditions.checkNotNull("Argument must not be null", resource);
        Preconditions.checkNotNull("Argument must not be null", listener);
        this.resource = resource;
        this.isCacheable = isCacheable;
        this.isRecyclable = isRecyclable;
        this.key = key;
        this.listener = listener;
    }

    public final synchronized void acquire() {
        if (this.isRecycled) {
            throw new IllegalStateException("Cannot acquire a recycled resource");
        }
        this.acquired++;
    }

    /**
     * The last release hands the resource to the listener, outside this resource's lock.
     */
    public final void release() {
        boolean released;
        synchronized (this) {
            // A count of zero also covers a recycled resource, since recycle requires zero and
            // acquire refuses once recycled.
            if (this.acquired <= 0) {
                throw new IllegalStateException("Cannot release a recycled or not yet acquired resource");
            }
            // The decrement and the zero test happen together under the lock, so of two releases
            // racing to zero only one sees true.
            released = --this.acquired == 0;
        }
        if (released) {
            this.listener.onResourceReleased(this.key, this);
        }
    }

    @Override
    public final Object get() {
        return this.resource.get();
    }

    @Override
    public final Class getResourceClass() {
        return this.resource.getResourceClass();
    }

    @Override
    public final int getSize() {
        return this.resource.getSize();
    }

    @Override
    public final synchronized void recycle() {
        if (this.acquired > 0) {
            throw new IllegalStateException("Cannot recycle a resource while it is still acquired");
        }
        if (this.isRecycled) {
            throw new IllegalStateException("Cannot recycle a resource that has already been recycled");
        }
        this.isRecycled = true;
        if (this.isRecyclable) {
            this.resource.recycle();
        }
    }
}
