package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the swap animation of two grid children: their translation is cleared, the grid stops
 * counting as animating and the callback does the real swap.
 */
public final class SwapAnimatorListener extends AnimatorListenerAdapter {
    public final View first;
    public final View second;
    public final ItemSource callback;
    public final ReorderGridLayout grid;

    public SwapAnimatorListener(View first, View second, ItemSource callback, ReorderGridLayout grid) {
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.grid = grid;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.first.setTranslationX(0.0f);
        this.second.setTranslationX(0.0f);
        this.grid.setAnimating(false);
        this.callback.invoke();
    }
}
