package app.core;

/**
 * Shared view helpers ({@link ViewUtils}) under the name some files use.
 */
public final class UiActions extends ViewUtils {
    private UiActions() {
    }
}
