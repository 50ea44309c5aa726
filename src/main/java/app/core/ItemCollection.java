/*
 * Base type holding a titled, read-only view of an item list plus an expandable flag; later writes
 * to the passed list still show through.
 */
package app.core;

import java.util.Collections;

import java.util.List;

public abstract class ItemCollection implements ListTransform {
    public final String title;
    public final List items;
    public final boolean expandable;

    public ItemCollection(String title, List list, boolean z) {
        this.title = title;
        this.items = Collections.unmodifiableList(list);
        this.expandable = z;
    }
}
