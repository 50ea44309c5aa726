package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One search tab's state on the search page: the sort order its chips select, the page to load
 * next, the in-flight flag, the id of the latest request (older replies are dropped), the results
 * shown, the total the server reports (-1 when unknown), the keyword these results belong to
 * ("" = not loaded for the current query) and the lists already loaded under other orders.
 */
public final class ChipOption {
    public String order = "";
    public int page = 1;
    public boolean loading;
    public int requestId;
    public final ArrayList<Object> items = new ArrayList<>();
    public long count = -1L;
    public String keyword = "";
    public final HashMap<String, List<Object>> cache = new HashMap<>();

    /** Marks the results as belonging to keyword (called when page 1 of a query is requested). */
    public final void startQuery(String keyword) {
        this.keyword = keyword;
    }

    /** Switches to a new sort order; the results under the old order are no longer current. */
    public final void loadingReset(String order) {
        this.order = order;
        this.loading = false;
        this.page = 1;
        this.requestId++;
        this.items.clear();
        this.keyword = "";
    }
}
