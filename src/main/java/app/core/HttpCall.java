package app.core;

import java.io.IOException;

/**
 * One HTTP call of the app's HTTP stack, as the parts that serve it see it: ConnectionFinder
 * holds the connection for it, CallDispatcher queues it.
 */
public interface HttpCall {
    /**
     * The stream the call used is released (e is the failure that ended it, or null): the call
     * stops its timeout.
     */
    void onStreamReleased(IOException e);
}
