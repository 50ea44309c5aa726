package app.core;

/**
 * Kind 2 is the image loader's empty model loader: it handles no model (the registry hands it
 * out while a loader of the same model is still being built). Kind 5 (ObjectPool(capacity, 5),
 * SynchronizedPool's base) is a pool of at most capacity released instances, handed out again
 * last in first out.
 */
public class ObjectPool implements ResourceDecoder2, ResourcePool {
    public final int kind;
    public final Object[] pool;
    public int poolSize;

    public ObjectPool(int kind) {
        this.kind = kind;
        this.pool = null;
    }

    public ObjectPool(int capacity, int kind) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.kind = kind;
        this.pool = new Object[capacity];
    }

    @Override
    public boolean canHandle(Object model) {
        return false;
    }

    @Override
    public LoadData decode(Object model, int width, int height, Options options) {
        return null;
    }

    /**
     * A released instance, or null when none is pooled.
     */
    @Override
    public Object acquire() {
        if (this.poolSize <= 0) {
            return null;
        }
        int last = --this.poolSize;
        Object instance = this.pool[last];
        this.pool[last] = null;
        return instance;
    }

    /**
     * False when the pool is full; releasing an instance the pool already holds throws.
     */
    @Override
    public boolean release(Object instance) {
        for (int i = 0; i < this.poolSize; i++) {
            if (this.pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (this.poolSize < this.pool.length) {
            this.pool[this.poolSize++] = instance;
            return true;
        }
        return false;
    }
}
