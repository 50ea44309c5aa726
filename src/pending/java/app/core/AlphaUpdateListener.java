/*
 * Fades a panel's thumb and track drawables together on each animation frame. Each animated float
 * is turned into an alpha, and the host view is redrawn.
 */
package app.core;

import android.animation.ValueAnimator;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AlphaPanel panel;

    public AlphaUpdateListener(AlphaPanel alphaPanel) {
        this.panel = alphaPanel;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The value is scaled to 0–255 and truncated, so 0.5 gives 127; an animated value that is
        // not a Float fails the cast.
        int alpha = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
        AlphaPanel alphaPanel = this.panel;
        alphaPanel.thumbDrawable.setAlpha(alpha);
        alphaPanel.trackDrawable.setAlpha(alpha);
        alphaPanel.hostView.invalidate();
    }
}
