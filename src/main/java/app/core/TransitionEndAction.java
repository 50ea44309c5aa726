package app.core;

import android.view.View;

/**
 * Ends MediaUtils.animateViewSwitch: hides the shared "transition_snapshot" overlay once its
 * animation is over, so the view underneath shows. kind 1 follows the slide (the offset is put
 * back), kinds 0 and 2 follow a fade (the alpha is put back); the next switch reuses the overlay.
 */
public final class TransitionEndAction implements Runnable {
    public final ValueHolder snapshotHolder;
    public final int kind;

    public TransitionEndAction(ValueHolder snapshotHolder, int kind) {
        this.snapshotHolder = snapshotHolder;
        this.kind = kind;
    }

    @Override
    public final void run() {
        View snapshot = (View) this.snapshotHolder.value;
        if (snapshot == null) {
            return;
        }
        snapshot.setVisibility(View.GONE);
        if (this.kind == 1) {
            snapshot.setTranslationX(0.0f);
        } else {
            snapshot.setAlpha(1.0f);
        }
    }
}
