/*
 * Applies one page of a search JSON response to a tab's state and to the result view. A run whose
 * requestId no longer matches the tab's is dropped. The response sets the page, the total count,
 * the page count and per-type counts for all tabs. Its "result" array is read either as one flat
 * video list or as typed groups, depending on append. Page 1 replaces the tab's sections, while
 * later pages only append videos to the existing grid. Afterwards the sections are cached, and in
 * title-only mode an empty page can trigger loading the next page.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResultsUpdater implements Runnable {
    public final int requestId;
    public final ChipOption tab;
    public final BlurContainer presenter;
    public final JSONObject response;
    public final int pageNumber;
    public final boolean append;
    public final String keyword;
    public final String tabKey;

    public SearchResultsUpdater(int i, ChipOption searchState, BlurContainer searchManager, JSONObject jSONObject, int i2, boolean z, String str, String str2) {
        this.requestId = i;
        this.tab = searchState;
        this.presenter = searchManager;
        this.response = jSONObject;
        this.pageNumber = i2;
        this.append = z;
        this.keyword = str;
        this.tabKey = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChipOption searchState = this.tab;
        int i = searchState.requestId;
        ArrayList arrayList = searchState.items;
        // Only the latest request for this tab applies; an older run returns before touching
        // loading, so the newer request keeps its flag.
        if (this.requestId != i) {
            return;
        }
        searchState.loading = false;
        BlurContainer searchManager = this.presenter;
        PageMode searchMode = searchManager.getMode();
        SearchResultLayout searchResultView = searchManager.getResultsView();
        ChipOption userTab = searchManager.getUserState();
        ChipOption articleTab = searchManager.getArticleState();
        ChipOption liveTab = searchManager.getLiveState();
        ChipOption movieTab = searchManager.getMovieState();
        ChipOption bangumiTab = searchManager.getBangumiState();
        ChipOption videoTab = searchManager.getVideoState();
        PageMode searchMode2 = PageMode.ALL;
        if (searchMode == searchMode2) {
            searchManager.updateLoadingIndicator();
        }
        JSONObject jSONObject = this.response;
        // A null response ends here, with loading cleared and the indicator updated but page,
        // counts and sections left as they were.
        if (jSONObject == null) {
            return;
        }
        int i2 = this.pageNumber;
        // The page falls back to the requested pageNumber and is clamped to at least 1, so a page
        // of 0 becomes 1; numResults defaults to -1 when absent.
        int optInt = jSONObject.optInt("page", i2);
        if (optInt < 1) {
            optInt = 1;
        }
        searchState.page = optInt;
        searchState.count = jSONObject.optLong("numResults", -1L);
        // A missing or non-positive numPages counts as a single page.
        int optInt2 = jSONObject.optInt("numPages", 1);
        if (optInt2 < 1) {
            optInt2 = 1;
        }
        searchManager.setAllPageCount(optInt2);
        JSONObject optJSONObject = jSONObject.optJSONObject("top_tlist");
        if (optJSONObject != null) {
            videoTab.count = optJSONObject.optLong("video", -1L);
            bangumiTab.count = optJSONObject.optLong("media_bangumi", -1L);
            movieTab.count = optJSONObject.optLong("media_ft", -1L);
            // live_room wins when it is present and non-negative; otherwise live's count applies,
            // so live_room -1 with live 12 gives 12.
            Long valueOf = Long.valueOf(optJSONObject.optLong("live_room", -1L));
            Long l = valueOf.longValue() >= 0 ? valueOf : null;
            long optLong = l != null ? l.longValue() : optJSONObject.optLong("live", -1L);
            liveTab.count = optLong;
            articleTab.count = optJSONObject.optLong("article", -1L);
            userTab.count = optJSONObject.optLong("bili_user", -1L);
            searchManager.updateTabCounts();
        }
        ArrayList arrayList2 = new ArrayList();
        JSONArray optJSONArray = jSONObject.optJSONArray("result");
        boolean z = this.append;
        String str = this.keyword;
        // Without append, the whole array is a single list of video items, filtered by keyword
        // with the title-only setting and added as one VideoList only if anything survives.
        if (!z) {
            List parseVideos = optJSONArray != null ? BlurContainer.parseResultItems(optJSONArray, false) : null;
            List videos = parseVideos;
            if (parseVideos == null) {
                videos = EmptyList.INSTANCE;
            }
            List filterByKeyword = DataValue.filterByKeyword(str, videos, searchManager.getSearchTitleOnly());
            if (!filterByKeyword.isEmpty()) {
                long j = searchState.count;
                arrayList2.add(new VideoList(j, filterByKeyword));
            }
        } else if (optJSONArray != null) {
            int length = optJSONArray.length();
            for (int i3 = 0; i3 < length; i3++) {
                JSONObject optJSONObject2 = optJSONArray.optJSONObject(i3);
                if (optJSONObject2 != null) {
                    JSONArray optJSONArray2 = optJSONObject2.optJSONArray("data");
                    if (optJSONArray2 != null) {
                        if (optJSONArray2.length() == 0) {
                            continue;
                        } else {
                            String optString = optJSONObject2.optString("result_type");
                            // When KidsMode.isWhitelistOnlyFollowed is true, only video, live_room
                            // and live groups pass.
                            if (!KidsMode.isWhitelistOnlyFollowed() || UtilsKt.areEqual(optString, "video") || UtilsKt.areEqual(optString, "live_room") || UtilsKt.areEqual(optString, "live")) {
                                if (optString != null) {
                                    // Unknown result_type values match no case and add nothing;
                                    // the counts passed in come from the tabs, which keep their
                                    // old values when top_tlist is absent.
                                    switch (optString) {
                                        case "media_bangumi":
                                            ArrayList bangumis = BlurContainer.parseBangumiResults(optJSONArray2);
                                            arrayList2.add(new BangumiPage(bangumis, bangumiTab.count));
                                            break;
                                        case "video":
                                            List filterByKeyword2 = DataValue.filterByKeyword(str, BlurContainer.parseResultItems(optJSONArray2, false), searchManager.getSearchTitleOnly());
                                            if (!filterByKeyword2.isEmpty()) {
                                                long j2 = videoTab.count;
                                                arrayList2.add(new VideoList(j2, filterByKeyword2));
                                            }
                                            break;
                                        case "media_ft":
                                            ArrayList mobileVideos2 = BlurContainer.parseBangumiResults(optJSONArray2);
                                            arrayList2.add(new MovieList(mobileVideos2, movieTab.count));
                                            break;
                                        case "article":
                                            ArrayList articles = BlurContainer.parseArticleResults(optJSONArray2);
                                            arrayList2.add(new ArticleList(articles, articleTab.count));
                                            break;
                                        case "live_room":
                                        case "live":
                                            // Both live keys build one LiveSection, parsed with
                                            // the flag set to true and counted from liveTab.
                                            ArrayList parseVideos3 = BlurContainer.parseResultItems(optJSONArray2, true);
                                            arrayList2.add(new LiveSection(parseVideos3, liveTab.count));
                                            break;
                                        case "bili_user":
                                            ArrayList userList3 = BlurContainer.parseUserResults(optJSONArray2);
                                            arrayList2.add(new UserList(userList3, userTab.count));
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Page 1 means the requested pageNumber, not the server's page; it replaces the stored
        // sections and redraws them.
        if (i2 == 1) {
            arrayList.clear();
            arrayList.addAll(arrayList2);
            searchResultView.setSections(arrayList);
        } else {
            // Later pages keep only their VideoList sections and merge those items into one list,
            // so other section types on these pages are dropped.
            ArrayList arrayList3 = new ArrayList();
            for (Object obj : arrayList2) {
                if (obj instanceof VideoList) {
                    arrayList3.add(obj);
                }
            }
            ArrayList arrayList4 = new ArrayList();
            Iterator it = arrayList3.iterator();
            while (it.hasNext()) {
                CollectionUtilsKt.addAllTo(((VideoList) it.next()).items, arrayList4);
            }
            // The merged videos become a new VideoList in the tab's stored sections and are also
            // placed into the video grid.
            if (!arrayList4.isEmpty()) {
                long j3 = searchState.count;
                arrayList.add(new VideoList(j3, arrayList4));
                long j4 = searchState.count;
                if (!arrayList4.isEmpty()) {
                    ActionDispatcher2 binder = new ActionDispatcher2(arrayList4, searchResultView, 0);
                    GridTarget gridTarget = searchResultView.videoSection;
                    // With no grid yet, a grid section is created for these items and kept as
                    // videoSection.
                    if (gridTarget == null) {
                                                searchResultView.videoSection = searchResultView.addGridSection(R.string.search_tab_video, AppPrefs.videoGridColumns(), arrayList4.size(), j4, binder);
                    } else {
                        int size = arrayList4.size();
                        float f = searchResultView.density;
                        LinearLayout linearLayout = gridTarget.lastRow;
                        int i4 = gridTarget.columns;
                        int i5 = gridTarget.lastRowSize;
                        // i6 counts cells filled in the current row, and a last row size of 0
                        // counts as full; e.g. 3 columns, lastRowSize 2 and 4 new items fill the
                        // third cell, then a new row of 3, leaving lastRowSize 3.
                        int i6 = i5 == 0 ? i4 : i5;
                        int i7 = 0;
                        while (i7 < size) {
                            // A full row starts a new horizontal row with a top padding of 8 dp
                            // converted by density.
                            if (i6 == i4) {
                                Context context = searchResultView.getContext();
                                linearLayout = new LinearLayout(context);
                                linearLayout.setOrientation(0);
                                int i8 = (int) (8 * f);
                                linearLayout.setPadding(0, i8, 0, 0);
                                gridTarget.rows.addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
                                i6 = 0;
                            } else {
                                // Drop the spacer views that padded the last row.
                                while (linearLayout.getChildCount() > i6) {
                                    linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
                                }
                            }
                            int i9 = i7 + 1;
                            View view = (View) binder.invoke(i7);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                            // Every cell except the first in a row gets an 8 dp left gap.
                            if (i6 > 0) {
                                layoutParams.leftMargin = (int) (8 * f);
                            }
                            linearLayout.addView(view, layoutParams);
                            gridTarget.items.add(view);
                            i6 += 1;
                            i7 = i9;
                        }
                        // Zero-height spacers with weight 1 pad a partial last row up to the
                        // column count, so the filled cells keep the same width as full rows.
                        while (linearLayout.getChildCount() < i4) {
                            Context context2 = searchResultView.getContext();
                            View view2 = new View(context2);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, 0, 1.0f);
                            if (linearLayout.getChildCount() > 0) {
                                layoutParams2.leftMargin = (int) (8 * f);
                            }
                            linearLayout.addView(view2, layoutParams2);
                        }
                        // lastRow and lastRowSize are saved so the next append continues this row.
                        gridTarget.lastRow = linearLayout;
                        gridTarget.lastRowSize = i6;
                    }
                    searchResultView.bindKeyListeners();
                    searchResultView.post(new ScrollRunnable(searchResultView, 0));
                }
            }
        }
        // The tab's section list is stored under tabKey in the cache on both the first-page and
        // later-page paths.
        searchState.cache.put(this.tabKey, CollectionUtils.toList(arrayList));
        ArrayList arrayList5 = new ArrayList();
        for (Object obj2 : arrayList2) {
            if (obj2 instanceof VideoList) {
                arrayList5.add(obj2);
            }
        }
        // Counts video items from this response only, not from the accumulated sections.
        Iterator it2 = arrayList5.iterator();
        int i10 = 0;
        while (it2.hasNext()) {
            i10 += ((VideoList) it2.next()).items.size();
        }
        boolean z2 = searchManager.getSearchTitleOnly();
        if (z2) {
            // The empty streak only moves in title-only search. Any videos reset it to 0.
            searchManager.setAllTitleOnlyPages(i10 == 0 ? searchManager.getAllTitleOnlyPages() + 1 : 0);
        }
        // When title-only mode finds no videos here, LoadLimits.canLoadMore still allows the
        // current empty streak, and pages remain, the next page is requested at once and the
        // empty-state handling is skipped; e.g. page 3 of 5 with a streak of 2 requests page 4 if
        // canLoadMore(2) holds.
        if (z2 && i10 == 0 && LoadLimits.canLoadMore(searchManager.getAllTitleOnlyPages()) && searchState.page < searchManager.getAllPageCount()) {
            searchState.page++;
            searchManager.loadAllPage();
            return;
        }
        // Empty-state handling happens only in ALL mode: the empty state shows when the tab has no
        // sections, and otherwise the empty text is hidden.
        if (searchManager.getMode() == searchMode2 && arrayList.isEmpty()) {
            searchManager.showEmptyState(searchMode2);
        } else if (searchManager.getMode() == searchMode2) {
            searchManager.getEmptyText().setVisibility(View.GONE);
        }
    }
}
