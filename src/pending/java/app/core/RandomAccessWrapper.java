/*
 * BaseList variant that adds the RandomAccess marker, telling list algorithms that indexed access
 * is fast; everything else comes from BaseList.
 */
package app.core;

import java.util.List;
import java.util.RandomAccess;

public final class RandomAccessWrapper extends BaseList implements RandomAccess {
    public RandomAccessWrapper(MapBackedMultimap multimap, Object key, List list,
            BaseList baseList) {
        super(multimap, key, list, baseList);
    }
}
