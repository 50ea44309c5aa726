/*
 * Reads a view's root window insets into a WindowInsetsCompat2, or returns null when the view has
 * none, as happens when it is detached.
 */
package app.core;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static WindowInsetsCompat2 getWindowInsets(View view) {
        WindowInsets rootWindowInsets = view.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return null;
        }
        WindowInsetsCompat2 compat = WindowInsetsCompat2.wrap(rootWindowInsets, (View) null);
        InsetsHolder insets = compat.insets;
        // The wrapper's own holder receives the root insets before they are applied to the root
        // view.
        insets.setRootInsets(compat);
        insets.applyToView(view.getRootView());
        return compat;
    }
}
