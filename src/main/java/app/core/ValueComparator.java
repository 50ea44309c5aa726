/*
 * Orders objects by descending integer value from the provider: if a maps to 2 and b to 5,
 * compare(a, b) gives 3, so a sorts after b.
 */
package app.core;

import java.util.Comparator;

public final class ValueComparator implements Comparator {
    public final ObjectToInt valueProvider;

    public ValueComparator(ObjectToInt provider) {
        valueProvider = provider;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return valueProvider.toIndex(obj2)
                - valueProvider.toIndex(obj);
    }
}
