/*
 * Fetches one page of history, of the view's current history type, on whichever thread runs this
 * task. It then posts the JSON response to the view's UI handler together with the refresh, append
 * and keyword values given at construction.
 */
package app.core;

import android.os.Handler;

import org.json.JSONObject;

public final class JsonFetchTask implements Runnable {
    public final int page;
    public final int pageSize;
    public final HistoryView historyView;
    public final ActionFunction callback;
    public final boolean refresh;
    public final boolean append;
    public final String keyword;

    public JsonFetchTask(int page, int pageSize, HistoryView historyView, ActionFunction actionFunction, boolean refresh, boolean append, String keyword) {
        this.page = page;
        this.pageSize = pageSize;
        this.historyView = historyView;
        this.callback = actionFunction;
        this.refresh = refresh;
        this.append = append;
        this.keyword = keyword;
    }

    @Override
    public final void run() {
        BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
        HistoryView historyView = this.historyView;
        String historyType = historyView.historyType;
        // This call is synchronous, so the whole request finishes before the post below.
        JSONObject history = bilibiliApi.getHistory(this.page, this.pageSize, historyType);
        Handler handler = historyView.uiHandler;
        ActionFunction actionFunction = this.callback;
        boolean refresh = this.refresh;
        boolean append = this.append;
        String keyword = this.keyword;
        // applyRemoteResponse runs later on the handler's thread, after run has returned.
        handler.post(() -> HistoryView.applyRemoteResponse(historyView, actionFunction, history, refresh, append, keyword));
    }
}
