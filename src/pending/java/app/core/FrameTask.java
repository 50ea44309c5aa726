/*
 * Named runnable for two session jobs, picked by constructor: kind 0 sends a ping and closes the
 * Session if writing fails, and kind 1 reports received settings to the owner's listener. While
 * each runs, the thread is named OkHttp followed by the argument and ping or settings.
 */
package app.core;

import java.io.IOException;

public final class FrameTask extends NamedRunnable {

    public final int kind;
    public final Object delegate;

    public FrameTask(Session request, Object[] objArr) {
        super("OkHttp %s ping", objArr);
        kind = 0;
        delegate = request;
    }

    public FrameTask(SettingsFrame frameReader, Object[] objArr) {
        super("OkHttp %s settings", objArr);
        kind = 1;
        delegate = frameReader;
    }

    @Override // app.core.NamedRunnable
    public final void execute() {
        switch (kind) {
            case 0:
                Session request = (Session) this.delegate;
                try {
                    request.writer.ping(2, 0, false);
                    return;
                } catch (IOException e) {
                    request.close();
                    return;
                }
            default:
                request = ((SettingsFrame) this.delegate).owner;
                request.listener.onSettings(request);
                return;
        }
    }
}
