/*
 * Runs one of two steps for history lists, chosen by which constructor set mode. Mode 0 searches
 * watch history for a keyword and page over HTTP and parses each entry into a VideoItem. It then
 * posts a DeferredBatchTask with the items, paging flags and total to the history view's UI
 * handler. Mode 1 applies a loaded page to a CategoryPanel: it clears the loading state, records
 * paging state per tab index, and replaces or extends that tab's cached list. The adapter is
 * touched only for the selected tab.
 */
package app.core;

import android.util.Log;

import android.view.View;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistoryTask implements Runnable {
    public final int mode;
    /**
     * subject and receiver hold different types in each mode. Mode 0 uses a keyword string and a
     * HistoryView; mode 1 uses a CategoryPanel and an item list. run casts them to match.
     */
    public final Object subject;
    public final Object receiver;
    /**
     * In mode 0, index is the page number sent in the request. In mode 1, it is the tab index used
     * as the key in the panel's maps.
     */
    public final int index;
    /**
     * In mode 0, count is passed on to DeferredBatchTask. In mode 1, the panel stores count + 1 as
     * the tab's page number.
     */
    public final int count;
    /**
     * When true, the cached list and the adapter contents are replaced; when false, the new items
     * are appended.
     */
    public final boolean reset;
    /** Mode 1: the panel's loadGeneration when the load started. */
    public int generation;

    /**
     * The caller passes the panel's loadGeneration at the time of the call, so run can drop the
     * result if the panel has moved on.
     */
    public HistoryTask(CategoryPanel subject, ArrayList receiver, int index, int count, boolean reset, int generation) {
        this.mode = 1;
        this.subject = subject;
        this.receiver = receiver;
        this.index = index;
        this.count = count;
        this.reset = reset;
        this.generation = generation;
    }

    @Override
    public final void run() {
        // Mode 0 only posts its result through a handler. Mode 1 changes views directly, and
        // Android views must be changed on the UI thread.
        switch (this.mode) {
            case 0:
                String keyword = (String) this.subject;
                int page = this.index;
                HistoryView historyView = (HistoryView) this.receiver;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                UtilsKt.checkParameterIsNotNull("keyword", keyword);
                JSONObject searchHistory;
                try {
                    // The keyword and the business value "all" are URL-encoded. The time and
                    // duration filters are sent as fixed zeros.
                    String httpGet = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/web-interface/history/search?pn=" + page + "&keyword=" + BilibiliApi.urlEncode(keyword) + "&business=" + BilibiliApi.urlEncode("all") + "&add_time_start=0&add_time_end=0&arc_max_duration=0&arc_min_duration=0&device_type=0&web_location=333.1391", HttpHeaders.build(true, false));
                    if (httpGet != null) {
                        JSONObject jSONObject = new JSONObject(httpGet);
                        // A non-zero code is passed to handleErrorCode and gives no data. So do a
                        // null response and any exception. Every failure therefore ends with an
                        // empty item list, has_more false and total 0.
                        int code = jSONObject.optInt("code");
                        if (code == 0) {
                            searchHistory = jSONObject.optJSONObject("data");
                        } else {
                            MediaHelper.handleErrorCode(code);
                            searchHistory = null;
                        }
                    } else {
                        searchHistory = null;
                    }
                } catch (Exception e) {
                    Log.e("BilibiliApi", "searchHistory error", e);
                    searchHistory = null;
                }
                JSONArray historyArray;
                List items;
                // A missing data object or missing list gives EmptyList rather than an error.
                if (searchHistory != null && (historyArray = searchHistory.optJSONArray("list")) != null) {
                    IntRange indices = UtilsKt.exclusiveRange(0, historyArray.length());
                    ArrayList<VideoItem> parsedItems = new ArrayList<VideoItem>();
                    items = parsedItems;
                    IntIterator iterator = (IntIterator) indices.iterator();
                    while (iterator.hasNext) {
                        // An entry that is not an object gives null and is skipped. So is any
                        // parser result of null.
                        JSONObject historyItem = historyArray.optJSONObject(iterator.nextInt());
                        VideoItem video = null;
                        if (historyItem != null) {
                            JSONObject historyData = historyItem.optJSONObject("history");
                            String businessTag;
                            String optString = historyData != null ? historyData.optString("business", "") : null;
                            if (optString != null) {
                                businessTag = optString;
                            } else {
                                businessTag = "";
                            }
                            // A known business type is parsed by its own parser, even when that yields nothing.
                            boolean parsedByType = false;
                            // The switch checks the hashCode and then equals. archive and pgc
                            // entries go to parseHistoryItem and live entries to parseLive. Any
                            // other tag, including the empty tag used when the history object is
                            // missing, builds a generic VideoItem below.
                            switch (businessTag.hashCode()) {
                                case -748101438:
                                    if (businessTag.equals("archive")) {
                                        video = Preconditions.parseHistoryItem(historyItem);
                                        parsedByType = true;
                                    }
                                    break;
                                case 110924:
                                    if (businessTag.equals("pgc")) {
                                        video = Preconditions.parseHistoryItem(historyItem);
                                        parsedByType = true;
                                    }
                                    break;
                                case 3322092:
                                    if (businessTag.equals("live")) {
                                        video = HistoryParser.parseLive(historyItem);
                                        parsedByType = true;
                                    }
                                    break;
                            }
                            if (!parsedByType) {
                                // bvid, cid, oid and epid come from the nested history object and
                                // default to "" or 0 when it is missing. oid falls back to the
                                // entry's kid.
                                String bvid = (historyData == null || (optString = historyData.optString("bvid", "")) == null) ? "" : optString;
                                String title = historyItem.optString("title", "");
                                UtilsKt.checkNotNullParam("optString(...)", title);
                                String cover = historyItem.optString("cover", historyItem.optString("pic", ""));
                                UtilsKt.checkNotNullParam("optString(...)", cover);
                                if (StringUtils3.startsWith(cover, "//", false)) {
                                    cover = "https:".concat(cover);
                                }
                                String authorName = historyItem.optString("author_name", "");
                                UtilsKt.checkNotNullParam("optString(...)", authorName);
                                String authorFace = historyItem.optString("author_face", "");
                                UtilsKt.checkNotNullParam("optString(...)", authorFace);
                                if (StringUtils3.startsWith(authorFace, "//", false)) {
                                    authorFace = "https:".concat(authorFace);
                                }
                                long authorMid = historyItem.optLong("author_mid", 0L);
                                int duration = historyItem.optInt("duration", 0);
                                long cid = historyData != null ? historyData.optLong("cid", 0L) : 0L;
                                long oid = 0;
                                if (historyData != null) {
                                    oid = historyData.optLong("oid", historyItem.optLong("kid", 0L));
                                }
                                // The tag prefers badge, then the business tag, then tag_name. For
                                // example, an empty badge with business "article" gives "article".
                                String tagName = historyItem.optString("badge", "");
                                if (tagName.length() == 0) {
                                    if (businessTag.length() == 0) {
                                        tagName = historyItem.optString("tag_name", "");
                                    } else {
                                        tagName = businessTag;
                                    }
                                }
                                UtilsKt.checkNotNullParam("ifEmpty(...)", tagName);
                                int progress = historyItem.optInt("progress", 0);
                                long viewAt = historyItem.optLong("view_at", 0L);
                                long epid = historyData != null ? historyData.optLong("epid", 0L) : 0L;
                                // Fields not read from the entry are passed as 0, false or null.
                                // businessTag is stored in the item as well.
                                VideoItem item = new VideoItem(bvid, title, cover, authorName, authorFace, authorMid, 0L, 0L, duration, 0L, cid, oid, tagName, null, null, null, null, null, 0L, 0, 0, 0, null, null, progress, viewAt, epid, false, false, 0L, null, null, null, false, null, 0, null, businessTag, 0L, null, 0, 0L, 0, null, null, null, null, false, false, false, 0, -117448704, 4194271);
                                video = item;
                            }
                        }
                        if (video != null) {
                            parsedItems.add(video);
                        }
                    }
                } else {
                    items = EmptyList.INSTANCE;
                }
                boolean hasMore = searchHistory != null ? searchHistory.optBoolean("has_more", false) : false;
                JSONObject pageInfo;
                int total;
                if (searchHistory != null && (pageInfo = searchHistory.optJSONObject("page")) != null) {
                    total = pageInfo.optInt("total", 0);
                } else {
                    total = 0;
                }
                // The results reach the view through its UI handler, together with this request's
                // count, page and reset flag.
                historyView.uiHandler.post(new DeferredBatchTask(historyView, this.count, page, hasMore, total, this.reset, items));
                return;
            // The loading state is cleared first, so a null list still hides the spinner and
            // re-enables focus. A load started before the tabs were rebuilt is dropped: its index
            // names another tab now, and the new tabs' load is running.
            default:
                CategoryPanel categoryPanel = (CategoryPanel) this.subject;
                List list = (List) this.receiver;
                if (this.generation != categoryPanel.loadGeneration) {
                    return;
                }
                categoryPanel.loading = false;
                SelectionAdapter adapter = categoryPanel.adapter;
                categoryPanel.spinner.setVisibility(View.GONE);
                categoryPanel.focusHelper.finishLoading(true);
                // The listener is invoked once and then cleared, so it fires for this load only.
                ItemSource pageListener = categoryPanel.listener;
                if (pageListener != null) {
                    pageListener.invoke();
                }
                categoryPanel.listener = null;
                // A null list leaves the paging maps and the cached items unchanged.
                if (list != null) {
                    // Stores, for this tab index, whether the loaded page had any items.
                    categoryPanel.pendingReload.put(this.index, !list.isEmpty());
                    // For example, a count of 2 stores page 3 for the tab.
                    categoryPanel.pageNumbers.put(this.index, this.count + 1);
                    LinkedHashMap linkedMap = categoryPanel.itemsByPage;
                    Integer num = Integer.valueOf(this.index);
                    Object pageItems = linkedMap.get(num);
                    // The tab's cached list is created the first time that tab gets results.
                    if (pageItems == null) {
                        pageItems = new ArrayList();
                        linkedMap.put(num, pageItems);
                    }
                    List list2 = (List) pageItems;
                    // The cache is always updated. The adapter changes only when this tab is the
                    // selected one, so other tabs show their cached items once they are selected.
                    if (this.reset) {
                        list2.clear();
                        list2.addAll(list);
                        if (this.index == categoryPanel.selectedIndex) {
                            adapter.replaceItems(list);
                        }
                    } else {
                        list2.addAll(list);
                        if (this.index == categoryPanel.selectedIndex) {
                            adapter.appendItems(list);
                        }
                    }
                }
                return;
        }
    }

    /**
     * generation stays 0 here because mode 0 never reads it.
     */
    public HistoryTask(String subject, int index, HistoryView receiver, int count, boolean reset) {
        this.mode = 0;
        this.subject = subject;
        this.index = index;
        this.receiver = receiver;
        this.count = count;
        this.reset = reset;
    }
}
