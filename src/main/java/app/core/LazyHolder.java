/*
 * Pairs an initializer with a value slot, where MediaHelper.MARKER_20 marks a value not yet
 * computed. toString reports that state as text rather than running the initializer.
 */
package app.core;

import java.io.Serializable;

public final class LazyHolder implements Serializable {
    public MainActivityAction initializer;

    public Object value;

    public LazyHolder(MainActivityAction initializer) {
        this.initializer = initializer;
        // A sentinel rather than null marks the uncomputed state, so null remains usable as a
        // computed value.
        this.value = MediaHelper.MARKER_20;
    }

    @Override
    public final String toString() {
        if (value != MediaHelper.MARKER_20) {
            if (value == MediaHelper.MARKER_20) {
                UtilsKt.checkNotNull(initializer);
                value = initializer.invoke();
                initializer = null;
            }
            return String.valueOf(value);
        }
        return "Lazy value not initialized yet.";
    }
}
