package app.core;

import android.view.View;

/**
 * The system bar visibility listener of a SystemUiTouchFilter's view: when the bars come back
 * (the full-screen flag is cleared, as after an edge swipe), the filter's listener is told, the
 * same as when the filter sees the swipe itself.
 */
public final class SystemUiChangeListener implements View.OnSystemUiVisibilityChangeListener {
    public final SystemUiTouchFilter filter;

    public SystemUiChangeListener(SystemUiTouchFilter filter) {
        this.filter = filter;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        ItemSource listener = this.filter.listener;
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && listener != null) {
            listener.invoke();
        }
    }
}
