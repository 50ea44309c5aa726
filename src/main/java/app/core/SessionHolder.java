/*
 * Holds an Android media metrics LogSessionId; NONE wraps the platform's no-session value for
 * cases without a real session.
 */
package app.core;

import android.media.metrics.LogSessionId;

public final class SessionHolder {
    public static final SessionHolder NONE = new SessionHolder(LogSessionId.LOG_SESSION_ID_NONE);
    public final LogSessionId sessionId;

    public SessionHolder(LogSessionId logSessionId) {
        this.sessionId = logSessionId;
    }
}
