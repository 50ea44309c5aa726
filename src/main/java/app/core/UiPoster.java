/*
 * Builds a TimedEntryTask from its arguments plus the current time in seconds and runs it on the
 * main thread. When the caller is already on the main looper it runs right away; otherwise it is
 * posted to the shared mainHandler.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class UiPoster {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ArrayList pending = new ArrayList();

    public static void runOnMainThread(int i, long j, String str) {
        // Nothing happens for an empty str, a non-positive j or a non-positive i.
        if (str.length() != 0 && j > 0 && i > 0) {
            // Milliseconds are cut to whole seconds: 5999 ms becomes 5.
            TimedEntryTask task = new TimedEntryTask(i, j, System.currentTimeMillis() / 1000, str);
            // Running in place on the main thread keeps the order of the caller's steps; any other
            // thread defers the task to the main queue.
            if (UtilsKt.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                task.run();
            } else {
                mainHandler.post(task);
            }
        }
    }
}
