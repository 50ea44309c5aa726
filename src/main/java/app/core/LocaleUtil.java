package app.core;

/**
 * The locale helpers under the name the activities use. Every member lives in
 * {@link LocaleUtils2}: wrapContext follows the "app_language" preference and CHINESE_LOCALE stays
 * reachable as the fallback locale.
 */
public final class LocaleUtil extends LocaleUtils2 {
    private LocaleUtil() {
    }
}
