/*
 * Map entry with key and value fixed at construction; setValue always throws
 * UnsupportedOperationException.
 */
package app.core;

import java.io.Serializable;

public final class ImmutableEntry extends MapEntryBase implements Serializable {

    public final Object key;
    public final Object value;

    public ImmutableEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final Object setValue(Object value) {
        throw new UnsupportedOperationException();
    }
}
