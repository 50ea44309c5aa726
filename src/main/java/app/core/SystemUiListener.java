/*
 * Reacts to system UI visibility changes for a SystemUiTouchFilter. When bit 4 of the flags is
 * clear and a top or bottom edge touch is recorded, it starts a gesture once: marks it active,
 * clears cancelSent, reschedules resetTask for 1200 ms later and calls the listener if set. While
 * gestureActive stays true, later changes do nothing.
 */
package app.core;

import android.os.Handler;
import android.view.View;

public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final SystemUiTouchFilter owner;

    public SystemUiListener(SystemUiTouchFilter systemUiTouchFilter) {
        this.owner = systemUiTouchFilter;
    }

    @Override
    public final void onSystemUiVisibilityChange(int systemUiVisibilityFlags) {
        SystemUiTouchFilter systemUiTouchFilter = this.owner;
        boolean cappedUi = (systemUiVisibilityFlags & 4) == 0;
        if (cappedUi && (systemUiTouchFilter.topEdgeTouch || systemUiTouchFilter.bottomEdgeTouch)) {
            if (!systemUiTouchFilter.gestureActive) {
                systemUiTouchFilter.gestureActive = true;
                systemUiTouchFilter.cancelSent = false;
                Handler handler = systemUiTouchFilter.handler;
                // Removing first keeps exactly one reset pending, so the 1200 ms count restarts.
                handler.removeCallbacks(systemUiTouchFilter.resetTask);
                handler.postDelayed(systemUiTouchFilter.resetTask, 1200L);
                ItemSource onHideListener = systemUiTouchFilter.listener;
                if (onHideListener != null) {
                    onHideListener.invoke();
                }
            }
        }
    }
}
