package app.core;

/**
 * Kotlin's Intrinsics and small builders ({@link UtilsKt}) under the name some files use.
 */
public final class Utils extends UtilsKt {
    private Utils() {
    }
}
