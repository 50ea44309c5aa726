/*
 * Background runnable that either runs a typed search and posts the JSON result back to the UI
 * thread, or focuses the text view of a chosen entry and scrolls it into view. Two constructors
 * fill the same generic fields, and run() casts them back according to kind. The search
 * constructor stores keyword, page, order, container and chip option; the focus constructor reuses
 * page for the wanted entry id and order for the holder of the selected list index. Search results
 * reach the UI through the container's main handler, wrapped in a ResultsUpdater together with
 * page, order and position.
 */
package app.core;

import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

// kind=0 article search, kind=1 user search, kind=2 focus the matching text view
public final class UiUpdateTask2 implements Runnable {
    public final int kind;
    public final Object data;
    public final int page;
    public final Serializable order;
    public final Object target;
    public final int position;
    public final Object container;

    /**
     * Search-task constructor; flag becomes the page number sent with the query, and run() reads
     * the fields back with the types given here only for kind 0 and 1.
     */
    public UiUpdateTask2(String keyword, int flag, String order, BlurContainer container, int position, ChipOption list, int kind) {
        this.kind = kind;
        this.data = keyword;
        this.page = flag;
        this.order = order;
        this.target = container;
        this.position = position;
        this.container = list;
    }

    /**
     * Focus-task constructor: the wanted entry id is kept in page and the index holder in order,
     * which is why run() reads them back from those fields.
     */
    public UiUpdateTask2(List<SaveResult> list, MutableInt seasonRef, ArrayList seasonTextViews, int negSeason, ScrollView scrollView, int position) {
        this.kind = 2; // focus task
        this.data = list;
        this.order = seasonRef;
        this.target = seasonTextViews;
        this.page = negSeason;
        this.container = scrollView;
        this.position = position;
    }

    @Override public void run() {
        switch (this.kind) {
            case 0: {
                String keyword = (String) this.data;
                String s = (String) this.order;
                BlurContainer blurContainer = (BlurContainer) this.target;
                ChipOption chipOption = (ChipOption) this.container;
                // Article search asks for 20 results per page with category 0 as its only extra
                // parameter, then hands the result to the UI thread with mode 1.
                JSONObject result = BilibiliApi.INSTANCE.searchByType2("article", keyword, this.page, 20,
                        s, AppContextHolder.toSingletonMap(new SaveResult("category_id", "0")));
                blurContainer.mainHandler.post(new ResultsUpdater(position, chipOption, blurContainer, result, this.page, s, 1));
                return;
            }
            case 1: {
                String keyword = (String) this.data;
                String s = (String) this.order;
                BlurContainer blurContainer = (BlurContainer) this.target;
                ChipOption chipOption = (ChipOption) this.container;
                // User search asks for 36 results per page with no extra parameters and posts the
                // result with mode 0.
                JSONObject result = BilibiliApi.INSTANCE.searchByType2("bili_user", keyword, this.page, 36, s, EmptyMaps.INSTANCE);
                blurContainer.mainHandler.post(new ResultsUpdater(position, chipOption, blurContainer, result, this.page, s, 0));
                return;
            }
            default: {
                List<SaveResult> list = (List) this.data;
                MutableInt mutableInt = (MutableInt) this.order;
                ArrayList seasonTextViews = (ArrayList) this.target;
                int negSeason = this.page;
                ScrollView scrollView = (ScrollView) this.container;
                // Index of the first entry with the wanted id, or -1 when none matches
                Iterator iterator = ((List) list.get(mutableInt.value).second).iterator();
                int seasonIndex = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        seasonIndex = -1;
                        break;
                    }
                    if (((PickerEntry) iterator.next()).id == negSeason) {
                        break;
                    }
                    seasonIndex++;
                }
                // When the id is not found the index is -1 and the first text view is used
                // instead, e.g. a missing id focuses view 0.
                int focusIndex = seasonIndex >= 0 ? seasonIndex : 0;
                TextView focused = (TextView) ListUtils.getOrNull(focusIndex, seasonTextViews);
                // A null view at that index skips the focus request; the same lookup below decides
                // whether to scroll.
                if (focused != null) focused.requestFocus();
                TextView tv = (TextView) ListUtils.getOrNull(focusIndex, seasonTextViews);
                // Scrolling is queued on the ScrollView rather than run inline, so it happens on a
                // later UI pass after focus was requested.
                if (tv != null) scrollView.post(new ScrollToTextRunnable(scrollView, tv, position, 1));
            }
        }
    }
}
