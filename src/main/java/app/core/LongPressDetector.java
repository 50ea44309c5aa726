/*
 * Posts a delayed task on a view after the system long-press timeout, replacing any earlier
 * pending task; cancelPending removes the posted task so it does not run.
 */
package app.core;

import android.view.View;
import android.view.ViewConfiguration;

public final class LongPressDetector {
    public final View targetView;
    public final long timeoutMillis;
    public boolean triggered;
    public TaskDispatcher pendingTask;

    public LongPressDetector(View target) {
        // The timeout is read once, at construction, so later changes to the system setting do not
        // affect this detector.
        long timeoutMillis2 = ViewConfiguration.getLongPressTimeout();
        UtilsKt.checkParameterIsNotNull("target", target);
        this.targetView = target;
        this.timeoutMillis = timeoutMillis2;
    }

    public final void schedule(ItemSource onTrigger) {
        // Cancelling first leaves at most one task from this detector posted on the view at a
        // time.
        cancelPending();
        this.triggered = false;
        TaskDispatcher scheduleTask = new TaskDispatcher(this, onTrigger, 20);
        this.pendingTask = scheduleTask;
        this.targetView.postDelayed(scheduleTask, this.timeoutMillis);
    }

    public final void cancelPending() {
        TaskDispatcher taskDispatcher = this.pendingTask;
        if (taskDispatcher != null) {
            this.targetView.removeCallbacks(taskDispatcher);
        }
        this.pendingTask = null;
    }
}
