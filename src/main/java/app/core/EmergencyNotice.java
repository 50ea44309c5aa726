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
}
