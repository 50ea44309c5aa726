/*
 * The two constructors pick the mode. The first fills the global search fields. The second sets
 * space and leaves host and callback null, and run() relies on this by returning before it touches
 * host. In global mode, run() fetches either the combined search or the video-type search and
 * keeps only the response's data object. It then packs that with page, keyword, order and request
 * code into a SearchResultsUpdater posted to the host's main handler.
 */
package app.core;

import android.os.Handler;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runs a search off the UI thread, then posts the result to host's handler as a SearchResultTask.
 * The result is null when the request fails or the response code is nonzero. Made with a
 * BiliSpaceSearch, it is the user page's search instead: the first page of the up's videos (kind
 * 0) or feed posts (kind 1) for the keyword, under the panel's search generation.
 */
public final class SearchTask implements Runnable {
    /**
     * In the space constructor this holds the kind: 0 picks videos, and any other value picks feed
     * posts.
     */
    public final int requestCode;
    public final BlurContainer host;

    public final int page;
    public final String order;
    public final boolean searchAll;

    public  final String keyword;
    public final ChipOption callback;
    public final BiliSpaceSearch space;
    public final int generation;

    public SearchTask(boolean searchAll, String keyword, int page, String order, BlurContainer host, int requestCode, ChipOption callback) {
        super();

        this.searchAll = searchAll;
        this.keyword = keyword;
        this.page = page;
        this.order = order;
        this.host = host;
        this.requestCode = requestCode;
        this.callback = callback;
        this.space = null;
        this.generation = 0;
    }

    public SearchTask(BiliSpaceSearch space, int generation, String keyword, int kind) {
        this.space = space;
        this.generation = generation;
        this.keyword = keyword;
        this.requestCode = kind;
        this.searchAll = false;
        this.page = 1;
        this.order = null;
        this.host = null;
        this.callback = null;
    }

    @Override
    public void run() {
        if (this.space != null) {
            // Space mode loads page 1 through the space search and posts nothing itself.
            this.space.loadResults(this.generation, this.keyword, this.requestCode == 0 ? TabSource.VIDEOS : TabSource.DYNAMICS, 1, false);
            return;
        }
        JSONObject targetString = null;
        String defaultString = "video";
        if (this.searchAll) {
            boolean state = true;
            String searchKeyword = this.keyword;
            BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
            UtilsKt.checkParameterIsNotNull("keyword", searchKeyword);
            JSONObject data = null;
            try {
                SaveResult keywordPair = new SaveResult("keyword", searchKeyword);
                String pageValue = String.valueOf(page);
                // Page size is fixed at 42, the same as in the type search below.
                Map<String,String> params = MapUtils.mapOfPairsOrEmpty(keywordPair, new SaveResult("page", pageValue), new SaveResult("page_size", "42"), new SaveResult("platform", "pc"));
                // If signing returns null, the unsigned parameters are sent instead.
                Map signed = WbiSigner.INSTANCE.signWbiParams(params, true);
                String response;
                {
                     // Entries are turned into pairs by QueryPairMapper and joined with &, then
                     // appended to the search URL.
                     response = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/web-interface/wbi/search/all/v2?" + CollectionUtils.joinTransformed(signed != null ? signed.entrySet() : params.entrySet(),
                             "&", null, new QueryPairMapper(17), 30), HttpHeaders.build(state, false));
                }
                if (response != null) {
                    JSONObject json = new JSONObject(response);
                    // A nonzero code, a null response or any exception leaves data null, so the
                    // updater receives null.
                    if (json.optInt("code") == 0) {
                        data = json.optJSONObject("data");
                    }
                }
            } catch (Exception e) {
                Log.e("BilibiliApi", "searchAll error", e);
            }
            targetString = data;
        }
        else {
            String searchKeyword = this.keyword;
            String searchOrder = this.order;

            BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
            UtilsKt.checkParameterIsNotNull("keyword", searchKeyword);
            UtilsKt.checkParameterIsNotNull("order", searchOrder);
            // Searches that are not combined always use the video type with the stored page, page
            // size 42 and order.
            JSONObject result = bilibiliApi.searchByType2(defaultString, searchKeyword, this.page, 42, searchOrder, EmptyMaps.INSTANCE);
            targetString = result;
        }
       final JSONObject finalTargetString = targetString;
        BlurContainer host = this.host;
        Handler handler = host.mainHandler;
        SearchResultsUpdater resultTask = new SearchResultsUpdater(this.requestCode, this.callback, host, finalTargetString, this.page, this.searchAll, this.keyword, this.order);

        // The updater runs on whatever thread owns mainHandler, not on the thread running this
        // task.
        handler.post(resultTask);
    }
}
