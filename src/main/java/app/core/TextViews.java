package app.core;

/**
 * Shared view helpers ({@link ViewUtils}) under the name some files use.
 */
public final class TextViews extends ViewUtils {
    private TextViews() {
    }

    public static void trapFocus(android.view.View view) {
        view.setFocusable(true);
    }
}
