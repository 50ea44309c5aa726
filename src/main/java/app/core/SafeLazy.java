/*
 * Computes a value from its initializer on the first getValue call and returns that same value
 * afterwards. It uses double-checked locking on itself, with MediaHelper.UNINITIALIZED_VALUE as
 * the marker for "not yet set".
 */
package app.core;

import java.io.Serializable;

public final class SafeLazy implements Serializable {
    public volatile Object _value;
    public ItemSource initializer;
    public final Object lock;

    public SafeLazy(ItemSource initializer) {
        this.initializer = initializer;
        this._value = MediaHelper.UNINITIALIZED_VALUE;
        this.lock = this;
    }

    public final Object getValue() {
        Object value = this._value;
        MediaHelper sentinel = MediaHelper.UNINITIALIZED_VALUE;
        // The volatile read lets calls after initialization skip the lock.
        if (value != sentinel) return value;
        Object lock = this.lock;
        synchronized (lock) {
            value = this._value;
            if (value == sentinel) {
                ItemSource init = this.initializer;
                UtilsKt.checkNotNull(init);
                value = init.invoke();
                this._value = value;
                // The initializer is dropped after success. If invoke throws, _value stays the
                // marker and the initializer is kept, so the next call tries again.
                this.initializer = null;
            }
        }
        return value;
    }

    @Override
    public final String toString() {
        // toString never triggers initialization.
        if (this._value != MediaHelper.UNINITIALIZED_VALUE) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
