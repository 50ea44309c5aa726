package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One page of the history tab: the viewing history of one type ("" for videos and series, with
 * the filter bar and the local history; "live" for live rooms) as a grid of cards. Loads page by
 * page from the server, or from the local history when that is switched on, and keeps a search
 * over the history, a select mode for batch deletion and the first sync of the local history.
 * The sidebar page ({@link HistorySidebarView}) shows, hides and reloads it.
 */
public final class HistoryView extends FrameLayout {
    /** Entries asked for per server page. */
    public static final int PAGE_SIZE = 30;

    public final String historyType;
    /** Moves the focus to the main screen's sidebar. */
    public final Action sideNav;
    /** Moves the focus back to the sidebar page's tab row. */
    public final ItemSource backTarget;
    /** Gets the page's status notices (refresh time), when the host shows them. */
    public final Object noticeSink;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final float density;

    public final LinearLayout header;
    /** The type/time/local filter chips; only on the video history page. */
    public HistoryFilterBar localToggleBar;
    /** Shown in select mode instead of the filter bar. */
    public SelectionBar batchBar;
    public final TextView searchBar;
    public final ScreenGridView gridView;
    public final SelectionAdapter gridAdapter;
    public final TextView emptyText;
    public final OverlayLoader focusState;

    /** The loaded history, newest first. */
    public final ArrayList items = new ArrayList();
    /** The loaded results of the active search. */
    public final ArrayList searchResults = new ArrayList();
    /** History keys (see {@link #keyOf}) of the cards picked in select mode. */
    public final LinkedHashSet selectedKeys = new LinkedHashSet();
    /** The dialog of the running delete/clear/first-sync job, or null. */
    public ClearCallback activeRequest;

    /** Season lookups of history videos (a video that is part of a collection shows it). */
    public final HashSet pendingSeasonLookups = new HashSet();
    public final HashSet failedSeasonLookups = new HashSet();
    public final HashMap seasonIdByBvid = new HashMap();
    public final HashMap seasonMetaById = new HashMap();
    public Runnable pendingRunnable;

    public boolean selectMode;
    public boolean searchActive;
    public String searchKeyword = "";
    public boolean loading;
    public boolean hasMore;
    /** The next server page to load (1-based). */
    public int nextPage = 1;
    /** The entry count the server reported for the search, or the loaded count. */
    public int itemCount;
    /** Increased by every new load, so the answers of older loads are dropped. */
    public int generation;
    private boolean attached;

    public HistoryView(Context context, String historyType, Action sideNav, ItemSource backTarget, Object noticeSink) {
        super(context);
        UtilsKt.checkParameterIsNotNull("historyType", historyType);
        this.historyType = historyType;
        this.sideNav = sideNav;
        this.backTarget = backTarget;
        this.noticeSink = noticeSink;
        int width = AppContextHolder.screenWidthPx;
        if (width <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        this.density = width / 960.0f;

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        if (historyType.length() == 0 && context instanceof NativeMainActivity) {
            localToggleBar = new HistoryFilterBar((NativeMainActivity) context, new FilterCallback(this), new FilterCallback(this), new ActionRunner(this, 0),
                    new ActionRunner(this, 9), () -> backTarget.invoke(), () -> {
                        // Down from the filter bar goes into the history.
                        if (!HistoryView.this.gridAdapter.items.isEmpty()) {
                            HistoryView.this.gridView.realignSelection();
                        }
                        return MediaHelper.UNIT;
                    }, sideNav);
            header.addView(localToggleBar, new LinearLayout.LayoutParams(-1, (int) (34 * density)));
        }
        searchBar = new TextView(context);
        searchBar.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), searchBar);
        searchBar.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        searchBar.setFocusable(true);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(v -> exitSearchToFocus());
        searchBar.setOnKeyListener(new KeyDispatchListener(5, this));
        header.addView(searchBar, new LinearLayout.LayoutParams(-1, -2));

        gridView = new ScreenGridView(context);
        int columns = AppPrefs.videoGridColumns();
        gridView.setColumns(columns);
        int gutter = (int) (12 * density);
        gridView.setPadding(gutter, 0, gutter, (int) (AppPrefs.gridBottomPadding() * density));
        gridView.setClipToPadding(false);
        gridAdapter = new SelectionAdapter(item -> {
            onItemClick((VideoItem) item);
            return MediaHelper.UNIT;
        }, position -> {
            if (((Number) position).intValue() >= HistoryView.this.gridAdapter.items.size() - HistoryView.this.gridAdapter.getColumns()) {
                loadMore();
            }
            return MediaHelper.UNIT;
        }, () -> {
            sideNav.invoke();
            return MediaHelper.UNIT;
        }, () -> {
            if (!header.requestFocus()) {
                backTarget.invoke();
            }
            return MediaHelper.UNIT;
        }, (item, view) -> {
            enterSelectMode((VideoItem) item);
            return MediaHelper.UNIT;
        }, null, columns);
        gridAdapter.selectionKey = item -> keyOf((VideoItem) item);
        // The grid's top and left edges lead where the adapter's callbacks do (the page's bar, the sidebar).
        gridView.setOnTopEdge(gridAdapter.getOnItemLongClick());
        gridView.setOnLeftEdge(gridAdapter.getOnItemClick());
        gridView.setAdapter(gridAdapter);
        addView(gridView, new FrameLayout.LayoutParams(-1, -1));

        emptyText = new TextView(context);
        emptyText.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 18.0), emptyText);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        addView(emptyText, new FrameLayout.LayoutParams(-1, -1));

        focusState = new OverlayLoader(this, gridView, () -> Integer.valueOf(gridView.getPaddingTop()));
        addView(header, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        // The header lies over the grid (same frame): the grid starts below it, as the favourites' grid does below its sort bar.
        header.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (gridView.getPaddingTop() != header.getHeight()) {
                gridView.setPadding(gridView.getPaddingLeft(), header.getHeight(), gridView.getPaddingRight(), gridView.getPaddingBottom());
            }
        });
    }

    /** Keeps the page's content below the sidebar page's tab bar, which is height tall. */
    public final void setContentTopPadding(int height) {
        setPadding(0, height, 0, 0);
    }

    /** The page is shown: the first time it loads its history. */
    public final void attach() {
        if (!attached) {
            attached = true;
            reloadAll(false);
        }
    }

    /** The sidebar page is gone: pending posts are dropped and the running job is stopped. */
    public final void release() {
        uiHandler.removeCallbacksAndMessages(null);
        generation++;
        ClearCallback request = activeRequest;
        if (request != null) {
            request.setActive(false);
            activeRequest = null;
        }
    }

    /** A pull-to-refresh gesture: reload, and tell the gesture when the load has ended. */
    public final void deliver(ItemSource callback) {
        pendingRunnable = () -> callback.invoke();
        reloadAll(true);
    }

    /**
     * The history key of an entry, as the server deletes it: the business type ("live" for live
     * rooms, "pgc" for episodes, else "archive" when none is stored) and the id joined by "_",
     * e.g. "archive_12345".
     */
    public final String keyOf(VideoItem item) {
        String business = item.historyBusiness != null ? item.historyBusiness : "";
        if (business.length() == 0) {
            business = item.isLive ? "live" : item.epId > 0 ? "pgc" : "archive";
        }
        long kid;
        if (business.equals("pgc")) {
            kid = item.historyKid;
        } else if (item.isLive) {
            Long parsed = NumberParser.parseLongOrNull(item.bvid);
            kid = parsed != null ? parsed : 0L;
        } else {
            kid = item.aid;
        }
        return business + "_" + kid;
    }

    /**
     * The batch delete job (on its own thread): every picked entry is deleted on the server when
     * a session is there, and then from the local history; the result goes back to the view
     * (BackgroundTask4 kind 0), which closes the dialog and drops the deleted cards.
     */
    public static void runBatchDelete(HistoryView view, ArrayList selected, long startTime, ClearCallback dialog) {
        long accountId = AccountStore.getActiveAccountId();
        SharedPreferences prefs = AccountStore.getActivePrefs();
        String sessData = prefs != null ? prefs.getString("sessdata", null) : null;
        boolean remote = sessData != null && sessData.length() != 0 && !AccountStore.isActiveSessionExpired();
        ArrayList removed = new ArrayList();
        for (Object o : selected) {
            VideoItem item = (VideoItem) o;
            boolean ok = true;
            if (remote) {
                String key = view.keyOf(item);
                ok = !key.endsWith("_0") && BilibiliApi.deleteHistoryItems(java.util.Collections.singletonList(key));
            }
            if (ok) {
                AppPrefs.INSTANCE.removeHistory(item.cid, item.bvid);
                if (AppPrefs.isLocalHistoryEnabled()) {
                    ViewUtils.initTextStyle(view.getContext());
                    ViewUtils.markPlayStarted(accountId, item);
                }
                removed.add(item);
            }
        }
        view.uiHandler.post(new BackgroundTask4(view, accountId, dialog, null, removed, selected, 0));
    }

    /** What the grid shows: the search results while a search is active, else the history. */
    public final List currentItems() {
        return searchActive ? searchResults : items;
    }

    /**
     * Loads the history again from the first page. force also drops what is shown, so the grid
     * shows the loading state until the answer comes.
     */
    public final void reloadAll(boolean force) {
        if (searchActive) {
            runSearch(searchKeyword, true);
            return;
        }
        int request = ++generation;
        nextPage = 1;
        hasMore = false;
        if (!AuthManager.isLoggedIn() && !(AppPrefs.isLocalHistoryEnabled() && historyType.length() == 0)) {
            items.clear();
            rebuildList(false);
            showEmpty(getContext().getString(R.string.common_login_required));
            focusState.finishLoading(true);
            finishPending();
            return;
        }
        loading = true;
        emptyText.setVisibility(View.GONE);
        if (force || items.isEmpty()) {
            focusState.showIndicator();
        }
        if (AppPrefs.isLocalHistoryEnabled() && historyType.length() == 0) {
            new Thread(new ActionRunnable8(AccountStore.getActiveAccountId(), this, force, historyType)).start();
        } else {
            new Thread(new JsonFetchTask(1, PAGE_SIZE, this, count -> request, true, false, "")).start();
        }
    }

    /** The action bar's refresh: reload in place. */
    public final void refreshHistory() {
        reloadAll(true);
    }

    /** Everything was cleared: the page starts over, without search or select mode. */
    public final void resetAll() {
        selectedKeys.clear();
        selectMode = false;
        resetSearch();
        hideSearchBar();
        items.clear();
        if (localToggleBar != null) {
            localToggleBar.updateSelection();
        }
        rebuildList(false);
        reloadAll(true);
    }

    /** Loads the next page when the history or search has more and nothing is loading. */
    public final void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        int request = generation;
        if (searchActive) {
            new Thread(new HistoryTask(searchKeyword, nextPage, this, request, false)).start();
        } else if (!AppPrefs.isLocalHistoryEnabled() || historyType.length() != 0) {
            new Thread(new JsonFetchTask(nextPage, PAGE_SIZE, this, count -> request, false, true, "")).start();
        } else {
            loading = false;
        }
    }

    /** Shows currentItems() in the grid, marking the picked cards in select mode. */
    public final void rebuildList(boolean keepFocus) {
        List shown = currentItems();
        gridAdapter.replaceItems(shown);
        if (selectMode) {
            gridAdapter.setSelection(true, selectedKeys);
        }
        if (shown.isEmpty() && !loading) {
            showEmpty(getContext().getString(searchActive ? R.string.search_empty_generic : R.string.common_no_content));
        } else {
            emptyText.setVisibility(View.GONE);
        }
        if (keepFocus && !shown.isEmpty()) {
            gridView.realignSelection();
        }
    }

    private void showEmpty(String text) {
        emptyText.setText(text);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void finishPending() {
        Runnable pending = pendingRunnable;
        pendingRunnable = null;
        if (pending != null) {
            pending.run();
        }
    }

    /** Keeps the loaded history for the next start of the active account. */
    public final void cacheHistory(List list) {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(((VideoItem) item).toJson());
        }
        long accountId = AccountStore.getActiveAccountId();
        if (accountId > 0) {
            AppPrefs.putStringPref("cached_history_v2_" + accountId, array.toString());
        }
    }

    private void onItemClick(VideoItem item) {
        if (selectMode) {
            String key = keyOf(item);
            if (!selectedKeys.remove(key)) {
                selectedKeys.add(key);
            }
            gridAdapter.setSelection(true, selectedKeys);
            if (batchBar != null) {
                batchBar.updateCount(selectedKeys.size());
            }
            return;
        }
        Context context = getContext();
        Intent intent;
        if (item.isLive) {
            intent = new Intent(context, LivePlayerActivity.class);
            intent.putExtra("room_id", (int) (item.historyKid > 0 ? item.historyKid : item.aid));
            intent.putExtra("title", item.title);
            intent.putExtra("cover", item.pic);
            intent.putExtra("uname", item.ownerName);
        } else if (AppPrefs.isVideoDetailBeforePlay() || item.isPgc) {
            intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("bvid", item.bvid);
            intent.putExtra("title", item.title);
            intent.putExtra("pic", item.pic);
            intent.putExtra("view", item.view);
            intent.putExtra("danmaku", item.danmaku);
            intent.putExtra("duration", item.duration);
        } else {
            intent = new Intent(context, NativePlayerActivity.class);
            intent.putExtra("bvid", item.bvid);
            intent.putExtra("cid", item.cid);
        }
        context.startActivity(intent);
    }

    /** A long press starts select mode with the pressed card picked. */
    private void enterSelectMode(VideoItem item) {
        if (selectMode || !(getContext() instanceof NativeMainActivity)) {
            return;
        }
        selectMode = true;
        selectedKeys.clear();
        selectedKeys.add(keyOf(item));
        if (batchBar == null) {
            batchBar = new SelectionBar((NativeMainActivity) getContext(), new ActionRunner(this, 3), new ActionRunner(this, 4),
                    new ActionRunner(this, 5), new ActionRunner(this, 7));
            header.addView(batchBar, 0, new LinearLayout.LayoutParams(-1, (int) (34 * density)));
        }
        batchBar.setVisibility(View.VISIBLE);
        if (localToggleBar != null) {
            localToggleBar.setVisibility(View.GONE);
        }
        batchBar.updateCount(selectedKeys.size());
        holdGridFocus();
        gridAdapter.setSelection(true, selectedKeys);
    }

    /** The grid itself holds the focus while its cards are swapped: a focused card that goes drops it out of the page. */
    private void holdGridFocus() {
        gridView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        gridView.requestFocus();
        gridView.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /** Leaves select mode; the picks are dropped. */
    public final void exitSelectMode() {
        selectMode = false;
        selectedKeys.clear();
        holdGridFocus();
        gridAdapter.setSelection(false, selectedKeys);
        // What a batch delete dropped leaves the grid too (BackgroundTask4 0 ends here when all went).
        rebuildList(false);
        if (batchBar != null) {
            batchBar.setVisibility(View.GONE);
        }
        if (localToggleBar != null) {
            localToggleBar.setVisibility(View.VISIBLE);
        }
        // An emptied grid holds the focus with nothing to hand it to: it goes to the page's bar (or tab row), as UP from the grid does.
        if (gridAdapter.items.isEmpty() && gridView.hasFocus() && !header.requestFocus()) {
            backTarget.invoke();
        }
    }

    /** BACK (or ESCAPE) from a view of the page goes to handleBack (the main screen offers it to the focused page first). */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        if ((event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK || event.getKeyCode() == android.view.KeyEvent.KEYCODE_ESCAPE)
                && event.getAction() == android.view.KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            handleBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Back in the page: select mode, then an active search, are left first. */
    public final void handleBack() {
        if (selectMode) {
            exitSelectMode();
        } else if (searchActive) {
            resetSearch();
            hideSearchBar();
            rebuildList(false);
            backTarget.invoke();
        } else {
            backTarget.invoke();
        }
    }

    /** Asks for a keyword and searches the history for it. */
    public final void openSearchDialog() {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(searchKeyword);
        new AlertDialog.Builder(context)
                .setTitle(R.string.history_search_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String keyword = input.getText().toString().trim();
                    if (keyword.length() > 0) {
                        runSearch(keyword, true);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    private void runSearch(String keyword, boolean reset) {
        searchActive = true;
        searchKeyword = keyword;
        searchBar.setText(getContext().getString(R.string.history_search_title) + ": " + keyword);
        searchBar.setVisibility(View.VISIBLE);
        if (reset) {
            searchResults.clear();
            nextPage = 1;
            rebuildList(false);
        }
        loading = true;
        focusState.showIndicator();
        new Thread(new HistoryTask(keyword, nextPage, this, ++generation, reset)).start();
    }

    /** Ends the search: the grid shows the history again. */
    public final void resetSearch() {
        searchActive = false;
        searchKeyword = "";
        searchResults.clear();
    }

    public final void hideSearchBar() {
        searchBar.setVisibility(View.GONE);
    }

    /** Centre on the search line ends the search and puts the focus into the history. */
    public final void exitSearchToFocus() {
        resetSearch();
        hideSearchBar();
        rebuildList(false);
        if (!items.isEmpty()) {
            gridView.realignSelection();
        } else {
            reloadAll(true);
        }
    }

    /** Focus style of the page's text buttons (search line). */
    /**
     * The focus goes to the page's tool row: the select-mode bar, else the search line, else the
     * filter chips; a page with none of them puts it into the grid.
     */
    public final void focusToolbar() {
        if (selectMode && batchBar != null && batchBar.getVisibility() == View.VISIBLE) {
            batchBar.focusCancel();
        } else if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.requestFocus();
        } else if (localToggleBar == null || !localToggleBar.focusSelectedChip()) {
            gridView.realignSelection();
        }
    }

    public final void styleButton(TextView view, boolean hasFocus) {
        int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        view.setBackgroundColor(hasFocus ? accent : 0);
        view.setTextColor(hasFocus ? -1 : (AppPrefs.isLightTheme() ? -570425344 : -167772161));
    }

    /** Whether the load of accountId may still go on: the view is shown and nobody stopped it. */
    public static boolean isStillCurrent(HistoryView view, AtomicBoolean stopRequested) {
        return !stopRequested.get() && view.isAttachedToWindow();
    }

    /**
     * An answer of the server's history (JsonFetchTask): page data with a "list" of entries.
     * refresh replaces the shown history, append adds to it. callback gives the request id the
     * answer belongs to; answers of older loads are dropped.
     */
    public static void applyRemoteResponse(HistoryView view, ActionFunction callback, JSONObject data, boolean refresh, boolean append, String keyword) {
        Object request = callback.invoke(null);
        if (request instanceof Integer && ((Integer) request).intValue() != view.generation) {
            return;
        }
        view.loading = false;
        view.focusState.finishLoading(true);
        if (data == null) {
            if (view.items.isEmpty()) {
                view.showEmpty(view.getContext().getString(R.string.common_action_failed));
            } else {
                Toast.makeText(view.getContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            }
            view.finishPending();
            return;
        }
        JSONArray list = data.optJSONArray("list");
        ArrayList page = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry != null) {
                    VideoItem item = Preconditions.parseHistoryItem(entry);
                    if (view.matchesFilters(item)) {
                        page.add(item);
                    }
                }
            }
        }
        if (refresh && !append) {
            view.items.clear();
        }
        view.items.addAll(page);
        view.itemCount = view.items.size();
        view.hasMore = list != null && list.length() >= PAGE_SIZE;
        view.nextPage++;
        if (!view.searchActive) {
            view.rebuildList(false);
        }
        view.finishPending();
    }

    /** Whether item passes the type and time filters of the filter bar (video page only). */
    private boolean matchesFilters(VideoItem item) {
        if (historyType.length() != 0) {
            return true;
        }
        String business = AppPrefs.INSTANCE.historyBusinessFilter();
        if (!"all".equals(business)) {
            String itemBusiness = item.historyBusiness == null || item.historyBusiness.length() == 0 ? "archive" : item.historyBusiness;
            if (!business.equals(itemBusiness)) {
                return false;
            }
        }
        String range = AppPrefs.INSTANCE.historyRangeFilter();
        long viewAt = item.viewAt;
        long nowSec = System.currentTimeMillis() / 1000;
        long start = 0;
        long end = Long.MAX_VALUE;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        switch (range) {
            case "today":
                start = today.getTimeInMillis() / 1000;
                break;
            case "7d":
                start = nowSec - 7 * 86400L;
                break;
            case "30d":
                start = nowSec - 30 * 86400L;
                break;
            case "year":
                start = nowSec - 365 * 86400L;
                break;
            case "custom":
                start = AppPrefs.getLongPref("history_custom_start_sec");
                long customEnd = AppPrefs.getLongPref("history_custom_end_exclusive_sec");
                if (customEnd > start) {
                    end = customEnd;
                }
                break;
            default:
                break;
        }
        return viewAt <= 0 || (viewAt >= start && viewAt < end);
    }

    /**
     * A page of search results (HistoryTask through DeferredBatchTask): request is the load id,
     * page the page asked for, total the server's count of matches.
     */
    public static void applyPageResult(HistoryView view, int request, int page, boolean hasMore, int total, boolean reset, List list) {
        if (request != view.generation || !view.searchActive) {
            return;
        }
        view.loading = false;
        view.focusState.finishLoading(true);
        if (reset) {
            view.searchResults.clear();
        }
        view.searchResults.addAll(list);
        view.hasMore = hasMore;
        view.nextPage = page + 1;
        view.itemCount = total;
        view.rebuildList(false);
        view.finishPending();
    }

    /**
     * The local history of accountId was read (ActionRunnable8 kind 2): force replaces what is
     * shown even when it is the same.
     */
    public static void applySyncResult(HistoryView view, long accountId, List list, boolean force) {
        if (AccountStore.getActiveAccountId() != accountId) {
            return;
        }
        view.loading = false;
        view.focusState.finishLoading(true);
        ArrayList filtered = new ArrayList();
        for (Object item : list) {
            if (view.matchesFilters((VideoItem) item)) {
                filtered.add(item);
            }
        }
        if (force || filtered.isEmpty() || !filtered.equals(view.items)) {
            view.items.clear();
            view.items.addAll(filtered);
            view.itemCount = filtered.size();
            if (!view.searchActive) {
                view.rebuildList(false);
            }
        }
        view.hasMore = false;
        view.finishPending();
    }

    /**
     * One page of the first sync of the local history has arrived: it is shown at once, while the
     * progress dialog stays until the sync ends.
     */
    public static void applyFirstSyncPage(ArrayList records, long accountId, HistoryView view, ClearCallback dialog) {
        if (AccountStore.getActiveAccountId() != accountId || !view.isAttachedToWindow()) {
            return;
        }
        applySyncResult(view, accountId, records, false);
    }

    /**
     * The first sync has ended: the merged history (records, then the others not in it) is shown
     * and the progress dialog closes. move keeps the focus in the grid.
     */
    public static void applyFirstSyncResult(HistoryView view, long accountId, List records, List others, boolean move) {
        ClearCallback request = view.activeRequest;
        if (request != null) {
            request.setActive(false);
            view.activeRequest = null;
        }
        ArrayList merged = new ArrayList(records);
        HashSet keys = new HashSet();
        for (Object item : records) {
            keys.add(view.keyOf((VideoItem) item));
        }
        if (others != null) {
            for (Object item : others) {
                if (keys.add(view.keyOf((VideoItem) item))) {
                    merged.add(item);
                }
            }
        }
        applySyncResult(view, accountId, merged, true);
        if (move && !view.items.isEmpty()) {
            view.gridView.realignSelection();
        }
    }

    /** One entry was deleted (UiTask kind 9): on success it leaves the grid. */
    public static void applyRemoveResult(HistoryView view, boolean success, VideoItem item) {
        if (!success) {
            Toast.makeText(view.getContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String key = view.keyOf(item);
        for (Iterator it = view.items.iterator(); it.hasNext(); ) {
            if (key.equals(view.keyOf((VideoItem) it.next()))) {
                it.remove();
            }
        }
        for (Iterator it = view.searchResults.iterator(); it.hasNext(); ) {
            if (key.equals(view.keyOf((VideoItem) it.next()))) {
                it.remove();
            }
        }
        view.rebuildList(true);
    }

    /** The filter bar's "clear" asks first, then deletes the whole local history. */
    public static void onClearHistoryRequested(HistoryView view) {
        Context context = view.getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.history_disable_local_deleting)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> new DispatchTask2(view, context, 10).invoke())
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    /** The batch bar's delete: asks, then deletes the picked entries. */
    public static void confirmBatchDelete(HistoryView view) {
        Context context = view.getContext();
        if (!(context instanceof Activity) || view.selectedKeys.isEmpty()) {
            return;
        }
        ArrayList picked = new ArrayList();
        for (Object item : view.currentItems()) {
            if (view.selectedKeys.contains(view.keyOf((VideoItem) item))) {
                picked.add(item);
            }
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.history_batch_selected, picked.size()))
                .setPositiveButton(R.string.history_batch_delete, (dialog, which) -> new DispatchTask2(view, picked, 9).invoke())
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    /**
     * The local-history switch: on, the local history is kept from now and the page reloads from
     * it; off, the local history is deleted after asking.
     */
    public static void onLocalHistoryToggle(HistoryView view) {
        if (AppPrefs.isLocalHistoryEnabled()) {
            onClearHistoryRequested(view);
        } else {
            AppPrefs.putBoolPref("local_history_enabled", true);
            if (view.localToggleBar != null) {
                view.localToggleBar.updateSelection();
            }
            view.reloadAll(true);
        }
    }
}
