package app.core;

import android.view.View;

/**
 * Posted on a freshly shown overlay. Kind 4 moves focus to the view the holder keeps (the
 * download detail panel's first chip), so the D-pad starts on it.
 */
public final class OverlayPostAction implements Runnable {
    public final ValueHolder holder;
    public final int kind;

    public OverlayPostAction(ValueHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Object value = this.holder.value;
        if (value instanceof View) {
            ((View) value).requestFocus();
        }
    }
}
