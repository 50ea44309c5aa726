package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the search result pages and the key-mapping dialogs.
 */
public final class DataValue {
    private DataValue() {
    }

    /**
     * The videos whose title contains keyword (ignoring case) when titleOnly is set (the search
     * page's title-only mode); otherwise videos unchanged.
     */
    public static List filterByKeyword(String keyword, List videos, boolean titleOnly) {
        if (!titleOnly) {
            return videos;
        }
        String needle = keyword.toLowerCase(Locale.ROOT);
        ArrayList kept = new ArrayList();
        for (Object item : videos) {
            if (((VideoItem) item).title.toLowerCase(Locale.ROOT).contains(needle)) {
                kept.add(item);
            }
        }
        return kept;
    }
}
