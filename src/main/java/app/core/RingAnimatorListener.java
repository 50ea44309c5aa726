/*
 * Drives the repeating spinner cycle. Each repeat settles the ring at the end of its cycle, saves
 * its trims and rotation as the next cycle's start, and moves to the next color. A start resets
 * the rotation count, and a finishing request restarts the animator once instead of counting a
 * rotation.
 */
package app.core;

import android.animation.Animator;

public final class RingAnimatorListener implements Animator.AnimatorListener {
    public final SpinnerDrawable owner;
    public final SpinnerState ring;

    public RingAnimatorListener(SpinnerDrawable owner, SpinnerState ring) {
        this.owner = owner;
        this.ring = ring;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        SpinnerDrawable drawable = this.owner;
        SpinnerState circle = this.ring;
        // A fraction of 1.0 applies the full cycle, so the saved values below are the cycle's end
        // values.
        drawable.applyTransformation(1.0f, circle, true);
        circle.savedStart = circle.startTrim;
        circle.savedEnd = circle.endTrim;
        circle.savedRotation = circle.rotation;
        // The index wraps around; with 3 colors, index 2 becomes 0.
        circle.setColorIndex((circle.colorIndex + 1) % circle.colors.length);
        // Finishing is a one-shot flag: it is cleared, the animator is restarted with a 1332 ms
        // duration, and a shown arrow is hidden.
        if (drawable.finishing) {
            drawable.finishing = false;
            animation.cancel();
            animation.setDuration(1332L);
            animation.start();
            if (circle.showArrow) {
                circle.showArrow = false;
                return;
            }
            return;
        }
        // Counted only on ordinary repeats, never on the repeat that handles finishing.
        drawable.rotationCount += 1.0f;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Each start begins counting rotations from zero.
        this.owner.rotationCount = 0.0f;
    }
}
