/*
 * Runnable that carries a finished result back into the screen that asked for it; kind picks which
 * screen and how the generic fields are read. Most branches check a generation number against the
 * target first, so results from superseded requests are dropped. Kind 4 runs
 * BilibiliApi.getSpaceDynamicFeed on whatever thread runs it, then posts a kind 5 task to the
 * activity's mainHandler to apply the data. The other kinds update views directly and must run
 * where those views may be touched.
 */
package app.core;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultTask implements Runnable {
    /**
     * Selects the branch in run(): 0 favorites page, 1 liked videos, 2 player network log line, 3
     * comment-panel episodes, 4 fetch dynamics, 5 apply dynamics.
     */
    public final int kind;
    /**
     * Usually a request generation for staleness checks, but kind 1 reads it as a page number and
     * kind 2 as an HTTP status code.
     */
    public final int generation;
    public final Object target;
    /**
     * Typed per kind: DetailPage, ArrayList, String URL or offset, or JSONObject.
     */
    public final Object result;
    /**
     * For loaders this picks replace or prepend against append; kind 2 reads it as whether a
     * mirror was dropped.
     */
    public final boolean reset;

    public ResultTask(final int generation, final FavoritesGridView target, final DetailPage result, final boolean reset) {
        super();
        this.kind = 0;
        this.generation = generation;
        this.target = target;
        this.result = result;
        this.reset = reset;
    }

    /**
     * Kind 1: generation here is the likes page that was requested.
     */
    public ResultTask(final ProfileView target, final boolean reset, final ArrayList result, final int generation) {
        super();
        this.kind = 1;
        this.target = target;
        this.reset = reset;
        this.result = result;
        this.generation = generation;
    }

    /**
     * Kind 2: result is the failing URL, generation the HTTP code, and reset whether the mirror is
     * removed.
     */
    public ResultTask(final NativePlayerActivity target, final String result, final int generation, final boolean reset) {
        super();
        this.kind = 2;
        this.target = target;
        this.result = result;
        this.generation = generation;
        this.reset = reset;
    }

    /**
     * Kind 4: result is the paging offset to request from.
     */
    public ResultTask(final UpSpaceActivity target, final String result, final boolean reset, final int generation) {
        super();
        this.kind = 4;
        this.target = target;
        this.result = result;
        this.reset = reset;
        this.generation = generation;
    }

    /**
     * Generic constructor used for kinds 3 and 5, whose payload is a JSONObject; kind is taken as
     * given.
     */
    public ResultTask(final Object target, final int generation, final boolean reset, final JSONObject result, final int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.generation = generation;
        this.reset = reset;
        this.result = result;
    }

    /**
     * Switch order does not matter; any kind not listed, including 0, takes the favorites branch.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                final CommentPanel panel = (CommentPanel) this.target;
                final int generation = this.generation;
                final boolean reset = this.reset;
                final JSONObject data = (JSONObject) this.result;
                // Applies only while the panel is in the UP tab, still showing, and still on the
                // same episode window; otherwise the result is discarded without clearing the
                // loading flags.
                if (panel.mode == PageTab.UP && panel.showing && generation == panel.episodeStart) {
                    // reset means this batch was loading newer items, which are prepended further
                    // down.
                    if (reset) {
                        panel.loadingNewer = false;
                    } else {
                        panel.loadingOlder = false;
                    }
                    // Keys of the episodes already shown: the aid when positive, else the bvid.
                    Iterable current = panel.items;
                    ArrayList knownKeys = new ArrayList<>();
                    for (CommentItem episode : (Iterable<CommentItem>) current) {
                        JSONObject json = episode.data;
                        String key;
                        // The labelled block lets a positive aid skip the bvid fallback.
                        knownKey: {
                            if (json != null) {
                                long aid = json.optLong("aid", 0L);
                                Long boxedAid = aid;
                                // An aid of zero or less counts as absent, so such items are keyed
                                // by bvid instead.
                                if (aid <= 0L) {
                                    boxedAid = null;
                                }
                                if (boxedAid != null) {
                                    key = String.valueOf(boxedAid.longValue());
                                    if (key != null) {
                                        break knownKey;
                                    }
                                }
                            }
                            JSONObject fallback = episode.data;
                            // Items with neither a positive aid nor a non-empty bvid contribute no
                            // key and cannot block a new item.
                            if (fallback == null || (key = fallback.optString("bvid", "")) == null || key.length() <= 0) {
                                key = null;
                            }
                        }
                        if (key != null) {
                            knownKeys.add(key);
                        }
                    }
                    // A set gives constant-time lookups while the parsed batch is filtered.
                    Set known = ListUtils.toSet(knownKeys);
                    // The parsed batch goes through the same keying as existing items.
                    ArrayList parsed = panel.parseVideoList(data);
                    ArrayList added = new ArrayList<>();
                    int size = parsed.size();
                    int index = 0;
                    while (index < size) {
                        Object item = parsed.get(index);
                        index++;
                        CommentItem episode = (CommentItem) item;
                        JSONObject json = episode.data;
                        String key;
                        newKey: {
                            if (json != null) {
                                long aid = json.optLong("aid", 0L);
                                Long boxedAid = aid;
                                if (aid <= 0L) {
                                    boxedAid = null;
                                }
                                if (boxedAid != null) {
                                    key = String.valueOf(boxedAid.longValue());
                                    if (key != null) {
                                        break newKey;
                                    }
                                }
                            }
                            JSONObject fallback = episode.data;
                            if (fallback != null) {
                                key = fallback.optString("bvid", "");
                            } else {
                                key = null;
                            }
                            if (key == null) {
                                key = "";
                            }
                        }
                        // A new item is kept only if it has a key and that key is not already
                        // shown. Example: shown keys {"101","abc"}; a batch with aids 101 and 102
                        // plus one with aid 0 and empty bvid adds only 102.
                        if (key.length() > 0 && !known.contains(key)) {
                            added.add(item);
                        }
                    }
                    if (reset) {
                        // Paging toward newer items stays enabled only if this batch added
                        // something and the server set has_more; a null response disables it.
                        panel.autoPlay = !added.isEmpty() && (data != null ? data.optBoolean("has_more", false) : false);
                        if (!added.isEmpty()) {
                            // Prepending shifts existing positions, so prependedCount accumulates
                            // the shift, e.g. 4 then 3 prepended gives 7.
                            panel.items = ListUtils.plus(added, panel.items);
                            int prepended = panel.prependedCount;
                            panel.prependedCount = added.size() + prepended;
                        }
                    } else {
                        // Same rule for the older-items direction, stored in canLoadPrev.
                        panel.canLoadPrev = !added.isEmpty() && (data != null ? data.optBoolean("has_more", false) : false);
                        if (!added.isEmpty()) {
                            panel.items = ListUtils.plus(panel.items, added);
                        }
                    }
                    // These three run even when nothing was added, so the header and item bindings
                    // are refreshed after every accepted response.
                    panel.updateAids();
                    panel.resetItems(panel.items);
                    panel.updateHeader();
                }
                return;
            }
            case 4: {
                final int flag = UpSpaceActivity.defaultFlag;
                final UpSpaceActivity activity = (UpSpaceActivity) this.target;
                final String offset = (String) this.result;
                final boolean reset = this.reset;
                final int generation = this.generation;
                final BilibiliApi api = BilibiliApi.INSTANCE;
                // A null response is still forwarded, so the apply step always clears the loading
                // state.
                final JSONObject data = BilibiliApi.getSpaceDynamicFeed(activity.upMid, offset);
                JSONArray items;
                int itemCount;
                // itemCount is -1 when the response or its items array is missing; it is only
                // logged.
                if (data != null && (items = data.optJSONArray("items")) != null) {
                    itemCount = items.length();
                } else {
                    itemCount = -1;
                }
                // hasMore stays null when there is no response, so the log can tell "no data"
                // apart from false.
                Boolean hasMore = data != null ? Boolean.valueOf(data.optBoolean("has_more", false)) : null;
                String nextOffset = "";
                if (data != null) {
                    String value = data.optString("offset", "");
                    if (value != null) {
                        nextOffset = value;
                    }
                }
                Log.w("UpSpaceActivity", "loadDynamics web done reset=" + reset + " gen=" + generation + " dataNull=" + (data == null) + " items=" + itemCount + " hasMore=" + hasMore + " nextOffset='" + nextOffset + "'");
                // Switches to the main handler to apply the result, passing the same generation
                // and reset so kind 5 can drop it if stale.
                activity.mainHandler.post(new ResultTask(activity, generation, reset, data, 5));
                return;
            }
            case 5: {
                final int flag = UpSpaceActivity.defaultFlag;
                final UpSpaceActivity activity = (UpSpaceActivity) this.target;
                final int generation = this.generation;
                final boolean reset = this.reset;
                JSONObject data = (JSONObject) this.result;
                // Stale or late results still clear the loading flag and hide the bar, otherwise
                // the screen would stay stuck loading.
                if (activity.isFinishing() || generation != activity.dynamicsGeneration) {
                    Log.w("UpSpaceActivity", "loadDynamics drop result reset=" + reset + " gen=" + generation + " currentGen=" + activity.dynamicsGeneration + " finishing=" + activity.isFinishing());
                    activity.dynamicsLoading = false;
                    View droppedLoadingBar = activity.loadingBar;
                    if (droppedLoadingBar != null) {
                        droppedLoadingBar.setVisibility(View.GONE);
                    }

                    return;
                }

                activity.dynamicsLoading = false;
                View loadingBar = activity.loadingBar;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }

                String nextOffset = "";
                List parsed = DynamicsParser.parse(activity, data, activity.upName, activity.upFace, activity.upMid);
                Log.w("UpSpaceActivity", "loadDynamics parsed reset=" + reset + " gen=" + generation + " parsed=" + parsed.size() + " before=" + activity.dynamicsList.size());
                // A reset replaces the whole list, refreshes everything and scrolls back to the
                // top.
                if (reset) {
                    activity.dynamicsList.clear();
                    activity.dynamicsList.addAll(parsed);
                    UpSpaceAdapter adapter = activity.dynamicsAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    ScreenGridView contentList = activity.contentList;
                    if (contentList != null) {
                        contentList.scrollToPosition(0);
                    }
                }
                else {
                    // previousSize is taken before appending so the inserted range starts at the
                    // old end. Example: 20 items shown, 5 parsed of which 2 are known, gives
                    // notifyItemRangeInserted(20, 3).
                    int previousSize = activity.dynamicsList.size();
                    ArrayList existingIds = new ArrayList<>(IterableUtils.collectionSizeOrDefault(activity.dynamicsList, 10));
                    for (Object existing : activity.dynamicsList) {
                        existingIds.add(((DynamicTimelineItem) existing).itemId);
                    }
                    // Items are de-duplicated by itemId against what is already listed; a reset
                    // skips this.
                    Set existingSet = ListUtils.toSet(existingIds);
                    ArrayList added = new ArrayList();
                    for (Object item : parsed) {
                        if (!existingSet.contains(((DynamicTimelineItem) item).itemId)) {
                            added.add(item);
                        }
                    }

                    activity.dynamicsList.addAll(added);
                    UpSpaceAdapter adapter = activity.dynamicsAdapter;
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(previousSize, added.size());
                    }
                }

                // A null response ends paging, and a missing offset stores "" as the next offset.
                activity.dynamicsMore = (data == null ? false : data.optBoolean("has_more", false));
                if (data != null) {
                    String value = data.optString("offset", "");
                    if (value != null) {
                        nextOffset = value;
                    }
                }

                activity.dynamicsOffset = nextOffset;
                Log.w("UpSpaceActivity", "loadDynamics applied reset=" + reset + " gen=" + generation + " total=" + activity.dynamicsList.size() + " hasMore=" + activity.dynamicsMore + " nextOffset='" + activity.dynamicsOffset + "'");
                return;
            }
            case 2: {
                final NativePlayerActivity activity = (NativePlayerActivity) this.target;
                final String baseUrl = (String) this.result;
                // generation and reset are reused here as the HTTP status and the dropped-mirror
                // flag.
                final int code = this.generation;
                final boolean dropped = this.reset;
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                LogOverlay log = activity.logOverlay();
                // Logs the failing host with the status code, then one of two fixed messages
                // chosen by whether the mirror was dropped or only this segment stops using the
                // route.
                log.error("net  \u2716 " + MediaUtils.nameFromAuthority(baseUrl) + " HTTP " + code + (dropped ? " \u2192 \u5254\u9664\u8be5\u6269\u5c55\u955c\u50cf" : " \u2192 \u672c\u5206\u7247\u4e0d\u518d\u7528\u8be5\u7ebf\u8def"));
                return;
            }
            case 1: {
                final ProfileView profile = (ProfileView) this.target;
                final boolean reset = this.reset;
                final ArrayList loaded = (ArrayList) this.result;
                // In this branch generation is the page number just loaded.
                int page = this.generation;
                profile.likesLoading = false;
                SelectionAdapter likesAdapter = profile.likesAdapter;
                ArrayList likes = profile.likes;
                // The refresh indicator is finished before the attach check, so it stops even if
                // the view has left the window.
                OverlayLoader refreshGap = profile.likesRefreshGap;
                if (refreshGap == null) {
                    UtilsKt.throwUninitialized("likesRefreshGap");
                    throw null;
                }
                refreshGap.finishLoading(true);
                // Results for a detached view are ignored apart from the flags cleared above.
                if (profile.isAttachedToWindow()) {
                    profile.likesLoaded = true;
                    int addedCount;
                    // A reset replaces the list and counts every loaded item as added; an append
                    // keeps only aids not already present.
                    if (reset) {
                        likes.clear();
                        likes.addAll(loaded);
                        if (likesAdapter == null) {
                            UtilsKt.throwUninitialized("likesAdapter");
                            throw null;
                        }
                        likesAdapter.replaceItems(ListUtils.toList(likes));
                        addedCount = loaded.size();
                    } else {
                        ArrayList existingIds = new ArrayList<>(IterableUtils.collectionSizeOrDefault(likes, 10));
                        for (Object existing : likes) {
                            existingIds.add(((VideoItem) existing).aid);
                        }
                        Set existingSet = ListUtils.toSet(existingIds);
                        ArrayList added = new ArrayList<>();
                        for (Object item : loaded) {
                            if (!existingSet.contains(((VideoItem) item).aid)) {
                                added.add(item);
                            }
                        }
                        likes.addAll(added);
                        if (likesAdapter == null) {
                            UtilsKt.throwUninitialized("likesAdapter");
                            throw null;
                        }
                        likesAdapter.appendItems(added);
                        addedCount = added.size();
                    }
                    // Paging stops once a page adds nothing new. Example: page 3 returns 10 items
                    // that are all duplicates, so addedCount is 0, hasMore is false and likesPage
                    // stays unchanged.
                    boolean hasMore = addedCount > 0;
                    profile.likesHasMore = hasMore;
                    if (hasMore) {
                        page++;
                        profile.likesPage = page;
                    }
                    // The empty hint is touched only while the likes tab is current.
                    if (UtilsKt.areEqual(profile.currentTab, "likes")) {
                        View emptyHint = profile.likesEmptyHint;
                        if (emptyHint == null) {
                            UtilsKt.throwUninitialized("likesEmptyHint");
                            throw null;
                        }
                        // 0 is View.VISIBLE and 8 is View.GONE.
                        emptyHint.setVisibility(likes.isEmpty() ? 0 : 8);
                    }
                }
                return;
            }
            default: {
                final int requestGeneration = this.generation;
                final FavoritesGridView view = (FavoritesGridView) this.target;
                final boolean reset = this.reset;
                final DetailPage page = (DetailPage) this.result;
                // Results from an older request are dropped before any state is touched, including
                // the loading flag.
                if (requestGeneration != view.requestGeneration) {
                    return;
                }

                view.loading = false;
                view.progressBar.setVisibility(View.GONE);
                view.focusHelper.finishLoading(true);
                // The pending callback runs once per accepted result and is cleared afterwards, so
                // it never fires twice.
                ItemSource pendingCallback = view.pendingCallback;
                if (pendingCallback != null) {
                    pendingCallback.invoke();
                }

                view.pendingCallback = null;
                // Page content is applied only when attached and inside a folder; the cleanup
                // above happens either way.
                if (view.isAttachedToWindow()) {
                    if (view.inFolder) {
                        // Focus is sampled before the grid is rebuilt, because rebuilding can
                        // change it.
                        boolean hasFocus = view.gridView.hasFocus();
                        if (page != null) {
                            // If the grid held focus, focus moves to the sort bar or grid before
                            // the items are replaced.
                            if (hasFocus) {
                                view.focusSortBarOrGrid();
                            }

                            view.currentPage = page.page;
                            view.pageSize = page.pageSize;
                            view.totalCount = page.total;
                            view.ascending = page.hasMore;
                            int pageSize = page.pageSize;
                            // Total pages is total / pageSize rounded up, with a minimum of 1 when
                            // total is 0 or less. Example: total 45 and pageSize 20 give (45 + 19)
                            // / 20 = 3. pageSize must be positive whenever total is.
                            view.setPaging(view.currentPage, (view.totalCount <= 0 ? 1 : (view.totalCount + pageSize - 1) / pageSize), view.totalCount);
                            // pendingIds is rebuilt from this page's items before rebuildList
                            // reads it.
                            view.pendingIds.clear();
                            view.pendingIds.addAll((Collection) page.items);
                            view.rebuildList(false);
                            view.gridView.scrollToPosition(0);
                        }
                        else {
                            // A null page means the load failed: the last recorded error is shown,
                            // or a generic failure string if none was kept.
                            Context context = view.getContext();
                            String message = view.lastError;
                            if (message == null) {
                                message = view.getContext().getString(R.string.common_action_failed);
                                UtilsKt.checkNotNullExpressionValue("getString(...)", message);
                            }

                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }

                        // The error is cleared whether or not it was shown, so it cannot leak into
                        // the next load.
                        view.lastError = null;
                        // 0x40000 is FOCUS_AFTER_DESCENDANTS, letting the grid itself take focus
                        // only when no child takes it.
                        view.gridView.setDescendantFocusability(0x40000);
                        // Focus is restored only after a reset or when the grid had focus, so a
                        // background refresh does not move it.
                        if (reset || hasFocus) {
                            // With items present, focus placement is deferred to a posted
                            // ListLoader so it runs after the grid lays out.
                            if (view.adapter.items.size() > 0) {
                                view.gridView.post(new ListLoader(view, 3));
                                return;
                            }

                            // An empty grid has no child to focus, so focus goes to the sort bar
                            // or grid directly.
                            view.focusSortBarOrGrid();
                        }
                    }
                }

                return;
            }
        }
    }
}
