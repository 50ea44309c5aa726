package app.core;

/**
 * Kotlin's Intrinsics and small builders ({@link UtilsKt}) under the name some files use.
 */
public final class StdlibUtils extends UtilsKt {
    private StdlibUtils() {
    }
}
