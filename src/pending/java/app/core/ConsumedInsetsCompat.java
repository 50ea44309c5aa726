/*
 * Wraps platform WindowInsets and answers type queries by mapping the compat type mask to a
 * platform type, reading the insets from the platform object, and converting the result back.
 */
package app.core;

import android.view.WindowInsets;

public final class ConsumedInsetsCompat extends WindowInsetsCompatBase {
    /**
     * A shared compat object built from the platform's already-consumed insets.
     */
    public static final WindowInsetsCompat CONSUMED_INSETS = WindowInsetsCompat.toWindowInsetsCompat(
            WindowInsets.CONSUMED, null);

    public ConsumedInsetsCompat(WindowInsetsCompat host,
                         WindowInsets platformInsets) {
        super(host, platformInsets);
    }

    @Override
    public Insets insetsFor(int typeMask) {
        // Each call reads from the platform object, so no result is cached.
        return Insets.toCompatInsets(platformInsets.getInsets(
                InsetsTypeMapper.toPlatformType(typeMask)));
    }
}
