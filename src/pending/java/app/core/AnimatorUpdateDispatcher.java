package app.core;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

import com.elvetix.bt.NativePlayerActivity;

/**
 * Applies an animator's value to its target, picked by kind: 4 an interactive choice popup's
 * countdown bar (an int 1000 to 0), 5 the player's loading rings (a float 0 to 1, one sweep),
 * 6 a subtitle line's fade (the alpha). Other kinds belong to other views and are not handled
 * here.
 */
public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimatorUpdateDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        switch (kind) {
            case 4:
                ((ProgressBar) target).setProgress(((Number) value).intValue());
                return;
            case 5: {
                float progress = ((Number) value).floatValue();
                for (Object ring : ((NativePlayerActivity) target).progressRings) {
                    ((ProgressRingView) ring).setProgress(progress);
                }
                return;
            }
            case 6: {
                SubtitleView subtitle = (SubtitleView) target;
                subtitle.alpha = ((Number) value).floatValue();
                subtitle.applyStyle();
                return;
            }
            default:
                throw new IllegalStateException("AnimatorUpdateDispatcher kind " + kind + " has no target here");
        }
    }
}
