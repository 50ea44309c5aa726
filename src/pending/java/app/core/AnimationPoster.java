package app.core;

import androidx.recyclerview.widget.RecyclerView;

public final class AnimationPoster {
    public final RecyclerView recyclerView;

    public AnimationPoster(RecyclerView recyclerView2) {
        this.recyclerView = recyclerView2;
    }

    // Runs the pending update on the next animation frame when possible, otherwise asks for a layout pass
    public final void scheduleLayout() {
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2.C && recyclerView2.B) {
            recyclerView2.postOnAnimation(recyclerView2.q);
        } else {
            // J is set before requestLayout so that the requested layout pass sees it.
            recyclerView2.J = true;
            recyclerView2.requestLayout();
        }
    }
}
