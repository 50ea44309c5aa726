/*
 * Runs a Runnable in one of two ways, fixed at construction. Mode 0 posts it to the handler from
 * BitmapUtils.mainHandler and returns at once, while any other mode runs it immediately on the
 * calling thread.
 */
package app.core;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final int mode;

    public MainThreadExecutor(int mode) {
        this.mode = mode;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                BitmapUtils.mainHandler().post(runnable);
                break;
            default:
                runnable.run();
                break;
        }
    }
}
