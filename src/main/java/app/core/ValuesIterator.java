/*
 * Adapts an iterator over map entries into one over their values by mapping each entry through
 * getValue.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

public final class ValuesIterator extends BaseIterator {
    public ValuesIterator(Iterator source) {
        super(source);
    }

    @Override
    public final Object transform(Object o) {
        return ((Map.Entry) o).getValue();
    }
}
