/*
 * Adapts ResultCallback4 to a CompositeSourceBase: each onResult forwards the child source and its
 * Timeline to onChildSourceInfoRefreshed, together with the argument fixed at construction.
 */
package app.core;

import androidx.media3.common.Timeline;


public final class DelegatingCallback implements ResultCallback4 {
    public final CompositeSourceBase delegate;
    public final Object argument;

    public DelegatingCallback(CompositeSourceBase delegate, Object argument) {
        this.delegate = delegate;
        this.argument = argument;
    }

    @Override
    public final void onResult(BaseMediaSource2 obj, Timeline info) {
        delegate.onChildSourceInfoRefreshed(argument, obj, info);
    }
}
