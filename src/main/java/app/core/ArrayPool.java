package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * A pool of byte and int arrays that decoders borrow as scratch space. get hands out a pooled
 * array of at least the size asked for (but not more than eight times it), or a new one; put
 * takes an array back while the pooled bytes stay under maxSize.
 */
public final class ArrayPool {
    public static final int DEFAULT_SIZE = 4 * 1024 * 1024;
    public static final int MAX_OVER_SIZE_MULTIPLE = 8;

    public final int maxSize;
    public int currentSize;
    /** Array class to a size-ordered map of size to the pooled arrays of that size. */
    public final HashMap pools = new HashMap();
    public final ArrayPoolType byteArrays = new ArrayPoolType(0);
    public final ArrayPoolType intArrays = new ArrayPoolType(1);

    public ArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }

    public ArrayPool() {
        this(DEFAULT_SIZE);
    }

    public final ArrayPoolType typeOf(Class arrayClass) {
        if (arrayClass == byte[].class) {
            return this.byteArrays;
        }
        if (arrayClass == int[].class) {
            return this.intArrays;
        }
        throw new IllegalArgumentException("No array pool found for: " + arrayClass.getSimpleName());
    }

    public final TreeMap sizesFor(Class arrayClass) {
        TreeMap sizes = (TreeMap) this.pools.get(arrayClass);
        if (sizes == null) {
            sizes = new TreeMap();
            this.pools.put(arrayClass, sizes);
        }
        return sizes;
    }

    public final synchronized Object get(int size, Class arrayClass) {
        ArrayPoolType type = typeOf(arrayClass);
        TreeMap sizes = sizesFor(arrayClass);
        Integer pooledSize = (Integer) sizes.ceilingKey(size);
        if (pooledSize != null && pooledSize <= size * MAX_OVER_SIZE_MULTIPLE) {
            ArrayList arrays = (ArrayList) sizes.get(pooledSize);
            Object array = arrays.remove(arrays.size() - 1);
            if (arrays.isEmpty()) {
                sizes.remove(pooledSize);
            }
            this.currentSize -= type.sizeOf(array) * type.getElementSize();
            return array;
        }
        return arrayClass == byte[].class ? (Object) new byte[size] : (Object) new int[size];
    }

    public final synchronized void put(Object array) {
        Class arrayClass = array.getClass();
        ArrayPoolType type = typeOf(arrayClass);
        int length = type.sizeOf(array);
        int bytes = length * type.getElementSize();
        // Arrays bigger than half the pool are not kept.
        if (bytes > this.maxSize / 2) {
            return;
        }
        TreeMap sizes = sizesFor(arrayClass);
        ArrayList arrays = (ArrayList) sizes.get(length);
        if (arrays == null) {
            arrays = new ArrayList();
            sizes.put(length, arrays);
        }
        arrays.add(array);
        this.currentSize += bytes;
        evictToSize(this.maxSize);
    }

    public final synchronized void clearMemory() {
        evictToSize(0);
    }

    public final void evictToSize(int size) {
        while (this.currentSize > size && !this.pools.isEmpty()) {
            Class arrayClass = (Class) this.pools.keySet().iterator().next();
            TreeMap sizes = (TreeMap) this.pools.get(arrayClass);
            if (sizes.isEmpty()) {
                this.pools.remove(arrayClass);
                continue;
            }
            Integer largest = (Integer) sizes.lastKey();
            ArrayList arrays = (ArrayList) sizes.get(largest);
            Object array = arrays.remove(arrays.size() - 1);
            if (arrays.isEmpty()) {
                sizes.remove(largest);
            }
            ArrayPoolType type = typeOf(arrayClass);
            this.currentSize -= type.sizeOf(array) * type.getElementSize();
        }
    }
}
