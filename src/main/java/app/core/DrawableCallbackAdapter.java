/*
 * Passes a hosted drawable's callbacks on to the owner's host view: an invalidation redraws the
 * view, and scheduled frames are posted to or removed from the view's queue.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class DrawableCallbackAdapter implements Drawable.Callback {

    public final HostedDrawable owner;

    public DrawableCallbackAdapter(HostedDrawable hostedDrawable) {
        this.owner = hostedDrawable;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        UtilsKt.checkNotNullParameter("who", drawable);
        this.owner.host.invalidate();
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long j) {
        UtilsKt.checkNotNullParameter("who", drawable);
        UtilsKt.checkNotNullParameter("what", runnable);
        // The drawable gives an absolute uptime in milliseconds, but postDelayed takes a delay, so
        // the current uptime is subtracted; a time already past gives a delay of zero or less.
        this.owner.host.postDelayed(runnable, j - SystemClock.uptimeMillis());
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        UtilsKt.checkNotNullParameter("who", drawable);
        UtilsKt.checkNotNullParameter("what", runnable);
        this.owner.host.removeCallbacks(runnable);
    }
}
