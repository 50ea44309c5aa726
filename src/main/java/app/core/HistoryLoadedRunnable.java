package app.core;

import java.util.List;

/**
 * Shows the local watch history read after a sync (ActionRunnable8 kind 1), on the main thread.
 * Dropped when the page now shows another history type. A first sync that just finished is shown
 * as such (HistoryView.applyFirstSyncResult closes its progress dialog); otherwise the list replaces
 * what is shown when it differs or force is set, and a progress dialog this load opened is closed.
 */
public final class HistoryLoadedRunnable implements Runnable {
    public final ValueHolder dialogHolder;
    public final HistoryView view;
    public final long accountId;
    public final List items;
    public final boolean force;
    public final SyncResult result;
    public final String historyType;

    public HistoryLoadedRunnable(ValueHolder dialogHolder, HistoryView view, long accountId, List items, boolean force, SyncResult result, String historyType) {
        this.dialogHolder = dialogHolder;
        this.view = view;
        this.accountId = accountId;
        this.items = items;
        this.force = force;
        this.result = result;
        this.historyType = historyType;
    }

    @Override
    public final void run() {
        HistoryView view = this.view;
        if (!UtilsKt.areEqual(view.historyType, this.historyType)) {
            return;
        }
        if (this.result.bootstrapped) {
            HistoryView.applyFirstSyncResult(view, this.accountId, this.items, null, false);
            return;
        }
        Object dialog = this.dialogHolder.value;
        if (dialog != null && dialog == view.activeRequest) {
            view.activeRequest.setActive(false);
            view.activeRequest = null;
        }
        HistoryView.applySyncResult(view, this.accountId, this.items, this.force);
    }
}
