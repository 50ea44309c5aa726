package app.core;

import java.util.ArrayList;

/**
 * A list filled element by element and then handed on as it is: build() returns this same list
 * (the menus' row lists and the codec order of the fallback search are built this way).
 */
public final class ItemListBuilder extends ArrayList {
    public ItemListBuilder() {
    }

    /** The list itself, now complete. */
    public final ItemListBuilder build() {
        return this;
    }
}
