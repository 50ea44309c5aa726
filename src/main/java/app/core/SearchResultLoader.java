/*
 * Applies one page of search results to a ChipOption's state and its ResultAdapter. A request id
 * check drops results from requests that have since been replaced. Page 1 resets the stored count
 * and items and refreshes the whole adapter, while later pages append and notify only the inserted
 * range. The loading indicator and empty state are touched only when the container still shows the
 * page mode this request was for.
 */
package app.core;

import android.view.View;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResultLoader implements Runnable {
    public final int requestId;
    public final ChipOption state;
    public final BlurContainer viewModel;
    public final PageMode lastPage;
    public final JSONObject json;
    public final int page;
    public final ResultAdapter adapter;

    public SearchResultLoader(int requestId, ChipOption state, BlurContainer viewModel, PageMode lastPage, JSONObject json, int page, ResultAdapter adapter) {
        this.requestId = requestId;
        this.state = state;
        this.viewModel = viewModel;
        this.lastPage = lastPage;
        this.json = json;
        this.page = page;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        ChipOption state = this.state;
        int currentRequestId = state.requestId;
        ArrayList results = state.items;
        // Results of a superseded request are ignored.
        if (this.requestId == currentRequestId) {
            // Cleared even when json is null, so a request with no data still ends the loading
            // state.
            state.loading = false;
            BlurContainer viewModel = this.viewModel;
            PageMode mode = viewModel.getMode();
            PageMode requested = this.lastPage;
            if (mode == requested) {
                viewModel.updateLoadingIndicator();
            }
            JSONObject json = this.json;
            if (json != null) {
                int page = this.page;
                if (page == 1) {
                    // -1 is stored when the field is absent.
                    state.count = json.optLong("numResults", -1L);
                    viewModel.updateTabCounts();
                }
                JSONArray array = json.optJSONArray("result");
                // A missing result array parses as an empty list.
                ArrayList list = BlurContainer.parseBangumiResults(array != null ? array : new JSONArray());
                ResultAdapter adapter = this.adapter;
                if (page == 1) {
                    results.clear();
                    results.addAll(list);
                    // The adapter gets a copy of the master list, so later appends to results do
                    // not change its list.
                    adapter.items = CollectionsKt.toList(results);
                    adapter.notifyDataSetChanged();
                    if (viewModel.getMode() == requested) {
                        // Only page 1 decides between the empty state and hiding the empty text.
                        if (results.isEmpty()) {
                            viewModel.showEmptyState(requested);
                        } else {
                            viewModel.getEmptyText().setVisibility(View.GONE);
                        }
                    }
                } else {
                    results.addAll(list);
                    adapter.getClass();
                    if (!list.isEmpty()) {
                        // The insert starts at the old size: with 20 existing rows and 10 new
                        // ones, positions 20 to 29 are inserted.
                        int size = adapter.items.size();
                        adapter.items = CollectionsKt.plus(adapter.items, list);
                        adapter.notifyItemRangeInserted(size, list.size());
                    }
                }
            }
        }
    }
}
