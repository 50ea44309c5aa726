/*
 * Builds WindowInsetsCompat2 values on top of a platform WindowInsets that starts out empty and
 * whose system window insets can be replaced. The empty starting insets are made by reflection,
 * with the looked-up field and constructor cached in static fields shared by all instances.
 * build() wraps the current insets, clears overridden insets and uses the listener value as stable
 * insets.
 */
package app.core;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class InsetsCompatImpl extends InsetsBuilderBase {
    public static Field consumedField;
    public static boolean consumedFieldLookedUp;
    public static Constructor insetsConstructor;
    public static boolean sConstructorFetched;
    public Insets2 listener;
    public WindowInsets insets;

    /**
     * Tries a copy of the CONSUMED constant first, then the constructor taking a Rect with an
     * empty Rect, and returns null if both fail.
     */
    private static WindowInsets createConsumedInsets() {
        WindowInsets windowInsets = null;
        if (!consumedFieldLookedUp) {
            try {
                consumedField = WindowInsets.class.getDeclaredField("CONSUMED");
            } catch (ReflectiveOperationException ignored) {
            }
            // The flag is set even when the lookup failed, so each reflective lookup is tried at
            // most once.
            consumedFieldLookedUp = true;
        }
        if (consumedField != null) {
            try {
                WindowInsets consumed = (WindowInsets) consumedField.get(null);
                if (consumed != null) {
                    return new WindowInsets(consumed);
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        if (!sConstructorFetched) {
            try {
                insetsConstructor = WindowInsets.class.getConstructor(Rect.class);
            } catch (ReflectiveOperationException ignored) {
            }
            sConstructorFetched = true;
        }
        Constructor constructor = insetsConstructor;
        if (constructor != null) {
            try {
                windowInsets = (WindowInsets) constructor.newInstance(new Rect());
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return windowInsets;
    }

    public InsetsCompatImpl() {
        this.insets = createConsumedInsets();
    }

    @Override // app.core.InsetsBuilderBase
    public WindowInsetsCompat2 build() {
        applyPendingInsets();
        WindowInsetsCompat2 compat = WindowInsetsCompat2.toCompat(this.insets, null);
        compat.holder.setOverriddenInsets(null);
        // The value given to setListener becomes the stable insets; it is null if setListener was
        // never called.
        compat.holder.setStableInsets(this.listener);
        return compat;
    }

    @Override // app.core.InsetsBuilderBase
    public void setListener(Insets2 insets) {
        this.listener = insets;
    }

    @Override // app.core.InsetsBuilderBase
    public void setSystemWindowInsets(Insets2 insets) {
        WindowInsets windowInsets = this.insets;
        // If no starting insets could be made, system window insets are ignored.
        if (windowInsets != null) {
            this.insets = windowInsets.replaceSystemWindowInsets(insets.left, insets.top, insets.right, insets.bottom);
        }
    }
}
