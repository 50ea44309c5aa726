package app.core;

/**
 * Shared view helpers ({@link ViewUtils}) under the name some files use.
 */
public final class ViewStyle extends ViewUtils {
    private ViewStyle() {
    }

    public static void prepareRow(android.view.View view) {
        view.setFocusable(true);
    }
}
