package app.core;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Wraps the platform's window insets for the listeners set through
 * {@link Reflection#applyToTree}. A listener returns either the insets it got, so the children see
 * them too, or {@link #CONSUMED}, which stops them there.
 */
public final class WindowInsetsCompat2 {
    /** Insets that were consumed: no edges, and nothing further down the tree gets them. */
    public static final WindowInsetsCompat2 CONSUMED = new WindowInsetsCompat2(
            Build.VERSION.SDK_INT >= 30 ? WindowInsets.CONSUMED : null);

    /** The platform insets; null only for CONSUMED on releases without a platform constant. */
    public final WindowInsets platformInsets;

    private WindowInsetsCompat2(WindowInsets platformInsets) {
        this.platformInsets = platformInsets;
    }

    /**
     * The view is only the one the insets were dispatched to; null insets give CONSUMED.
     */
    public static WindowInsetsCompat2 toCompat(WindowInsets insets, View view) {
        return insets == null ? CONSUMED : new WindowInsetsCompat2(insets);
    }

    public static WindowInsetsCompat2 wrap(WindowInsets insets, View view) {
        return toCompat(insets, view);
    }

    public static WindowInsetsCompat2 fromPlatform(WindowInsets insets, View view) {
        return toCompat(insets, view);
    }

    /**
     * The system bars' insets (status and navigation bars, and the display cutout from API 30),
     * or {@link Insets2#NONE} once consumed.
     */
    public Insets2 getInsets() {
        WindowInsets insets = platformInsets;
        if (insets == null || this == CONSUMED) {
            return Insets2.NONE;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return Insets2.of(insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()));
        }
        return Insets2.of(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    /** The platform form to hand back to the view system. */
    public WindowInsets toWindowInsets() {
        return platformInsets;
    }
}
