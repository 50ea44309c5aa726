package app.core;

/**
 * Kotlin's null checks and equality ({@link UtilsKt}) and argument/state checks that throw,
 * under the name some files use.
 */
public final class Checks extends UtilsKt {
    private Checks() {
    }


    /** Same as {@link UtilsKt#checkNotNullExpressionValue}. */
    public static void checkNotNullExpression(String expression, Object value) {
        checkNotNullParam(expression, value);
    }

    /** Same as {@link UtilsKt#checkNotNullExpressionValue}. */
    public static void checkNotNull(String expression, Object value) {
        checkNotNullParam(expression, value);
    }

    /** Throws NullPointerException naming the parameter when {@code value} is null. */
    public static void checkParam(Object value, String name) {
        checkParameterIsNotNull(name, value);
    }

    /** Same as {@link UtilsKt#checkParameterIsNotNull}. */
    public static void checkParameter(String name, Object value) {
        checkParameterIsNotNull(name, value);
    }

    /** Same as {@link UtilsKt#throwUninitialized}. */
    public static void throwUninitializedProperty(String propertyName) {
        throwUninitialized(propertyName);
    }

    /** Same as {@link UtilsKt#areEqual}. */
    public static boolean equalTo(Object first, Object second) {
        return areEqual(first, second);
    }

    /** Throws IllegalArgumentException when the expression is false. */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalArgumentException with the message when the expression is false. */
    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /** Same as {@link #checkArgument(boolean)}. */
    public static void check(boolean expression) {
        checkArgument(expression);
    }

    /** Throws IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Throws IllegalStateException with the message when the expression is false. */
    public static void checkState(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /** The reference; throws IllegalStateException when it is null. */
    public static Object checkStateNotNull(Object reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }
}
