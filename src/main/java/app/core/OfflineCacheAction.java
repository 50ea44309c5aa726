/*
 * Re-queues an offline download that is paused or failed and then refreshes its detail panel. The
 * entry id comes from the DownloadEntry held in source, and the panel's host ItemSource runs after
 * a re-queue. All remaining holders are passed unchanged to DownloadDetailPanel.bindDetails
 * together with the freshly read entry.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import com.elvetix.bt.R;

public final class OfflineCacheAction implements ItemSource {
    public final DownloadDetailPanel state;
    public final ValueHolder source, target, queue, onDone, onError, onCancel, onRetry, onPause, onResume, onProgress, onComplete;

    public OfflineCacheAction(DownloadDetailPanel _state, ValueHolder _source, ValueHolder _target, ValueHolder _editFilename,
                              ValueHolder _ovRemove, ValueHolder _ovProgress, ValueHolder _ovBtnClose,
                              ValueHolder _ovRetryBtn, ValueHolder _ovBtnPause, ValueHolder _ovBtnResume,
                              ValueHolder _statusHandler, ValueHolder _refresh) {
        state = _state; source = _source; target = _target; queue = _editFilename;
        onDone = _ovRemove; onError = _ovProgress; onCancel = _ovBtnClose;
        onRetry = _ovRetryBtn; onPause = _ovBtnPause; onResume = _ovBtnResume;
        onProgress = _statusHandler; onComplete = _refresh;
    }

    @Override
    public final Object invoke() {
        final DownloadDetailPanel s = state;
        final ValueHolder src = source;
        final ValueHolder tgt = target;
        String id = ((DownloadEntry) src.value).id;
        Activity activity = s.activity;

        // Looks up the stored entry rather than trusting the copy in source, so the
        // paused-or-failed test sees the current state.
        DownloadEntry entry = OfflineCache.findEntry(activity, id);
        if (entry != null && DownloadDetailPanel.isPausedOrFailed(entry.state)) {
            OfflineCache.updateState(activity, entry, "queued", "");
            // The toast only shows when startDownload returns true, but the host is invoked either
            // way once the state was set to queued.
            if (MediaHelper2.startDownload(activity, id)) {
                Toast.makeText(activity, R.string.offline_cache_queued,
                        Toast.LENGTH_SHORT).show();
            }
            ((ItemSource) s.host).invoke();
        }
        // Re-read after the possible update so the panel binds the new state; if the entry is no
        // longer found, nothing is rebound.
        DownloadEntry after = OfflineCache.findEntry(activity,
                ((DownloadEntry) src.value).id);
        if (after != null) {
            DownloadDetailPanel.bindDetails(
                    src, tgt, queue,
                    s, onDone, onError, onCancel,
                    onRetry, onPause, onResume, onProgress, onComplete, after);
        }
        return MediaHelper.UNIT;
    }
}
