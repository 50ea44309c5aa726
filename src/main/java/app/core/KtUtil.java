package app.core;

/**
 * Kotlin's UtilsKt and small builders ({@link UtilsKt}) under the name some files use.
 */
public final class KtUtil extends UtilsKt {
    private KtUtil() {
    }

    /** A read-only list of the one element. */
    public static java.util.List listOfOne(Object element) {
        return singletonListOf(element);
    }
}
