/*
 * Animator listener whose end action depends on a mode set at construction. Mode 0 removes the
 * view from the content FrameLayout of a DanmakuInputPanel's activity. Mode 1 removes it from a
 * NativePlayerActivity's content. Any other mode treats the view as a TextView and hides it if the
 * SubtitleView target is not visible.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;

public final class ViewRemovalListener extends AnimatorListenerAdapter {
    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        UtilsKt.checkParameterIsNotNull("animation", animator);
        // The target is cast according to mode, so the caller must pair each mode with the
        // matching target type or a ClassCastException is thrown.
        switch (this.mode) {
            case 0:
                View decorView = ((DanmakuInputPanel) this.target).activity.findViewById(android.R.id.content);
                ((FrameLayout) decorView).removeView(this.view);
                break;
            case 1:
                decorView = ((NativePlayerActivity) this.target).findViewById(android.R.id.content);
                ((FrameLayout) decorView).removeView(this.view);
                break;
            default:
                View view = (TextView) this.view;
                // The flag is read when the animation ends, so its value at that moment decides
                // whether the view becomes GONE.
                if (!((SubtitleView) this.target).visible) {
                    view.setVisibility(View.GONE);
                }
                break;
        }
    }

    public ViewRemovalListener(Object obj, View view, int n) {
        this.mode = n;
        this.target = obj;
        this.view = view;
    }

    public final Object target;
    public final View view;
    public final int mode;
}
