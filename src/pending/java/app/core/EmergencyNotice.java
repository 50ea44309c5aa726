package app.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One emergency notice from the notice config. It is shown while enabled and between its start
 * and end times (a null bound is open), until the user dismisses its id.
 */
public final class EmergencyNotice {
    /** The times as the config writes them, with a numeric zone such as +0800. */
    public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /** Times without a zone, read in the device's zone. */
    public static final SimpleDateFormat fallbackFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public final boolean enabled;
    public final String id;
    public final String title;
    public final String message;
    public final Date startAt;
    public final Date endAt;

    public EmergencyNotice(boolean enabled, String id, String title, String message, Date startAt, Date endAt) {
        this.enabled = enabled;
        this.id = id;
        this.title = title;
        this.message = message;
        this.startAt = startAt;
        this.endAt = endAt;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EmergencyNotice)) {
            return false;
        }
        EmergencyNotice that = (EmergencyNotice) other;
        return enabled == that.enabled && UtilsKt.areEqual(id, that.id) && UtilsKt.areEqual(title, that.title)
                && UtilsKt.areEqual(message, that.message) && UtilsKt.areEqual(startAt, that.startAt)
                && UtilsKt.areEqual(endAt, that.endAt);
    }

    @Override
    public int hashCode() {
        int result = enabled ? 1231 : 1237;
        result = result * 31 + (id != null ? id.hashCode() : 0);
        result = result * 31 + (title != null ? title.hashCode() : 0);
        result = result * 31 + (message != null ? message.hashCode() : 0);
        result = result * 31 + (startAt != null ? startAt.hashCode() : 0);
        return result * 31 + (endAt != null ? endAt.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "EmergencyNotice(enabled=" + enabled + ", id=" + id + ", title=" + title + ", message=" + message
                + ", startAt=" + startAt + ", endAt=" + endAt + ")";
    }
}
