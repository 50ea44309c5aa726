package app.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Kotlin's array extensions (kotlin.collections.ArraysKt) under the app's names.
 */
public class ArrayUtils {
    protected ArrayUtils() {
    }

    /** Whether the array holds {@code value}. */
    public static boolean contains(int value, int[] array) {
        for (int each : array) {
            if (each == value) {
                return true;
            }
        }
        return false;
    }

    /** Same as {@link #contains(int, int[])}. */
    public static boolean containsValue(int value, int[] array) {
        return contains(value, array);
    }

    /** Whether the array holds {@code value}. */
    public static boolean contains(char[] array, char value) {
        for (char each : array) {
            if (each == value) {
                return true;
            }
        }
        return false;
    }

    /** Whether the array holds an element equal to {@code value}. */
    public static boolean contains(Object[] array, Object value) {
        for (Object each : array) {
            if (UtilsKt.areEqual(each, value)) {
                return true;
            }
        }
        return false;
    }

    /** A fixed-size list view of the array. */
    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }

    /** A read-only list view of the numbers. */
    public static List asList(final double[] array) {
        return new NumberList(array.length) {
            @Override
            public Object get(int index) {
                return Double.valueOf(array[index]);
            }
        };
    }

    /** A read-only list view of the numbers. */
    public static List asList(final int[] array) {
        return new NumberList(array.length) {
            @Override
            public Object get(int index) {
                return Integer.valueOf(array[index]);
            }
        };
    }

    /** The numbers as an iterable (a read-only list view). */
    public static Iterable asIterable(int[] array) {
        return asList(array);
    }

    /** A new read-only list of the numbers. */
    public static List toList(int[] array) {
        ArrayList list = new ArrayList(array.length);
        for (int each : array) {
            list.add(Integer.valueOf(each));
        }
        return list;
    }

    /** A new read-only list of the elements. */
    public static List toList(Object[] array) {
        return ListUtils.toList(array);
    }

    /** Adds every element to {@code destination} and returns it. */
    public static Collection addAllTo(Object[] array, Collection destination) {
        for (Object each : array) {
            destination.add(each);
        }
        return destination;
    }

    /** The first number; throws when the array is empty. */
    public static int first(int[] array) {
        if (array.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return array[0];
    }

    /** The largest number; throws when the array is empty. */
    public static int max(int[] array) {
        if (array.length == 0) {
            throw new NoSuchElementException();
        }
        int max = array[0];
        for (int each : array) {
            if (each > max) {
                max = each;
            }
        }
        return max;
    }

    /** Same as {@link #max}. */
    public static int maxOf(int[] array) {
        return max(array);
    }

    /** The smallest number; throws when the array is empty. */
    public static int minOf(int[] array) {
        if (array.length == 0) {
            throw new NoSuchElementException();
        }
        int min = array[0];
        for (int each : array) {
            if (each < min) {
                min = each;
            }
        }
        return min;
    }

    private abstract static class NumberList extends AbstractList implements RandomAccess {
        private final int size;

        NumberList(int size) {
            this.size = size;
        }

        @Override
        public int size() {
            return size;
        }
    }
}
