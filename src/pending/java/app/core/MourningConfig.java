package app.core;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Decides whether grayscale mode is on for a date. The checks run in order: the force flag, then
 * the optional start/end range, then the fixed periods, then the custom periods.
 */
public final class MourningConfig {

    public static final SimpleDateFormat zonedFormat;
    public static final SimpleDateFormat localFormat;
    public final int version;
    public final boolean forceGrayscale;
    public final Date startAt;
    public final Date endAt;
    public final ArrayList fixedPeriods;
    public final Object customPeriods;

    static {
        Locale locale = Locale.US;
        // Locale.US keeps the digits and pattern symbols fixed whatever the device locale is. The
        // Z pattern reads a numeric offset such as +0800.
        zonedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
        // This pattern has no offset, so the text is parsed in the formatter's default time zone.
        localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
    }

    public MourningConfig(int version, boolean forceGrayscale, Date startAt, Date endAt, ArrayList fixedPeriods, List customPeriods) {
        this.version = version;
        this.forceGrayscale = forceGrayscale;
        this.startAt = startAt;
        this.endAt = endAt;
        this.fixedPeriods = fixedPeriods;
        this.customPeriods = customPeriods;
    }

    /**
     * Both ends of the range are inclusive, and a null bound leaves that side open. When both
     * bounds are null the range is skipped rather than matching every date. date must be non-null
     * whenever a bound is set.
     */
    public final boolean appliesTo(Date date) {
        if (forceGrayscale) {
            return true;
        }
        // Inside the configured start/end range the config always applies.
        if ((startAt != null || endAt != null) && ((startAt == null || !date.before(startAt)) && (endAt == null || !date.after(endAt)))) {
            return true;
        }
        Iterable iterable = fixedPeriods;
        for (Object _element : iterable) {
            if (((MourningPeriod) _element).contains(date)) {
                return true;
            }
        }
        // The constructor only ever stores a List here, so this cast holds.
        Collection custom = (Collection) customPeriods;
        if (custom.isEmpty()) {
            return false;
        }
        for (Object _element : custom) {
            if (((MourningPeriod) _element).contains(date)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MourningConfig)) {
            return false;
        }
        MourningConfig that = (MourningConfig) other;
        if (version != that.version
                || forceGrayscale != that.forceGrayscale
                || !UtilsKt.areEqual(startAt, that.startAt)
                || !UtilsKt.areEqual(endAt, that.endAt)) {
            return false;
        }
        if (!fixedPeriods.equals(that.fixedPeriods)) {
            return false;
        }
        return customPeriods.equals(that.customPeriods);
    }

    @Override
    public final int hashCode() {
        int result = version;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = result * 31 + (forceGrayscale ? 1231 : 1237);
        result = result * 31 + (startAt != null ? startAt.hashCode() : 0);
        result = result * 31 + (endAt != null ? endAt.hashCode() : 0);
        result = result * 31 + fixedPeriods.hashCode();
        result = result * 31 + customPeriods.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "MourningConfig(version=" + version + ", forceGrayscale=" + forceGrayscale + ", startAt=" + startAt + ", endAt=" + endAt + ", fixedPeriods=" + fixedPeriods + ", customPeriods=" + customPeriods + ")";
    }
}
