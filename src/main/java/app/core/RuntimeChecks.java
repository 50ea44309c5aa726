package app.core;

import java.util.List;

/**
 * Kotlin's UtilsKt and small collection builders ({@link UtilsKt}) under the name some files
 * use.
 */
public final class RuntimeChecks extends UtilsKt {
    private RuntimeChecks() {
    }

    /** The value clamped to min..max; throws when max is less than min. */
    public static int coerceIn(int value, int min, int max) {
        return coerceInInt(value, min, max);
    }

    /** A read-only list of the one element. */
    public static List listOf(Object element) {
        return singletonListOf(element);
    }
}
