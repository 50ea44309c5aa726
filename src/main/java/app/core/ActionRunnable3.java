/*
 * Adapts an ItemSource to Runnable so it can be posted or scheduled: run calls invoke on the
 * wrapped source once and drops its return value. Every mode branch makes that same single call,
 * so mode never changes what runs.
 */
package app.core;

import com.elvetix.bt.PgcDetailActivity;
import com.elvetix.bt.VideoDetailActivity;

public final class ActionRunnable3 implements Runnable {
    /**
     * Selects a switch branch in run; any value other than 0 to 3 takes the default branch.
     */
    public final int mode;
    public final ItemSource action;

    public ActionRunnable3(ItemSource itemSource, int mode) {
        this.mode = mode;
        this.action = itemSource;
    }

    @Override
    public final void run() {
        ItemSource itemSource = this.action;
        switch (this.mode) {
            case 0:
                itemSource.invoke();
                return;
            case 1:
                itemSource.invoke();
                return;
            case 2:
                itemSource.invoke();
                return;
            case 3:
                int defaultZero = PgcDetailActivity.defaultZero;
                itemSource.invoke();
                return;
            default:
                int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                itemSource.invoke();
                return;
        }
    }
}
