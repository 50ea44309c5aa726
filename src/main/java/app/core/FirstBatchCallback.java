package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the first page of a first local-history sync (ViewUtils.syncHistory, on the loading
 * thread) and shows it at once on the history page (TaskRunnable kind 5), while the progress
 * dialog stays until the sync ends.
 */
public final class FirstBatchCallback implements ValueTransform {
    public final HistoryView view;
    public final long accountId;
    public final boolean force;

    public FirstBatchCallback(HistoryView view, long accountId, boolean force) {
        this.view = view;
        this.accountId = accountId;
        this.force = force;
    }

    @Override
    public final Object invoke(Object records) {
        HistoryView view = this.view;
        view.uiHandler.post(new TaskRunnable(new ArrayList((List) records), this.accountId, view, view.activeRequest, 5));
        return MediaHelper.UNIT;
    }
}
