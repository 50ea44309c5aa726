/*
 * Runnable that refreshes a RefreshController. Mode 0 refreshes plainly; any other mode sets
 * forceRefresh first, so the refresh that follows sees it set.
 */
package app.core;

public final class ActionRunnable4 implements Runnable {
    public final int mode;
    public final RefreshController target;

    public ActionRunnable4(RefreshController controller, int i) {
        this.mode = i;
        this.target = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.refresh();
                return;
            default:
                RefreshController controller = this.target;
                controller.forceRefresh = true;
                controller.refresh();
                return;
        }
    }
}
