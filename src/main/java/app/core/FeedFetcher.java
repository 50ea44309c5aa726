package app.core;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads one page of the active account's own feed posts for a LoginFrameLayout on a worker
 * thread (x/polymer/web-dynamic/v1/feed/space from offset) and hands the entries back on the
 * view's main-thread handler. A first page (reset) replaces the list; a page that fails to load
 * changes nothing but ends the loading state.
 */
public final class FeedFetcher implements Runnable {
    public final long accountId;
    public final String offset;
    public final LoginFrameLayout view;
    public final String ownerName;
    public final String ownerFace;
    public final boolean reset;

    public FeedFetcher(long accountId, String offset, LoginFrameLayout view, String ownerName, String ownerFace, boolean reset) {
        this.accountId = accountId;
        this.offset = offset;
        this.view = view;
        this.ownerName = ownerName;
        this.ownerFace = ownerFace;
        this.reset = reset;
    }

    @Override
    public final void run() {
        JSONObject data = BilibiliApi.getSpaceDynamicFeed(this.accountId, this.offset);
        List items = DynamicsParser.parse(this.view.getContext(), data, this.ownerName, this.ownerFace, this.accountId);
        boolean hasMore = data != null && data.optBoolean("has_more", false);
        String nextOffset = data != null ? data.optString("offset", this.offset) : this.offset;
        this.view.handler.post(new AsyncUpdateTask(this.view, this.reset && data != null, items, hasMore, nextOffset));
    }
}
