package app.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * In-place list sorting (Kotlin's sortWith): a list of fewer than two elements is left alone.
 */
public abstract class ListSorter {
    public static void sort(List list, Comparator comparator) {
        if (list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }
}
