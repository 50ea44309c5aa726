package app.core;

/**
 * Shared pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class CommonHelpers extends DrawableUtils {
    private CommonHelpers() {
    }

    /**
     * The per-tab state keyed by tab index follows two swapped tabs: the values under from and to
     * change places (a missing value stays missing at the other index).
     */
    public static void moveItem(java.util.Map map, int from, int to) {
        boolean hasFrom = map.containsKey(from);
        boolean hasTo = map.containsKey(to);
        Object fromValue = map.remove(from);
        Object toValue = map.remove(to);
        if (hasFrom) {
            map.put(to, fromValue);
        }
        if (hasTo) {
            map.put(from, toValue);
        }
    }
}
