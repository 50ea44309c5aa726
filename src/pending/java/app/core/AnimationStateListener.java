/*
 * Listener that updates a ScrollbarFader's state when its fade animation finishes, ignoring the
 * end callback that follows a cancel.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationStateListener extends AnimatorListenerAdapter {
    public final ScrollbarFader host;
    public boolean cancelled = false;

    public AnimationStateListener(ScrollbarFader host) {
        this.host = host;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // A cancelled run still triggers onAnimationEnd. The flag turns that end into a no-op and
        // is reset for the next run.
        if (this.cancelled) {
            this.cancelled = false;
            return;
        }
        ScrollbarFader fader = this.host;
        // An end value of 0 means fully faded, so state goes to 0 through setState. Any other end
        // value sets state 2 and redraws the view.
        if (((Float) fader.fadeAnimator.getAnimatedValue()).floatValue() == 0.0f) {
            fader.state = 0;
            fader.setState(0);
        } else {
            fader.state = 2;
            fader.view.invalidate();
        }
    }
}
