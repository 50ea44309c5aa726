package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class SearchUtil {
    private SearchUtil() {
    }

    /**
     * The index of the last element not greater than {@code value} (less than it when not
     * {@code inclusive}; with equal elements the first of them when inclusive), or -1; with
     * {@code stayInBounds}, 0 instead of -1.
     */
    public static int binarySearchFloor(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int index = java.util.Arrays.binarySearch(array, value);
        if (index < 0) {
            index = -(index + 2);
        } else {
            while (--index >= 0 && array[index] == value) {
            }
            if (inclusive) {
                index++;
            }
        }
        return stayInBounds ? Math.max(0, index) : index;
    }

    /** The same search for int arrays. */
    public static int binarySearchFloor(int[] array, int value, boolean inclusive, boolean stayInBounds) {
        int index = java.util.Arrays.binarySearch(array, value);
        if (index < 0) {
            index = -(index + 2);
        } else {
            while (--index >= 0 && array[index] == value) {
            }
            if (inclusive) {
                index++;
            }
        }
        return stayInBounds ? Math.max(0, index) : index;
    }

    /** {@link #binarySearchFloor(long[], long, boolean, boolean)}, inclusive. */
    public static int binarySearchFloor(long[] array, long value, boolean stayInBounds) {
        return binarySearchFloor(array, value, true, stayInBounds);
    }

    /**
     * The index of the first element not less than {@code value} (greater than it when not
     * {@code inclusive}; with equal elements the last of them when inclusive), or the length; with
     * {@code stayInBounds}, the last index instead of the length.
     */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int index = java.util.Arrays.binarySearch(array, value);
        if (index < 0) {
            index = ~index;
        } else {
            while (++index < array.length && array[index] == value) {
            }
            if (inclusive) {
                index--;
            }
        }
        return stayInBounds ? Math.min(array.length - 1, index) : index;
    }

    /** {@link #binarySearchCeil(long[], long, boolean, boolean)}, inclusive. */
    public static int binarySearchCeil(long[] array, long value, boolean stayInBounds) {
        return binarySearchCeil(array, value, true, stayInBounds);
    }
}
