/*
 * Forwards each frame of a ValueAnimator to an AnchoredPopup, with mode picking the action. Modes
 * 1 and 2 pass the animated value to applyProgress. Mode 0 and any other mode set that value as
 * the alpha of the popup's anchor, content and arrow views. The animator must produce Float
 * values, since every frame casts getAnimatedValue to Float.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimationDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final AnchoredPopup owner;

    public AnimationDispatcher(AnchoredPopup anchoredPopup, int mode) {
        this.mode = mode;
        this.owner = anchoredPopup;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        switch (this.mode) {
            case 0: {
                AnchoredPopup popup = this.owner;
                // The same alpha goes to all three views, so they fade together; a value of 0.5
                // leaves each present view half transparent. A null view is skipped, so the fade
                // works with any subset present.
                float animatedValue = ((Float) it.getAnimatedValue()).floatValue();
                View anchor = popup.anchorView;
                if (anchor != null) {
                    anchor.setAlpha(animatedValue);
                }
                View content = popup.contentView;
                if (content != null) {
                    content.setAlpha(animatedValue);
                }
                View arrow = popup.arrowView;
                if (arrow != null) {
                    arrow.setAlpha(animatedValue);
                }
                break;
            }
            case 1: {
                AnchoredPopup popup = this.owner;
                // applyProgress receives the raw animated value; any mapping of it onto the popup
                // happens there.
                popup.applyProgress(((Float) it.getAnimatedValue()).floatValue());
                break;
            }
            case 2: {
                AnchoredPopup popup = this.owner;
                popup.applyProgress(((Float) it.getAnimatedValue()).floatValue());
                break;
            }
            default: {
                AnchoredPopup popup = this.owner;
                // Performs the same three-view fade as mode 0.
                float animatedValue = ((Float) it.getAnimatedValue()).floatValue();
                View anchor = popup.anchorView;
                if (anchor != null) {
                    anchor.setAlpha(animatedValue);
                }
                View content = popup.contentView;
                if (content != null) {
                    content.setAlpha(animatedValue);
                }
                View arrow = popup.arrowView;
                if (arrow != null) {
                    arrow.setAlpha(animatedValue);
                }
                break;
            }
        }
    }
}
