package app.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Kotlin's collection extensions ({@link CollectionUtils}) under the shortened names some files
 * use.
 */
public final class L8 extends CollectionUtils {
    private L8() {
    }

    /** Same as {@link CollectionUtils#firstOrNull}. */
    public static Object N(Iterable iterable) {
        return firstOrNull(iterable);
    }

    /** Same as {@link CollectionUtils#toMutableList}. */
    public static ArrayList g0(Iterable iterable) {
        return toMutableList(iterable);
    }

    /** Same as {@link CollectionUtils#toList}. */
    public static List e0(Iterable iterable) {
        return toList(iterable);
    }

    /** Same as {@link CollectionUtils#toSet}. */
    public static Set j0(Iterable iterable) {
        return toSet(iterable);
    }

    /** Same as {@link CollectionUtils#takeLast}. */
    public static List a0(int n, List list) {
        return takeLast(n, list);
    }

    /** Same as {@link CollectionUtils#sortedWith}. */
    public static List Y(Iterable iterable, Comparator comparator) {
        return sortedWith(iterable, comparator);
    }

    /** Same as {@link CollectionUtils#getOrNull}. */
    public static Object O(int index, List list) {
        return getOrNull(index, list);
    }

    /** Same as {@link CollectionUtils#distinct}. */
    public static List I(Iterable iterable) {
        return distinct(iterable);
    }

    /** Same as {@link CollectionUtils#joinToString}. */
    public static String R(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int defaults) {
        return joinToString(iterable, separator, prefix, postfix, defaults);
    }

    /** Same as {@link CollectionUtils#drop}. */
    public static List J(Iterable iterable, int n) {
        return drop(iterable, n);
    }

    /** Same as {@link CollectionUtils#first}. */
    public static Object L(Iterable iterable) {
        return first(iterable);
    }

    /** Same as {@link CollectionUtils#takeFirst}. */
    public static List Z(int n, Iterable iterable) {
        return takeFirst(n, iterable);
    }
}
