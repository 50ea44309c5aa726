package app.core;

/**
 * Kotlin's Intrinsics and small builders ({@link UtilsKt}) under the name some files use.
 */
public final class KtUtils extends UtilsKt {
    private KtUtils() {
    }

    /** Same as {@link UtilsKt#checkNotNullParam}. */
    public static void checkExpressionNotNull(String expression, Object value) {
        checkNotNullParam(expression, value);
    }

    /** Same as {@link UtilsKt#checkParameterIsNotNull}. */
    public static void checkParameterNotNull(String paramName, Object value) {
        checkParameterIsNotNull(paramName, value);
    }
}
