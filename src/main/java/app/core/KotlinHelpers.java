package app.core;

import java.util.ArrayList;

/**
 * Kotlin's UtilsKt, ranges and list builders ({@link UtilsKt}) under the name some files use.
 */
public final class KotlinHelpers extends UtilsKt {
    private KotlinHelpers() {
    }

    /** The ints from {@code start} up to but not including {@code end}. */
    public static IntRange2 until(int start, int end) {
        return exclusiveRange(start, end);
    }

    /** A new mutable list of the elements. */
    public static ArrayList mutableListOf(Object... elements) {
        return arrayListOf(elements);
    }
}
