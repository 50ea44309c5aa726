/*
 * Runs one operation on a FrameLayout when executed, chosen by the action code fixed at
 * construction.
 */
package app.core;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class ViewRunnable2 implements Runnable {
    public final int action;
    public final FrameLayout view;

    public ViewRunnable2(FrameLayout frameLayout, int action) {
        this.action = action;
        this.view = frameLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FrameLayout frameLayout = this.view;
        // 0: refresh the outline, 1: detach from the parent, otherwise: request focus.
        switch (this.action) {
            case 0:
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // Makes the view recompute its outline, picking up any change to its shape or
                // size.
                frameLayout.invalidateOutline();
                break;
            case 1:
                // A view that is already removed, or whose parent is not a ViewGroup, is left
                // alone.
                ViewParent parent = frameLayout.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(frameLayout);
                }
                break;
            default:
                frameLayout.requestFocus();
                break;
        }
    }
}
