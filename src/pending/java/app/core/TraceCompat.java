/*
 * Answers whether app tracing is on. From API 29 the check goes through TraceInsets.isTracing;
 * below that it reflectively invokes Trace.isTagEnabled with TRACE_TAG_APP, both looked up once in
 * the static initializer. If the lookup fails, the method stays null and the tag stays 0. The
 * exception then raised in isTracingEnabled is swallowed, so it returns false.
 */
package app.core;

import android.os.Build;
import android.os.Trace;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Checks whether application tracing is enabled, through reflection below API 29.
 */
public abstract class TraceCompat {
    public static final Method isTagEnabledMethod;
    public static final long TRACE_TAG_APP;
    
    /**
     * Return whether application tracing should be performed
     *
     * @return whether application tracing should be performed
     */
    public static boolean isTracingEnabled() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 29) {
            result = TraceInsets.isTracing();
        } else {
            try {
                // Any invocation failure, including a NullPointerException from a null method,
                // leaves the result false.
                result = (boolean) isTagEnabledMethod.invoke(null, TRACE_TAG_APP);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            isTagEnabledMethod = null;
            TRACE_TAG_APP = 0L;
        } else {
            Method isTagEnabledMethod1 = null;
            long TRACE_TAG_APP_tmp = 0L;
            try {
                Field field = Trace.class.getField("TRACE_TAG_APP");
                TRACE_TAG_APP_tmp = field.getLong(null);
                isTagEnabledMethod1 = Trace.class.getMethod("isTagEnabled", long.class);
                // These lookups only confirm the methods exist; if one is missing the catch runs,
                // but the tag and isTagEnabled already held in the temporaries are kept.
                Trace.class.getMethod("asyncTraceBegin", long.class, String.class, int.class);
                Trace.class.getMethod("asyncTraceEnd", long.class, String.class, int.class);
                Trace.class.getMethod("traceCounter", long.class, String.class, int.class);
            } catch (Exception ex) {
            }
            // The static finals are assigned once, after the try, from the temporaries.
            isTagEnabledMethod = isTagEnabledMethod1;
            TRACE_TAG_APP = TRACE_TAG_APP_tmp;
        }
    }
}
