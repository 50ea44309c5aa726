package app.core;

/**
 * Kotlin's parameter null check ({@link UtilsKt}) with the value first,
 * under the name some files use.
 */
public final class Checks extends UtilsKt {
    private Checks() {
    }

    /** Throws NullPointerException naming the parameter when {@code value} is null. */
    public static void checkParam(Object value, String name) {
        checkParameterIsNotNull(name, value);
    }
}
