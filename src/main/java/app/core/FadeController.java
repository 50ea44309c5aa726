package app.core;

import android.animation.ValueAnimator;

/**
 * A fade animation and the phase it is in: 1 fading in, 2 fully shown, 3 fading out. The
 * scheduled fade-out (ScheduledTask kind 4) cancels a fade-in still running, then animates from
 * the current value to 0 over 500 ms.
 */
public final class FadeController {
    public final ValueAnimator animator;
    public int phase;

    public FadeController(ValueAnimator animator) {
        this.animator = animator;
    }
}
