package app.core;

/**
 * Shared view helpers ({@link ViewUtils}) under the name some files use.
 */
public final class TextViews extends ViewUtils {
    private TextViews() {
    }

    /** The view takes the focus and keeps it: each arrow's next focus is the view itself. */
    public static void trapFocus(android.view.View view) {
        view.setFocusable(true);
        view.setId(android.view.View.generateViewId());
        view.setNextFocusUpId(view.getId());
        view.setNextFocusDownId(view.getId());
        view.setNextFocusLeftId(view.getId());
        view.setNextFocusRightId(view.getId());
    }
}
