package app.core;

import android.media.session.MediaSession;
import android.widget.TextView;

/**
 * Calls that exist only from API 21; callers check the release first.
 */
public final class SessionHelper {
    private SessionHelper() {
    }

    /** Clock digits of equal width, so the time does not shift sideways as it ticks. */
    public static void applyClockStyle(TextView view) {
        view.setFontFeatureSettings("tnum");
    }

    /** The session stops taking media buttons and transport controls. */
    public static void deactivate(MediaSession session) {
        session.setActive(false);
    }
}
