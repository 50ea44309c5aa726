/*
 * Fetches one page of typed search results for a keyword and hands the JSON to a
 * SearchResultLoader on the host's main handler, together with the fields the constructor stored.
 */
package app.core;

import org.json.JSONObject;

/**
 * The search runs on whichever thread calls run(). Only the result handling is posted to
 * host.mainHandler, with the original page and order passed along.
 */
public final class KeywordSearchTask implements Runnable {
    public final String source;
    public final String keyword;
    public final int page;
    public final BlurContainer host;
    public final int order;
    public final ChipOption adapter;
    public final PageMode callback;
    public final ResultAdapter sink;

    public KeywordSearchTask(
            String source,
            String keyword,
            int page,
            BlurContainer host,
            int order,
            ChipOption adapter,
            PageMode callback,
            ResultAdapter sink) {
        this.source = source;
        this.keyword = keyword;
        this.page = page;
        this.host = host;
        this.order = order;
        this.adapter = adapter;
        this.callback = callback;
        this.sink = sink;
    }

    @Override
    public final void run() {
        // Each request asks for 12 results per page, with an empty string argument and an empty
        // map as fixed arguments.
        JSONObject json =
                BilibiliApi.INSTANCE.searchByType2(
                        source,
                        keyword,
                        page,
                        12,
                        "",
                        EmptyMaps.INSTANCE
                );
        // The loader runs only after run() returns, on the main handler's thread. It gets this
        // task's page and order, so a caller can tell which request produced the result.
        host.mainHandler.post(
                new SearchResultLoader(order, adapter, host, callback, json, page, sink)
        );
    }
}
