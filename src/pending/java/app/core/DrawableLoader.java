/*
 * Loads a drawable resource, preferring the AppCompat loader and falling back to the framework
 * Resources path when that loader is unavailable or cannot find the resource.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;

public abstract class DrawableLoader {
    /**
     * Turned off for the whole process the first time the AppCompat classes are missing; it is
     * volatile so other threads see the change.
     */
    public static volatile boolean appCompatEnabled = true;

    public static Drawable loadDrawable(Context context, Context context2, int drawableRes, Resources.Theme theme) {
        try {
            if (appCompatEnabled) {
                return loadAppCompatDrawable(context2, drawableRes, theme);
            }
        } catch (NoClassDefFoundError e) {
            appCompatEnabled = false;
        } catch (IllegalStateException e) {
            // An IllegalStateException is rethrown when both contexts have the same package name.
            // For a different package, the drawable is fetched with Assertions.getDrawable
            // instead.
            if (context.getPackageName().equals(context2.getPackageName())) {
                throw e;
            }
            return Assertions.getDrawable(context2, drawableRes);
        } catch (Resources.NotFoundException e2) {
            // fall back to the framework loader below
        }
        // Framework fallback: a null theme means the second context's own theme. API 21 and later
        // go through TintUtil with that theme, and older versions ignore the theme.
        Resources.Theme theme2 = theme == null ? context2.getTheme() : theme;
        Resources resources = context2.getResources();
        int i = ResourcesHelper.initMarker;
        return Build.VERSION.SDK_INT >= 21 ? TintUtil.getDrawable(resources, drawableRes, theme2) : resources.getDrawable(drawableRes);
    }

    public static Drawable loadAppCompatDrawable(Context context, int drawableRes, Resources.Theme theme) {
        // With a theme on API 21 or later, the context is wrapped so AppCompat resolves attributes
        // against that theme and the configuration of its resources; otherwise the context is used
        // as is.
        if (theme != null && Build.VERSION.SDK_INT >= 21) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, theme);
            contextThemeWrapper.applyOverrideConfiguration(theme.getResources().getConfiguration());
            context = contextThemeWrapper;
        }
        return AppCompatResources.getDrawable(context, drawableRes);
    }
}
