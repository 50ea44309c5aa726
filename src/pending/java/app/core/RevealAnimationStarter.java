/*
 * When run, drives a reveal animation: a value animator goes from 0 to 1 over 800 ms, updating the
 * progress view each frame, while a listener gets the container, overlay, scale and both bitmaps
 * for the animation's lifecycle events.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public final class RevealAnimationStarter implements Runnable {
    public final ProgressView state;
    public final ViewGroup container;
    public final View overlay;
    public final float startScale;
    public final Bitmap snapshot;
    public final Bitmap thumbnail;

    /**
     * The first bitmap argument becomes snapshot and the last becomes thumbnail, so callers must
     * keep that order.
     */
    public RevealAnimationStarter(ProgressView progressView, Bitmap bitmap, ViewGroup viewGroup, View view, float f, Bitmap bitmap2) {
        this.state = progressView;
        this.container = viewGroup;
        this.overlay = view;
        this.startScale = f;
        this.snapshot = bitmap;
        this.thumbnail = bitmap2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.setDuration(800L);
        // A factor of 1.5 makes the slowdown toward the end stronger than the default factor of 1.
        ofFloat.setInterpolator(new DecelerateInterpolator(1.5f));
        ofFloat.addUpdateListener(new ProgressUpdateListener(this.state, 1));
        ofFloat.addListener(new RevealAnimatorListener(this.container, this.state, this.overlay, this.startScale, this.snapshot, this.thumbnail));
        ofFloat.start();
    }
}
