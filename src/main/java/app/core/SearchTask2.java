/*
 * Runnable that performs one search request and posts the JSON result to host.mainHandler, so the
 * result applier runs on that handler's thread. Mode 0 searches type "live" and posts a
 * ResultApplier. Any other mode searches type "video" and posts a VideoResultApplier. Both forward
 * requestId, page, order and sourceTag unchanged.
 */
package app.core;

import org.json.JSONObject;

public final class SearchTask2 implements Runnable {
    public final int mode;
    public final String query;
    public final int page;
    public final String order;
    public final BlurContainer host;
    public final int requestId;
    public final ChipOption callback;
    public final int sourceTag;

    public SearchTask2(String query, int page, String order, BlurContainer host, int requestId, ChipOption callback, int sourceTag, int mode) {
        this.mode = mode;
        this.query = query;
        this.page = page;
        this.order = order;
        this.host = host;
        this.requestId = requestId;
        this.callback = callback;
        this.sourceTag = sourceTag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BilibiliApi api = BilibiliApi.INSTANCE;
                String str = query;
                // Null query or order fails here, before any request is made.
                UtilsKt.checkParameterIsNotNull("keyword", str);
                String str2 = order;
                UtilsKt.checkParameterIsNotNull("order", str2);
                EmptyMaps emptyMap = EmptyMaps.INSTANCE;
                JSONObject searchByType2 = api.searchByType2("live", str, page, 42, str2, emptyMap);
                host.mainHandler.post(new ResultApplier(requestId, callback, host, searchByType2, page, str2, sourceTag));
                return;
            default:
                BilibiliApi api2 = BilibiliApi.INSTANCE;
                String str3 = query;
                UtilsKt.checkParameterIsNotNull("keyword", str3);
                String str4 = order;
                UtilsKt.checkParameterIsNotNull("order", str4);
                EmptyMaps emptyMap2 = EmptyMaps.INSTANCE;
                JSONObject searchByType22 = api2.searchByType2("video", str3, page, 42, str4, emptyMap2);
                // Unlike the live path, the video applier also receives the keyword.
                host.mainHandler.post(new VideoResultApplier(requestId, callback, host, searchByType22, page, str3, str4, sourceTag));
                return;
        }
    }
}
