package app.core;

import java.lang.ref.WeakReference;

/**
 * A connection's weak link to the ConnectionFinder using it. callStackTrace records where the
 * call was made, for reporting a call that was leaked without being closed.
 */
public final class CallReference extends WeakReference<ConnectionFinder> {
    public final Object callStackTrace;

    public CallReference(ConnectionFinder referent, Object callStackTrace) {
        super(referent);
        this.callStackTrace = callStackTrace;
    }
}
