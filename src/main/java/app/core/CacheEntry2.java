/*
 * Holds a named, timestamped entry; the item and tag lists are read-only views, so changes the
 * caller makes to the passed lists still show through.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class CacheEntry2 {

    public final String name;
    public final long timestamp;
    public final List items;
    public final List tags;

    public CacheEntry2(String name, long timestamp, ArrayList items, List tags) {
        this.name = name;
        this.timestamp = timestamp;
        this.items = Collections.unmodifiableList(items);

        this.tags = Collections.unmodifiableList(tags);
    }
}
