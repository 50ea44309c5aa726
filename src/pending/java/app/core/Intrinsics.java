package app.core;

/**
 * Kotlin's Intrinsics ({@link UtilsKt}) under its own name, with the forms some files call.
 */
public final class Intrinsics extends UtilsKt {
    private Intrinsics() {
    }



    /** Same as {@link UtilsKt#throwUninitialized}. */
    public static void throwUninitializedPropertyAccessException(String propertyName) {
        throwUninitialized(propertyName);
    }

    /** The ints from {@code start} up to but not including {@code end}. */
    public static IntRange2 until(int start, int end) {
        return exclusiveRange(start, end);
    }
}
