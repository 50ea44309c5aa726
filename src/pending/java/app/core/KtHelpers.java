package app.core;

/**
 * Kotlin's Intrinsics and ranges ({@link UtilsKt}) under the name some files use.
 */
public final class KtHelpers extends UtilsKt {
    private KtHelpers() {
    }
}
