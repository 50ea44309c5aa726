/*
 * Static helpers: attach wraps a SourceCallback in a SourceCallbackHolder and passes it to the
 * sink's onSourceInfo. releaseIfChanged does anything only when the two holders are different
 * references.
 */
package app.core;

public abstract class CallbackUtil {
    public static void attach(SourceCallback callback, TrackSink trackSink) {
        trackSink.onSourceInfo(new SourceCallbackHolder(callback));
    }

    public static void releaseIfChanged(TrackHolder holder, TrackHolder previous) {
        if (holder != previous) {
            if (previous != null) {
                previous.getClass();
            }
            if (holder != null) {
                holder.getClass();
            }
        }
    }
}
