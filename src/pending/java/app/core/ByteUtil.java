package app.core;

/**
 * Kotlin's list builders ({@link ListUtils}) under the name some files use.
 */
public final class ByteUtil extends ListUtils {
    private ByteUtil() {
    }
}
