/*
 * Applies one page of a search response to a ChipOption result state and its list adapter, as a
 * Runnable. Mode 0 handles user results with the user adapter and PageMode.USER; any other mode
 * handles articles in the same way. A response whose requestId no longer matches the state's is
 * dropped. Otherwise page 1 replaces the list and refreshes the counts and empty state, later
 * pages append, and the accumulated list is cached under key.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultsUpdater implements Runnable {
    public final int requestId;
    public final ChipOption state;
    public final BlurContainer owner;
    public final String key;
    public final int page;
    public final JSONObject response;
    public final int mode;

    public ResultsUpdater(int requestId, ChipOption state, BlurContainer owner, JSONObject response, int page, String key, int mode) {
        this.mode = mode;
        this.requestId = requestId;
        this.state = state;
        this.owner = owner;
        this.response = response;
        this.page = page;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ChipOption state = this.state;
                ArrayList target = state.items;
                // A stale response returns before loading is cleared, which leaves that flag to
                // the newer request.
                if (requestId != state.requestId) {
                    return;
                }
                // loading is cleared even when response is null, so a failed request still ends
                // the loading state. The indicator is updated only while the user page is shown.
                state.loading = false;
                BlurContainer owner = this.owner;
                ResultAdapter adapter = owner.getUserAdapter();
                if (owner.getMode() == PageMode.USER) {
                    owner.updateLoadingIndicator();
                }
                JSONObject response = this.response;
                if (response != null) {
                    int page = this.page;
                    if (page == 1) {
                        // numResults is read only from the first page, and a response without it
                        // stores -1.
                        state.count = response.optLong("numResults", -1L);
                        owner.updateTabCounts();
                    }
                    JSONArray resultArray = response.optJSONArray("result");
                    // A missing result array is treated as empty, so a first page without one
                    // clears the list and shows the empty state.
                    if (resultArray == null) resultArray = new JSONArray();
                    ArrayList fresh = BlurContainer.parseUserResults(resultArray);
                    if (page == 1) {
                        target.clear();
                        target.addAll(fresh);
                        // Page 1 gives the adapter a new list from the accumulated items and
                        // redraws it in full. Focus and empty-state handling happen only while the
                        // user page is showing.
                        adapter.items = CollectionUtils.toList(target);
                        adapter.notifyDataSetChanged();

                        if (owner.getMode() == PageMode.USER) {
                            if (target.isEmpty()) {
                                owner.showEmptyState(PageMode.USER);
                            } else {
                                owner.getEmptyText().setVisibility(View.GONE);
                            }
                            owner.focusDefault();
                        }
                    } else {
                        target.addAll(fresh);
                        if (!fresh.isEmpty()) {
                            // Later pages insert at the adapter's old end. With 20 existing items
                            // and 10 fresh ones, the insert is notified at 20 for a count of 10.
                            // An empty page notifies nothing.
                            int size = adapter.items.size();
                            adapter.items = CollectionUtils.plus(adapter.items, fresh);
                            adapter.notifyItemRangeInserted(size, fresh.size());
                        }
                    }
                    // After every page, the entry for key is rewritten with the whole accumulated
                    // list, not just the new results.
                    state.cache.put(key, CollectionUtils.toList(target));
                }
                break;
            }
            // This mirrors mode 0, but uses the article adapter, the article parser and
            // PageMode.ARTICLE.
            default: {
                ChipOption state = this.state;
                ArrayList target = state.items;
                if (requestId != state.requestId) {
                    return;
                }
                state.loading = false;
                BlurContainer owner = this.owner;
                ArticleListAdapter adapter = owner.getArticleAdapter();
                if (owner.getMode() == PageMode.ARTICLE) {
                    owner.updateLoadingIndicator();
                }
                JSONObject response = this.response;
                if (response != null) {
                    int page = this.page;
                    if (page == 1) {
                        state.count = response.optLong("numResults", -1L);
                        owner.updateTabCounts();
                    }
                    JSONArray resultArray = response.optJSONArray("result");
                    if (resultArray == null) resultArray = new JSONArray();
                    ArrayList fresh = BlurContainer.parseArticleResults(resultArray);
                    if (page == 1) {
                        target.clear();
                        target.addAll(fresh);
                        adapter.items = CollectionUtils.toList(target);
                        adapter.notifyDataSetChanged();

                        if (owner.getMode() == PageMode.ARTICLE) {
                            if (target.isEmpty()) {
                                owner.showEmptyState(PageMode.ARTICLE);
                            } else {
                                owner.getEmptyText().setVisibility(View.GONE);
                            }
                            owner.focusDefault();
                        }
                    } else {
                        target.addAll(fresh);
                        if (!fresh.isEmpty()) {
                            int size = adapter.items.size();
                            adapter.items = CollectionUtils.plus(adapter.items, fresh);
                            adapter.notifyItemRangeInserted(size, fresh.size());
                        }
                    }
                    state.cache.put(key, CollectionUtils.toList(target));
                }
                break;
            }
        }
    }
}
