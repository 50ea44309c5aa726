/*
 * Wraps one of five deferred actions in a Runnable. The constructor fixes kind, and run() switches
 * on it, casting target and payload to the types that kind expects. Kind 0 finishes a card-options
 * request and kind 1 starts a history sync and posts the cached list to the view's handler. Kind 2
 * applies a sync result to a history view, and kind 3 sends a comment like and posts the outcome
 * to the panel's main handler. Any other kind passes cached data to a watch-stats view.
 */
package app.core;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ActionRunnable8 implements Runnable {
    // Selects which of the actions in run() is performed.
    public final int kind;
    /**
     * Meaning depends on kind: it is the value stamped on the video and undo task (0), the history
     * request value (1, 2, others), or the second argument of the like call (3).
     */
    public final long ticks;
    /**
     * Cast in run() by kind, so a constructor whose target type does not match the kind fails with
     * a ClassCastException when the runnable runs.
     */
    public final Object target;
    /**
     * For kind 0 this is the success flag, for kind 1 it is forwarded to the history callbacks,
     * and for kind 3 it is the current state that the request negates.
     */
    public final boolean flag;
    public final Object payload;

    public ActionRunnable8(long ticks, HistoryView target, boolean flag, String payload) {
        this.kind = 1;
        this.ticks = ticks;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean noCache = false;
        long ticks = this.ticks;
        boolean state = this.flag;
        Object payload = this.payload;
        Object target = this.target;
        VideoCardView cardView = null;
        switch (kind) {
            case 0:
                CardOptionsHelper helper = (CardOptionsHelper) target;
                VideoItem video = (VideoItem) payload;
                // Cleared before the failure check, so the helper leaves its requesting state on
                // both success and failure.
                helper.requesting = false;
                // On failure only a toast shows and the options are not dismissed.
                if (!state) {
                    Toast.makeText(helper.getHostContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                View view = helper.anchorView;
                if (view instanceof VideoCardView) {
                    cardView = (VideoCardView) view;
                }
                // Dismissed even when the anchor is not a VideoCardView; in that case nothing else
                // happens.
                helper.dismiss();
                if (cardView != null) {
                    video.cachedAt = this.ticks;
                    // The same task is stored on the video and registered as the card's undo
                    // handler, so both refer to one object.
                    SeasonOpenTask undoTask = new SeasonOpenTask(this.ticks, helper, video, cardView);
                    video.playbackInfo = undoTask;
                    cardView.showNotInterestedOverlay();
                    cardView.setOnUndoDislike(undoTask);
                    return;
                }
                return;
            case 1:
                HistoryView historyView = (HistoryView) target;
                Handler handler = historyView.uiHandler;
                String name = (String) payload;
                long requestTicks = this.ticks;
                // A value of zero or less skips the cache check, so no loading task is posted;
                // e.g. 0 leaves noCache false.
                if (requestTicks > 0 && !ViewUtils.cacheState(requestTicks).cached) {
                    noCache = true;
                }
                // The flag and holder are shared between the posted loading task, the sync
                // callbacks and the final runnable.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                ValueHolder valueHolder = new ValueHolder();
                if (noCache) {
                    handler.post(new TaskRunnable(historyView, requestTicks, valueHolder, atomicBoolean, 4));
                }
                boolean historyFlag = this.flag;
                SyncResult syncResult = ViewUtils.syncHistory(requestTicks, new HistorySyncTask(historyView, atomicBoolean), new FirstBatchCallback(historyView, requestTicks, historyFlag), new ActionDispatcher2(historyView, valueHolder, 9));
                List list = ViewUtils.cachedHistory(requestTicks, null);
                // Posted after the loading task, so the handler's queue order runs that task first
                // whenever one was posted.
                handler.post(new HistoryLoadedRunnable(valueHolder, historyView, requestTicks, list, historyFlag, syncResult, name));
                return;
            case 2:
                HistoryView.applySyncResult((HistoryView) target, ticks, (List) payload, state);
                return;
            case 3:
                CommentPanel panel = (CommentPanel) target;
                JSONObject comment = (JSONObject) payload;
                BilibiliApi api = BilibiliApi.INSTANCE;
                long putStatsL = panel.oid;
                boolean flag = this.flag;
                // Sends the negation of flag: true sends false and false sends true.
                boolean likeComment = BilibiliApi.likeComment(putStatsL, this.ticks, !flag, 1);
                // The original flag and comment go back with the result, so the panel sees the
                // state the request started from.
                CommentPanel.mainHandler().post(new PanelResultRunnable(panel, likeComment, comment, flag, 1));
                return;
            default:
                ((WatchStatsView) target).applyCache(ticks, (List) payload, state);
                return;
        }
    }

    public ActionRunnable8(CardOptionsHelper target, boolean flag, VideoItem payload, long ticks) {
        this.kind = 0;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
        this.ticks = ticks;
    }

    public ActionRunnable8(CommentPanel target, long ticks, boolean flag, JSONObject payload) {
        this.kind = 3;
        this.target = target;
        this.ticks = ticks;
        this.flag = flag;
        this.payload = payload;
    }

    /**
     * The caller supplies kind: 2 routes to HistoryView.applySyncResult and any value other than
     * 0, 1 or 3 routes to WatchStatsView.applyCache. The layout must be the matching subclass.
     */
    public ActionRunnable8(FrameLayout layout, long ticks, List list, boolean flag, int kind) {
        this.kind = kind;
        this.target = layout;
        this.ticks = ticks;
        this.payload = list;
        this.flag = flag;
    }
}
