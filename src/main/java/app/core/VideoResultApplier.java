package app.core;

import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies one page of the search page's video results (SearchTask2's video search) on the main
 * thread. A result whose requestId is no longer the tab's current one is dropped. Page 1 replaces
 * the list, later pages append. In title-only mode only videos whose title contains the keyword
 * are kept; a page left empty by that filter adds to the tab's empty streak (LoadLimits), a page
 * with a match resets it. When filtering (kids whitelist or title only) left the page short and
 * more results exist, the next page is fetched at once, at most {@code retries} times in a row.
 */
public final class VideoResultApplier implements Runnable {
    /** The site's page size of the video search. */
    public static final int PAGE_SIZE = 42;

    public final int requestId;
    public final ChipOption state;
    public final BlurContainer host;
    public final JSONObject response;
    public final int page;
    public final String keyword;
    public final String order;
    public final int retries;

    public VideoResultApplier(int requestId, ChipOption state, BlurContainer host, JSONObject response, int page, String keyword, String order, int retries) {
        this.requestId = requestId;
        this.state = state;
        this.host = host;
        this.response = response;
        this.page = page;
        this.keyword = keyword;
        this.order = order;
        this.retries = retries;
    }

    @Override
    public final void run() {
        ChipOption state = this.state;
        if (requestId != state.requestId) {
            return;
        }
        state.loading = false;
        BlurContainer host = this.host;
        boolean shown = host.getMode() == PageMode.VIDEO;
        if (shown) {
            host.updateLoadingIndicator();
        }
        // A null response clears loading but leaves the list and the cache unchanged.
        if (response == null) {
            return;
        }
        if (page == 1) {
            state.count = response.optLong("numResults", -1L);
            host.updateTabCounts();
        }
        JSONArray array = response.optJSONArray("result");
        if (array == null) {
            array = new JSONArray();
        }
        ArrayList parsed = BlurContainer.parseResultItems(array, false);
        boolean titleOnly = host.getSearchTitleOnly();
        if (titleOnly) {
            String needle = keyword.toLowerCase(Locale.ROOT);
            ArrayList kept = new ArrayList();
            for (Object item : parsed) {
                if (((VideoItem) item).title.toLowerCase(Locale.ROOT).contains(needle)) {
                    kept.add(item);
                }
            }
            parsed = kept;
            host.setVideoTitleOnlyPages(parsed.isEmpty() ? host.getVideoTitleOnlyPages() + 1 : 0);
        }
        ArrayList items = state.items;
        if (page == 1) {
            items.clear();
            items.addAll(parsed);
            host.getVideoAdapter().replaceItems(new ArrayList(items));
        } else {
            items.addAll(parsed);
            host.getVideoAdapter().appendItems(parsed);
        }
        // The list loaded so far is kept under its order, as the other tabs do.
        state.cache.put(order, new ArrayList(items));
        boolean filtered = KidsMode.isWhitelistOnlyFollowed() || titleOnly;
        boolean more = (long) page * PAGE_SIZE < state.count;
        if (filtered && retries > 0 && array.length() > 0 && parsed.size() < array.length() && more
                && (!titleOnly || LoadLimits.canLoadMore(host.getVideoTitleOnlyPages()))) {
            state.page++;
            host.loadVideoPage(retries - 1);
            return;
        }
        if (shown) {
            if (items.isEmpty()) {
                host.showEmptyState(PageMode.VIDEO);
            } else {
                host.getEmptyText().setVisibility(View.GONE);
            }
        }
    }
}
