package app.core;

/**
 * The shared UI helpers ({@link UiHelper}: strings of a view, layouts, toasts, string building)
 * under the name some files use.
 */
public final class GridFactory extends UiHelper {
    private GridFactory() {
    }
}
