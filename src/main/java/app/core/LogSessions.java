/*
 * Copies the session's log session id into the codec format under "log-session-id", except when it
 * is the none value.
 */
package app.core;

public abstract class LogSessions {

    public static void applyLogSessionId(CodecConfig cfg, SessionId session) {
        SessionHolder holder = session.logSessionId;
        if (!PlaybackMetricsHelper.isLogSessionNone(holder.sessionId)) {
            cfg.format.setString("log-session-id", holder.sessionId.getStringId());
        }
    }
}
