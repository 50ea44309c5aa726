package app.core;

import android.animation.ValueAnimator;

/**
 * Drives a countdown ring of the player's command cards from an animator's float value (1 to 0):
 * kind 0 the grade card's ring, 1 the vote card's, 2 the attention card's. target is the
 * CircularProgressView2 of the card.
 */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public ProgressUpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Number) animation.getAnimatedValue()).floatValue();
        switch (kind) {
            default: {
                CircularProgressView2 ring = (CircularProgressView2) target;
                ring.progress = value;
                ring.invalidate();
            }
        }
    }
}
