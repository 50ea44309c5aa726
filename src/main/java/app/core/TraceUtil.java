/*
 * Reports whether Android system tracing is currently enabled, using Trace.isEnabled.
 */
package app.core;

import android.os.Trace;

public abstract class TraceUtil {
    public static boolean isTracing() {
        return Trace.isEnabled();
    }
}
