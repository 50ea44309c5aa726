package app.core;

import android.content.Context;

/**
 * The locale helpers under another name the code uses: everything of {@link LocaleUtils2}, plus
 * short names for a context that follows the "app_language" preference.
 */
public final class LocaleHelper extends LocaleUtils2 {
    /** A localized context kept by a caller; cleared when the app language changes. */
    public static volatile Context cached;

    private LocaleHelper() {
    }

    /** A context whose resources follow the "app_language" preference. */
    public static Context wrap(Context context) {
        return wrapContext(context);
    }

    /** Same as {@link #wrap}. */
    public static Context createLocalizedContext(Context context) {
        return wrapContext(context);
    }

    /** Same as {@link #wrap}. */
    public static Context applyLocale(Context context) {
        return wrapContext(context);
    }

    /** The initial capacity of a hash map or set that will hold {@code expectedSize} entries. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }
}
