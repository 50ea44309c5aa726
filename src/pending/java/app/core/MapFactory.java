package app.core;

import java.util.Map;

/**
 * Kotlin's {@code mapOf} under the name some files use: a map of (key, value) pairs in order.
 */
public final class MapFactory {
    private MapFactory() {
    }

    /** A map of the pairs, in their order; a later pair replaces an earlier one's value. */
    public static Map mapOf(SaveResult... pairs) {
        return MapHelpers.linkedMapOf(pairs);
    }

    /** A map of the one pair. */
    public static Map singleEntry(SaveResult pair) {
        return java.util.Collections.singletonMap(pair.first, pair.second);
    }
}
