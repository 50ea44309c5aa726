package app.core;

import android.view.View;
import androidx.media3.ui.PlayerControlView;

import java.lang.reflect.Method;

/**
 * Mode 0 follows media3's PlayerControlView settings window, mode 1 its layout manager, and any other
 * mode a danmaku task.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object owner;

    public LayoutChangeListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                // media3's PlayerControlView settings-window step (private there): on a size change
                // a showing settings window is resized and placed right-aligned above the view.
                libraryStep(PlayerControlView.class, this.owner, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
            case 1:
                // media3's PlayerControlViewLayoutManager step (private there): decides whether the
                // minimal layout is needed and moves overflowing buttons to the extra-controls row.
                libraryStep(this.owner.getClass(), this.owner, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
            default:
                DanmakuTask danmakuTask = (DanmakuTask) this.owner;
                // Only height changes trigger a relayout.
                if ((bottom - top) != (oldBottom - oldTop)) {
                    danmakuTask.invoke();
                }
                break;
        }
    }

    /** Runs the media3 owner's own private onLayoutChange step (kinds 0 and 1). */
    private static void libraryStep(Class<?> type, Object owner, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        try {
            Method step = type.getDeclaredMethod("onLayoutChange", View.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class);
            step.setAccessible(true);
            step.invoke(owner, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
