package app.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Kotlin's set builders, {@code plus} and {@code minus} under the name some files use; results
 * keep the order of the elements.
 */
public final class SetHelpers {
    private SetHelpers() {
    }

    /** A set of the numbers, in their order. */
    public static Set setOf(int... values) {
        LinkedHashSet set = new LinkedHashSet();
        for (int value : values) {
            set.add(Integer.valueOf(value));
        }
        return set;
    }

    /** A new set of the set's elements and then the iterable's. */
    public static LinkedHashSet plus(Set set, Iterable elements) {
        LinkedHashSet result = new LinkedHashSet(set);
        if (elements instanceof Collection) {
            result.addAll((Collection) elements);
        } else {
            for (Object element : elements) {
                result.add(element);
            }
        }
        return result;
    }

    /** A new set of the set's elements that are not among {@code elements}. */
    public static LinkedHashSet minus(Set set, Iterable elements) {
        LinkedHashSet result = new LinkedHashSet(set);
        for (Object element : elements) {
            result.remove(element);
        }
        return result;
    }
}
