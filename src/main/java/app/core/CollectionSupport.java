package app.core;

/**
 * Set and map equality helpers ({@link CommonUtils}) under the name some files use.
 */
public final class CollectionSupport extends CommonUtils {
    private CollectionSupport() {
    }
}
