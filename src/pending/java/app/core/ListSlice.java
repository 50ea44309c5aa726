/*
 * Read-only view of a range of another ReadOnlyList, without copying elements. The range is passed
 * to MediaUtils.checkRange at construction. get applies its own bounds check, then reads the
 * source at offset plus index. subList builds a new slice on the same source with shifted bounds
 * rather than stacking slices: a slice from 2 to 8 asked for subList(1, 3) becomes a slice of the
 * source from 3 to 5.
 */
package app.core;

import java.util.List;
import java.util.RandomAccess;

public final class ListSlice extends ReadOnlyList implements RandomAccess {
    public final ReadOnlyList source;
    public final int offset;
    public final int size;
    public ListSlice(ReadOnlyList readOnlyList, int fromIndex, int toIndex) {
        source = readOnlyList;
        offset = fromIndex;
        MediaUtils.checkRange(fromIndex, toIndex, readOnlyList.getSize());
        size = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final Object get(int index) {
        int currentSize = size;
        if (index < 0 || index >= currentSize) {
            throw new IndexOutOfBoundsException(DrawableUtils.formatTwoInts(index, currentSize, "index: ", ", size: "));
        }
        return source.get(offset + index);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        MediaUtils.checkRange(fromIndex, toIndex, size);
        int start = offset;
        return new ListSlice(source, start + fromIndex, start + toIndex);
    }
}
