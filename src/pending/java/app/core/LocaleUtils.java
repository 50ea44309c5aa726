package app.core;

import java.util.Locale;

/**
 * Locale calls that need API 21.
 */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** Simplified Chinese of mainland China, with its script. */
    public static Locale chineseLocale() {
        return Locale.forLanguageTag("zh-Hans-CN");
    }
}
