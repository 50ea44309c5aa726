package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the watch-later list as the server answers it: the page's videos and the count of
 * the whole list, from which the callers tell whether more pages follow (20 items a page).
 */
public final class SearchPage {
    public final int total;
    public final ArrayList items;

    public SearchPage(int total, List items) {
        this.total = total;
        this.items = items instanceof ArrayList ? (ArrayList) items : new ArrayList(items);
    }

    @Override
    public final String toString() {
        return "SearchPage(total=" + total + ", items=" + items + ')';
    }
}
