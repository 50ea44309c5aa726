package app.core;

/**
 * Themed text helpers ({@link UiHelper}) under the name some files use.
 */
public final class UiText extends UiHelper {
    private UiText() {
    }

    /**
     * Checks the already formatted {@code text} (named by {@code expression}) and returns the
     * panel's string resource {@code resId}.
     */
    public static String checkAndGetString(String text, String expression, android.view.View panel, int resId, String resExpression) {
        UtilsKt.checkNotNullParam(expression, text);
        String string = panel.getContext().getString(resId);
        UtilsKt.checkNotNullParam(resExpression, string);
        return string;
    }
}
