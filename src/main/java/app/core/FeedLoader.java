/*
 * Fetches one batch for the source chosen by an integer: 0 for videos, 1 for gallery posts, 2 for
 * columns, 3 for miscellaneous posts; any other value leaves the result null. Each branch reads a
 * cursor field on the DynamicFeedView, parses items with the view's parsers, writes the next
 * cursor back and logs kept and dropped counts by type. Exceptions inside a branch are swallowed
 * and leave the result null, though a cursor already written stays advanced. The result, null or
 * not, is then filtered for columns and posted with the pass-through flags to the view's main
 * handler.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of the selected dynamic feed source in the background, applies the
 * title shield to column results and posts the outcome to the feed's main handler.
 */
public final class FeedLoader implements Runnable {
    /**
     * feed both parses items and holds every cursor this runnable reads and rewrites off the main
     * thread; silent, callback, refresh, withTopId and topId are only forwarded to
     * ResultListUpdater.
     */
    public final DynamicFeedView feed;
    public final int source;
    public final boolean silent;
    public final ValueTransform callback;
    public final boolean refresh;
    public final boolean withTopId;
    public final String topId;

    public FeedLoader(DynamicFeedView feed, int source, boolean silent, ValueTransform callback, boolean refresh, boolean withTopId, String topId) {
        this.feed = feed;
        this.source = source;
        this.silent = silent;
        this.callback = callback;
        this.refresh = refresh;
        this.withTopId = withTopId;
        this.topId = topId;
    }

    @Override
    public final void run() {
        List list;
        DynamicFeedView folderSorter = feed;
        int source = this.source;
        boolean silent = this.silent;
        ValueTransform callback = this.callback;
        boolean refresh = this.refresh;
        boolean withTopId = this.withTopId;
        String topId = this.topId;
        List result = null;
        // Stays empty unless a single-item page reports has_more, so that cursor is reset to empty
        // once the last page arrives.
        String nextOffset = "";
        if (source != 0) {
            if (source == 1) {
                try {
                    JSONObject page = BilibiliApi.INSTANCE.getDynamicFeed("draw", folderSorter.drawOffset, "itemOpusStyle");
                    if (page == null) {
                        result = null;
                    } else {
                        String offset = page.optString("offset", "");
                        UtilsKt.checkNotNullParam("optString(...)", offset);
                        // The cursor is saved before items are read, so a page with no items
                        // array, or one whose parsing then throws, still advances drawOffset.
                        folderSorter.drawOffset = offset;
                        JSONArray items = page.optJSONArray("items");
                        if (items == null) {
                            result = null;
                        } else {
                            list = new ArrayList();
                            HashMap droppedByType = new HashMap();
                            int length = items.length();
                            for (int index = 0; index < length; index++) {
                                // getJSONObject throws on an element that is not an object; the
                                // catch below then drops the whole page.
                                JSONObject item = items.getJSONObject(index);
                                UtilsKt.checkNotNull(item);
                                VideoItem parsed = folderSorter.parseGallery(index, item);
                                if (parsed != null) {
                                    list.add(parsed);
                                } else {
                                    String type = item.optString("type", "?");
                                    PlusOperator plusOperator = PlusOperator.INSTANCE;
                                    // Items the parser rejects are tallied by their type string,
                                    // "?" when absent, for the log line only.
                                    droppedByType.merge(type, 1, new CountMerger(1));
                                }
                            }
                            Log.w("DynFeed", "gallery: raw=" + items.length() + " kept=" + list.size() + " dropped=" + (items.length() - list.size()) + " byType=" + droppedByType);
                            result = list;
                        }
                    }
                } catch (Exception ignored) {
                    // any failure drops the whole page
                }
            } else if (source == 2) {
                try {
                    JSONObject page = BilibiliApi.fetchJson("article", folderSorter.articleOffset);
                    if (page == null) {
                        result = null;
                    } else {
                        String offset = page.optString("offset", "");
                        UtilsKt.checkNotNullParam("optString(...)", offset);
                        // As with galleries, articleOffset moves on even if this page is later
                        // dropped.
                        folderSorter.articleOffset = offset;
                        JSONArray items = page.optJSONArray("items");
                        if (items == null) {
                            result = null;
                        } else {
                            list = new ArrayList();
                            HashMap droppedByType = new HashMap();
                            int length = items.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject item = items.getJSONObject(index);
                                UtilsKt.checkNotNull(item);
                                VideoItem parsed = folderSorter.parseArticle(item);
                                if (parsed != null) {
                                    list.add(parsed);
                                } else {
                                    JSONObject modules = item.optJSONObject("modules");
                                    JSONObject moduleDynamic = modules == null ? null : modules.optJSONObject("module_dynamic");
                                    JSONObject major = moduleDynamic == null ? null : moduleDynamic.optJSONObject("major");
                                    // Dropped columns are keyed by item type and major type:
                                    // "T|no-modules" when modules, module_dynamic or major is
                                    // missing, "T|no-major" when major has no type.
                                    String majorType = major == null ? null : major.optString("type", "no-major");
                                    if (majorType == null) {
                                        majorType = "no-modules";
                                    }
                                    String key = item.optString("type", "?") + "|" + majorType;
                                    PlusFunction columnStats = PlusFunction.INSTANCE;
                                    droppedByType.merge(key, 1, new CountMerger(0));
                                }
                            }
                            Log.w("DynFeed", "column: raw=" + items.length() + " kept=" + list.size() + " dropped=" + (items.length() - list.size()) + " byType=" + droppedByType);
                            result = list;
                        }
                    }
                } catch (Exception ignored) {
                    // any failure drops the whole page
                }
            } else if (source == 3) {
                try {
                    ArrayList kept = new ArrayList();
                    HashMap droppedByType = new HashMap();
                    String cursor = folderSorter.miscOffset;
                    // Counts every item fetched across pages, so dropped in the log is raw minus
                    // kept.
                    int raw = 0;
                    // follow the cursor over up to four pages until enough items are kept
                    for (int pageIndex = 0; pageIndex < 4 && kept.size() < 20; pageIndex++) {
                        // Each request uses the cursor left by the previous page. Example: 12 kept
                        // on page one and 9 on page two make 21, which ends the loop after two
                        // requests; a null page stops it with the cursor unchanged.
                        JSONObject page = BilibiliApi.fetchJson("all", cursor);
                        if (page == null) {
                            break;
                        }
                        String offset = page.optString("offset", "");
                        UtilsKt.checkNotNullParam("optString(...)", offset);
                        JSONArray items = page.optJSONArray("items");
                        if (items != null) {
                            int length = items.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject item = items.getJSONObject(index);
                                raw++;
                                UtilsKt.checkNotNull(item);
                                VideoItem parsed = DynamicFeedView.parseMiscPost(index, item);
                                if (parsed != null) {
                                    kept.add(parsed);
                                } else {
                                    droppedByType.merge(item.optString("type", "?"), 1, new CountMerger(2));
                                }
                            }
                            // An empty offset, or one equal to the cursor just used, means no
                            // further page, so the loop stops instead of fetching the same page
                            // again.
                            if (offset.length() == 0 || offset.equals(cursor)) {
                                cursor = offset;
                                break;
                            }
                            cursor = offset;
                        } else {
                            // A page without an items array still hands over its offset, then ends
                            // the loop.
                            cursor = offset;
                            break;
                        }
                    }
                    // Written only after the loop, so an exception leaves miscOffset at its old
                    // value, unlike the gallery and column branches.
                    folderSorter.miscOffset = cursor;
                    Log.w("DynFeed", "misc: raw=" + raw + " kept=" + kept.size() + " dropped=" + (raw - kept.size()) + " byType=" + droppedByType);
                    result = kept;
                } catch (Exception ignored) {
                    // any failure drops the whole page
                }
            }
        } else {
            // A nonzero selectedItemId loads one page of that item's space feed; zero loads the
            // aggregated feed over several pages.
            long itemId = folderSorter.selectedItemId;
            try {
                if (itemId != 0) {
                    JSONObject page = BilibiliApi.getSpaceDynamicFeed(itemId, folderSorter.videoOffset);
                    if (page == null) {
                        result = null;
                    } else {
                        if (page.optBoolean("has_more", false)) {
                            nextOffset = page.optString("offset", "");
                            UtilsKt.checkNotNullParam("optString(...)", nextOffset);
                        }
                        // Set even when has_more is false, which is how this cursor becomes empty.
                        folderSorter.videoOffset = nextOffset;
                        JSONArray items = page.optJSONArray("items");
                        if (items == null) {
                            // A missing items array yields an empty list rather than null here, so
                            // the update is handled as a successful empty page.
                            result = EmptyList.INSTANCE;
                        } else {
                            ArrayList kept = new ArrayList();
                            int length = items.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject item = items.getJSONObject(index);
                                UtilsKt.checkNotNullParam("getJSONObject(...)", item);
                                VideoItem parsed = folderSorter.parseVideo(item);
                                if (parsed != null) {
                                    kept.add(parsed);
                                }
                            }
                            result = kept;
                        }
                    }
                } else {
                    ArrayList kept = new ArrayList();
                    String cursor = folderSorter.videoOffset;
                    HashMap droppedByType = new HashMap();
                    // Tracks kept.size() for the loop bound and the log.
                    int keptCount = 0;
                    int raw = 0;
                    // follow the cursor over up to four pages until enough items are kept
                    for (int pageIndex = 0; pageIndex < 4 && keptCount < 20; pageIndex++) {
                        JSONObject page = BilibiliApi.fetchJson("all", cursor);
                        if (page == null) {
                            break;
                        }
                        String offset = page.optString("offset", "");
                        UtilsKt.checkNotNullParam("optString(...)", offset);
                        JSONArray items = page.optJSONArray("items");
                        if (items != null) {
                            int length = items.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject item = items.getJSONObject(index);
                                raw++;
                                UtilsKt.checkNotNull(item);
                                VideoItem parsed = folderSorter.parseVideo(item);
                                if (parsed != null) {
                                    kept.add(parsed);
                                    keptCount++;
                                } else {
                                    Integer count = (Integer) droppedByType.merge(item.optString("type", "?"), 1, new CountMerger(3));
                                }
                            }
                            // Same stop rule as the miscellaneous loop: an empty or repeated
                            // offset ends paging.
                            if (offset.length() == 0 || offset.equals(cursor)) {
                                cursor = offset;
                                break;
                            }
                            cursor = offset;
                        } else {
                            cursor = offset;
                            break;
                        }
                    }
                    folderSorter.videoOffset = cursor;
                    Log.w("DynFeed", "video: raw=" + raw + " kept=" + keptCount + " dropped=" + (raw - keptCount) + " byType=" + droppedByType);
                    // Only the aggregated list goes through mergeCollabAuthors; the single-item
                    // page is returned as parsed.
                    result = folderSorter.mergeCollabAuthors(kept);
                }
            } catch (Exception ignored) {
                // any failure drops the whole page
            }
        }
        // Filtering needs a non-null result, a plugin registered as "title_shield" and that plugin
        // enabled in the app_prefs file; only columns (source 2) are filtered.
        if (result != null) {
            ItemRegistry itemRegistry = ItemRegistry.instance;
            TitleShieldPlugin titleShieldPlugin = (TitleShieldPlugin) itemRegistry.findById("title_shield");
            if (titleShieldPlugin != null) {
                SharedPreferences sharedPreferences = folderSorter.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                Set defaultPlugins = PluginPrefs.defaultPlugins;
                UtilsKt.checkNotNull(sharedPreferences);
                if (PluginPrefs.isPluginEnabled(sharedPreferences, "title_shield")) {
                    if (source == 2) {
                        ArrayList filtered = new ArrayList();
                        Iterator it = result.iterator();
                        items:
                        while (it.hasNext()) {
                            Object next = it.next();
                            String title = ((VideoItem) next).title;
                            UtilsKt.checkParameterIsNotNull("title", title);
                            // Keywords match case-insensitively, both sides lower-cased with
                            // Locale.ROOT, so the title "Foo Bar" is hidden by the keyword "bar".
                            String lowerTitle = title.toLowerCase(Locale.ROOT);
                            UtilsKt.checkNotNullParam("toLowerCase(...)", lowerTitle);
                            for (String keyword : (List<String>) titleShieldPlugin.config.articleKeywords) {
                                String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
                                UtilsKt.checkNotNullParam("toLowerCase(...)", lowerKeyword);
                                if (StringUtils2.contains(lowerTitle, lowerKeyword, false)) {
                                    // Jumps to the next item at the first hit, so the item never
                                    // reaches filtered.
                                    continue items;
                                }
                            }
                            // Regex filters see the original title, not the lower-cased one, so
                            // each pattern's own case rules apply.
                            for (Iterator filters = ((List) titleShieldPlugin.articleFilters).iterator(); filters.hasNext();) {
                                RegexPattern matcher = (RegexPattern) filters.next();
                                try {
                                    if (matcher.containsMatchIn(title)) {
                                        continue items;
                                    }
                                } catch (Exception ignored) {
                                    // a failing filter does not hide the item
                                }
                            }
                            filtered.add(next);
                        }
                        result = filtered;
                    }
                }
            }
        }
        // Posted for every source, including a null result, so the work in ResultListUpdater runs
        // on the main thread even when loading failed.
        folderSorter.mainHandler.post(new ResultListUpdater(folderSorter, silent, source, callback, result, refresh, withTopId, topId));
    }
}
