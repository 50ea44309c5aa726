/*
 * Pairs a session name with an optional SessionHolder and a lock object created for each instance.
 * On SDK 31 and later, a platform LogSessionId is wrapped in a SessionHolder. The name-only
 * constructor requires an older SDK and leaves the holder null. Equality and hashing both use the
 * name, the holder and the lock.
 */
package app.core;

import android.media.metrics.LogSessionId;

import java.util.Objects;

public final class SessionId {

    static {
        if ( Util.sdkInt < 31 ) {
            new SessionId( "" );
        } else {
            new SessionId( SessionHolder.NONE, "" );
        }
    }

    public final SessionHolder logSessionId;
    public final Object lock;
    public final String sessionName;

    public SessionId(SessionHolder logSessionId, String sessionName) {
        this.logSessionId = logSessionId;
        this.sessionName = sessionName;
        this.lock = new Object();
    }

    public SessionId(LogSessionId logSessionId, String sessionName) {
        this(new SessionHolder(logSessionId), sessionName);
    }

    public SessionId(String sessionName) {
        // Fails the assertion on SDK 31 or later, where a holder must be supplied instead.
        Assertions.check(Util.sdkInt < 31);
        this.sessionName = sessionName;
        this.logSessionId = null;
        lock = new Object();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SessionId)) {
            return false;
        } else {
            SessionId other = (SessionId) o;
            return Objects.equals(this.sessionName, other.sessionName) && Objects.equals(this.logSessionId, other.logSessionId) && Objects.equals(this.lock, other.lock);
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.sessionName, this.logSessionId, this.lock);
    }

}
