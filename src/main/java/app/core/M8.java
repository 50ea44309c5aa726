package app.core;

import java.util.List;

/**
 * Kotlin's UtilsKt and range helpers ({@link UtilsKt}) under the shortened names some files
 * use.
 */
public final class M8 extends UtilsKt {
    private M8() {
    }

    /** Same as {@link UtilsKt#areEqual}. */
    public static boolean a(Object first, Object second) {
        return areEqual(first, second);
    }

    /** Same as {@link UtilsKt#checkParameterIsNotNull}. */
    public static void f(String paramName, Object value) {
        checkParameterIsNotNull(paramName, value);
    }

    /** Same as {@link UtilsKt#checkNotNullParam}: the named expression must not be null. */
    public static void e(String expression, Object value) {
        checkNotNullParam(expression, value);
    }

    /** Same as {@link UtilsKt#checkNotNull}. */
    public static void c(Object value) {
        checkNotNull(value);
    }

    /** Same as {@link UtilsKt#throwUninitialized}. */
    public static void A(String propertyName) {
        throwUninitialized(propertyName);
    }

    /** Same as {@link UtilsKt#coerceInInt}. */
    public static int j(int value, int min, int max) {
        return coerceInInt(value, min, max);
    }

    /** Same as {@link UtilsKt#coerceInDouble}. */
    public static double h(double value, double min, double max) {
        return coerceInDouble(value, min, max);
    }

    /** Same as {@link UtilsKt#coerceInFloat}. */
    public static float i(float value, float min, float max) {
        return coerceInFloat(value, min, max);
    }

    /** Same as {@link UtilsKt#lastIndexOf}: the index of the last element. */
    public static int p(List list) {
        return lastIndexOf(list);
    }
}
