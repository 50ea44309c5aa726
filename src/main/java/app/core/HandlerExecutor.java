/*
 * Executor that runs each command by posting it to one Android Handler's message queue.
 */
package app.core;

import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        Objects.requireNonNull(command);
        // Handler.post returns false when its Looper is quitting, so the command is rejected with
        // an exception instead of being silently dropped.
        if (!handler.post(command)) {
            throw new RejectedExecutionException(handler + " is shutting down");
        }
    }
}
