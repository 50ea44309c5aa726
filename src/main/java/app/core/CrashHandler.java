package app.core;

import android.util.Log;

import com.elvetix.bt.BTApp;

/**
 * The default handler for uncaught exceptions: writes the crash report, then hands the exception
 * on to the handler that was installed before, which ends the process as usual.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final BTApp app;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(BTApp app, Thread.UncaughtExceptionHandler previous) {
        this.app = app;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // A failure while writing must not hide the original crash.
        try {
            CrashReporter.INSTANCE.writeCrashReport(app, thread, e);
        } catch (Throwable writeError) {
            Log.e("CrashReporter", "crash report failed", writeError);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
