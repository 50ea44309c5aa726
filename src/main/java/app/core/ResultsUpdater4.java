package app.core;

/**
 * Kotlin's Intrinsics and range helpers ({@link UtilsKt}) under the name some files use.
 */
public final class ResultsUpdater4 extends UtilsKt {
    private ResultsUpdater4() {
    }
}
