package app.core;

import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Field;

/**
 * View helpers for API levels that lack a direct call: window-insets listeners and the view's
 * minimum-width field.
 */
public final class Reflection {
    /** View's mMinWidth, looked up once when the class loads; null where the lookup fails. */
    public static Field field;

    static {
        try {
            Field minWidth = View.class.getDeclaredField("mMinWidth");
            minWidth.setAccessible(true);
            field = minWidth;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    private Reflection() {
    }

    /**
     * Routes the window insets dispatched to view through listener. What the listener returns is
     * what the view's children get; a null listener removes it.
     */
    public static void applyToTree(View view, InsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat2 result = listener.onApplyInsets(v, WindowInsetsCompat2.toCompat(insets, v));
            WindowInsets platform = result.toWindowInsets();
            // Returning the consumed platform constant stops the dispatch; before API 30 the
            // incoming insets are consumed instead.
            return platform != null ? platform : insets.consumeSystemWindowInsets();
        });
    }

    /** Asks for a new insets dispatch, so a listener set just now runs. */
    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
