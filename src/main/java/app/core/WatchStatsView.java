/*
 * Builds a two-panel statistics screen: a left column with period tabs above a single-column group
 * list, a right scroll view with video cards three per row, and a progress spinner and empty-state
 * text laid over both. refresh checks login, account and the local-history setting, then starts a
 * PlaybackTask2 thread; applyCache stores the fetched items only if the same account is still
 * active and calls reloadStats, which starts a BackgroundTask on a copy of the cache with the
 * selected period and a new request id. selectIndex highlights a group row and fills the grid at
 * once on click, or via selectTask after a short delay. The loading, loaded and sessionKey fields
 * gate repeated refreshes, and detaching resets them.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;


public final class WatchStatsView extends FrameLayout {

    public static final int INIT_VALUE = 0;

    public final ItemSource callbacks;
    public final ItemSource owner;
    public final ClickAction2 bannerCallback;

    /**
     * Pixel multiplier relative to a 960 px wide screen; for example a 1920 px screen gives 2.0,
     * so a 12 * scale padding becomes 24 px.
     */
    public final float scale;

    // ── 左侧 tab 栏
    public final LinearLayout tabBar;
    public final FadingRecyclerView recycler;
    public final ListAdapter adapter;
    /**
     * One tab per period, in the order 7, 30, 90 days, each tagged with its period in seconds as a
     * Long.
     */
    public final ArrayList<TextView> tabViews = new ArrayList<>();

    // ── 右侧网格
    public final LinearLayout gridContainer;
    public final FixedScrollView scrollView;
    /**
     * Cards currently in the grid; populateItems and onDetachedFromWindow release their covers
     * before clearing it.
     */
    public final ArrayList<VideoCardView> itemViews = new ArrayList<>();

    // ── 进度 / 空状态
    public final ProgressBar progressBar;
    public final TextView emptyText;

    // ── 选项菜单
    public final CardOptionsHelper keyHandler;

    // ── 缓存
    public final ArrayList<VideoItem> cachedItems = new ArrayList<>();
    /**
     * Set by applyCache once items are stored; refresh forces a fresh fetch while this is false.
     */
    public boolean loaded;
    /**
     * Account id the last refresh ran for, 0 when none; refresh fetches fresh when it differs from
     * the active account.
     */
    public long sessionKey;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ── 状态
    public List items = EmptyList.INSTANCE;
    /**
     * Index into items of the highlighted group row.
     */
    public int selectedIndex;
    public int pendingIndex;
    /**
     * Subtracted from a group index to get its adapter position in setTabHighlight.
     */
    public int scrollOffset;
    /** The groups shown by the list: items from windowStart to windowEnd (20 more each time the list nears its end). */
    public int windowStart;
    public int windowEnd;
    public boolean loadingMore;
    /**
     * When true, selectIndex without a click does not schedule the delayed grid fill.
     */
    public boolean tabsFocused;
    public boolean hasFocusItem;
    /**
     * Comments of the group the grid currently shows.
     */
    public List currentList = EmptyList.INSTANCE;
    /**
     * Stays -1 until selectIndex accepts a first index.
     */
    public int currentTab = -1;
    /**
     * Incremented by each reloadStats and passed to its BackgroundTask.
     */
    public int requestId;
    /**
     * True while a refresh is in flight; refresh returns early while it is set.
     */
    public boolean loading;
    /**
     * Selected period in seconds, 604800 (7 days) at start; tabs compare their tag against it to
     * pick colors and focus.
     */
    public long defaultPeriod = 7 * 24 * 60 * 60L;

    /**
     * Posted by selectIndex with a 200 ms delay and removed on every new selection and on detach.
     */
    public final SelectTask selectTask = new SelectTask(this, 0);

    public WatchStatsView(Context context, ItemSource cb, ItemSource owner, ClickAction2 bannerCb) {
        super(context);
        callbacks = cb;
        this.owner = owner;
        this.bannerCallback = bannerCb;
        // Without a positive screen width, scale would be zero or negative and every size below
        // would collapse.
        if (AppContextHolder.screenWidthPx <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        scale = (float) AppContextHolder.screenWidthPx / 960.0f;
        adapter = new ListAdapter(this);

        // ===== 左侧：时间段 tab 行 + RecyclerView =====
        LinearLayout llAll = new LinearLayout(context);
        llAll.setOrientation(LinearLayout.HORIZONTAL);
        llAll.setBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());

        LinearLayout tab1 = new LinearLayout(context);
        tab1.setOrientation(LinearLayout.VERTICAL);
        tab1.setBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());
        tab1.setPadding((int) (12 * scale), (int) (8 * scale), (int) (4 * scale), 0);
        tabBar = tab1;

        int r3 = (int) (8 * scale);
        // Label and seconds pairs: 604800 for 7 days, 2592000 for 30 days and 3 * 2592000 =
        // 7776000 for 90 days.
        List<SaveResult> periods = ListUtils.asList(new SaveResult[]{new SaveResult(context.getString(R.string.history_stats_7days), 604800L), new SaveResult(context.getString(R.string.history_stats_30days), 2592000L), new SaveResult(context.getString(R.string.history_stats_90days), 2592000 * 3L)});
        LinearLayout ll1 = new LinearLayout(context);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setGravity(Gravity.CENTER_VERTICAL);
        ll1.setPadding(0, 0, 0, r3);
        for (SaveResult p : periods) {
            String lbl = (String) p.first;
            long seconds = ((Number) p.second).longValue();
            int pH = (int) (8 * scale);
            float radius = 4 * scale;
            int pV = (int) radius;
            TextView tab2 = new TextView(getContext());
            tab2.setText(lbl);
            tab2.setTag(seconds);
            ViewUtils.setTextSizeSp((float) (16.0f * AppPrefs.appFontScale()), tab2);
            // The selected period uses the theme color, darkened in the light theme. All other periods
            // use the fixed dim color.
            int txtColor = seconds == defaultPeriod
                    ? (AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor())
                    : AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
            tab2.setTextColor(txtColor);
            tab2.setPadding(pH, pV, pH, pV);
            tab2.setGravity(Gravity.CENTER);
            ViewUtils.applyDefaultStyle(tab2);
            TextView tv2 = tab2;
            GradientDrawable bg2 = new GradientDrawable();
            bg2.setCornerRadius(radius);
            bg2.setColor(Color.TRANSPARENT);
            tv2.setBackground(bg2);
            // Both listeners get the tab's period, so focus and click can act on it without
            // reading the tag.
            tab2.setOnFocusChangeListener(new TabFocusListener(tab2, seconds, this));
            tab2.setOnClickListener(new TabClickListener(seconds, this));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
            lp1.rightMargin = (int) (10 * scale);
            tab2.setLayoutParams(lp1);
            tabViews.add(tab2);
            ll1.addView(tab2);
        }
        Assertions.linkFocusRow(tabViews,
                new CallableTask(21, this),
                new WatchStatsAction(this, 2),
                new PreferenceUpdater(17),
                new WatchStatsAction(this, 3)
        );
        tab1.addView(ll1, new LinearLayout.LayoutParams(-1, -2));

        FadingRecyclerView rv = new FadingRecyclerView(context);
        rv.setBackgroundColor(Color.TRANSPARENT);
        // A span count of 1 makes the grid a plain single-column list.
        rv.setLayoutManager(new GridLayoutManager(rv.getContext(), 1));
        // With no item animator, row updates are applied without change animations.
        rv.setItemAnimator(null);
        rv.addItemDecoration(new SpacingDecoration(0, (int) (6 * scale), 1));
        rv.addOnScrollListener(new SearchScrollListener(this, rv, 1));
        recycler = rv;
        // Set here and again in onAttachedToWindow, because onDetachedFromWindow removes it.
        recycler.setAdapter(adapter);
        tab1.addView(recycler, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        // Zero widths with weights 0.28 and 0.72 split the row's width between the list and the
        // grid.
        llAll.addView(tab1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.28f));

        // ===== 右侧：视频网格 =====
        FrameLayout rightPanel = new FrameLayout(context);
        rightPanel.setBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());
        rightPanel.setPadding((int) (4 * scale), (int) (8 * scale), (int) (12 * scale), 0);

        gridContainer = new LinearLayout(context);
        gridContainer.setOrientation(LinearLayout.VERTICAL);

        scrollView = new FixedScrollView(context);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        scrollView.setVerticalScrollBarEnabled(false);
        // 容器本身不取焦点，焦点交给子 VideoCardView
        scrollView.setFocusable(false);
        // The scroll view can take focus only when none of its cards accepts it.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.addView(gridContainer, new FrameLayout.LayoutParams(-1, -2));
        rightPanel.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));

        llAll.addView(rightPanel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.72f));
        addView(llAll, new FrameLayout.LayoutParams(-1, -1));

        // ===== 进度 / 空状态 =====
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        // Added after the main layout so the spinner draws on top of it, centered at 48 * scale
        // square.
        addView(progressBar, new FrameLayout.LayoutParams((int) (48 * scale), (int) (48 * scale), Gravity.CENTER));

        emptyText = new TextView(context);
        emptyText.setText(context.getString(R.string.history_stats_empty));
        emptyText.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 24.0f), emptyText);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        // Fills the whole frame, so the message covers both panels when shown.
        addView(emptyText, new FrameLayout.LayoutParams(-1, -1));

        // dispatchKeyEvent sends every key here while its menu is showing.
        keyHandler = new CardOptionsHelper(this, null, null, 6);
    }

    /**
     * Stores a fetch result only if the view is attached, a non-empty, unexpired session exists
     * and the active account still equals opAccountId, the account the fetch was started for. When
     * apiFresh is true, loading stays set and the spinner shows only while the list is empty;
     * otherwise a banner reports the cached count. A rejected result clears loading only when it
     * belongs to the current sessionKey, so a stale fetch for another account cannot unblock the
     * current one.
     */
    public final void applyCache(long opAccountId, List items2, boolean apiFresh) {
        if (isAttachedToWindow()) {
            SharedPreferences prefs = AccountStore.getActivePrefs();
            String sess = prefs != null ? prefs.getString("sessdata", null) : null;
            if (!TextUtils.isEmpty(sess) && !AccountStore.isActiveSessionExpired() && AccountStore.getActiveAccountId() == opAccountId) {
                cachedItems.clear();
                cachedItems.addAll(items2);
                loaded = true;
                loading = apiFresh;
                progressBar.setVisibility(apiFresh && items2.isEmpty() ? View.VISIBLE : View.GONE);
                if (!apiFresh) {
                    String msg = getContext().getString(R.string.history_stats_cache_info, cachedItems.size());
                    // The notice id is built from the prefix and the current time, so each banner
                    // gets its own id.
                    StatusNotice info = new StatusNotice(StringUtils.withPrefix(System.currentTimeMillis(), "watch_stats:"), msg);
                    bannerCallback.invoke(info);
                }
                // Runs for both cached and fresh items, so the stats are recomputed from whatever
                // cachedItems now holds.
                reloadStats();
                return;
            }
        }
        if (sessionKey == opAccountId) {
            loading = false;
        }
    }

    public final void reloadStats() {
        int rid = ++requestId;
        // The thread reads this copy, so later clear or addAll calls on cachedItems do not change
        // the list it is working on.
        ArrayList<VideoItem> snapshot = new ArrayList<>(cachedItems);
        long period = defaultPeriod;
        new Thread(new BackgroundTask(period, snapshot, this, rid, 5)).start();
    }

    /**
     * Focuses the tab whose tag equals defaultPeriod; a tab without a Long tag counts as 604800,
     * and with no match the first tab is used. The constructor always creates three tabs, so index
     * 0 exists. Returns what requestFocus returns.
     */
    public final boolean focusSelectedTab() {
        int pos = -1;
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tv = tabViews.get(i);
            Object tag = tv.getTag();
            long ts = tag instanceof Long ? (Long) tag : 604800L;
            if (ts == defaultPeriod) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            pos = 0;
        }
        return tabViews.get(pos).requestFocus();
    }

    /**
     * Checks run in order: logged out or no account shows the empty text and stops; local history
     * off resets all state and shows a different message; a refresh already loading stops here.
     * Otherwise fetchFresh is true when forced, never loaded, or the account changed; for example,
     * data loaded for account 5 with account 7 now active gives true.
     */
    public final void refresh(boolean force) {
        long opId = AccountStore.getActiveAccountId();
        SharedPreferences prefs = AccountStore.getActivePrefs();
        String sess = prefs != null ? prefs.getString("sessdata", null) : null;
        boolean loggedOut = TextUtils.isEmpty(sess) || AccountStore.isActiveSessionExpired();
        if (loggedOut || opId <= 0) {
            emptyText.setText(getContext().getString(R.string.history_stats_empty));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        if (!AppPrefs.isLocalHistoryEnabled()) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            cachedItems.clear();
            items = EmptyList.INSTANCE;
            loaded = false;
            sessionKey = 0;
            adapter.items = EmptyList.INSTANCE;
            adapter.notifyDataSetChanged();
            // Keeps focus out of the now-empty list.
            recycler.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            itemViews.clear();
            gridContainer.removeAllViews();
            emptyText.setText(getContext().getString(R.string.history_stats_need_local));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        if (loading) {
            return;
        }
        boolean fetchFresh = force || !loaded || sessionKey != opId;
        loading = true;
        sessionKey = opId;
        // The spinner shows only when there are no cached items to display meanwhile.
        progressBar.setVisibility(cachedItems.isEmpty() ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(View.GONE);
        new Thread(new PlaybackTask2(this, opId, fetchFresh, 3)).start();
    }

    /**
     * While the options menu is showing, keys go only to keyHandler and never reach the child
     * views.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (!keyHandler.isShowing()) {
            return super.dispatchKeyEvent(event);
        }
        return keyHandler.handleKeyEvent(event);
    }

    /**
     * Out-of-range indexes are ignored, and so is reselecting the current index unless it is a
     * click. A click fills the grid at once; otherwise, if the tabs are not focused, selectTask is
     * posted 200 ms later. Every call first removes the pending post, so fast moves through rows
     * 2, 3 and 4 leave only the post made for row 4.
     */
    public final void selectIndex(int index, boolean click) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (selectedIndex == index && !click) {
            return;
        }
        int obj = selectedIndex;
        selectedIndex = index;
        // Only recolors when the index actually changes; a repeated click keeps the highlight as
        // it is.
        if (obj != index) {
            setTabHighlight(obj, false);
            setTabHighlight(index, true);
        }
        currentTab = index;
        mainHandler.removeCallbacks(selectTask);
        if (click) {
            populateItems((CommentGroup) items.get(index));
        } else if (!tabsFocused) {
            mainHandler.postDelayed(selectTask, 200L);
        }
    }

    /**
     * Rebuilds the grid from the group's comments, three cards per row, then scrolls to the top. A
     * short last row is padded with weight-1 spacers, so cards keep one width; for example 7
     * comments give rows starting at 0, 3 and 6, and the last row holds one card and two spacers.
     * Columns after the first get a 20 * scale start margin, and rows after the first get 10 *
     * scale top padding.
     */
    public final void populateItems(CommentGroup it) {
        currentList = it.comments;
        for (VideoCardView v : itemViews) {
            // Covers are released before the views are dropped from the grid.
            v.clearCover();
        }
        itemViews.clear();
        gridContainer.removeAllViews();
        int r20 = (int) (20 * scale);
        int r10 = (int) (10 * scale);
        // 每行 3 列
        for (int rs = 0; rs < it.comments.size(); rs += 3) {
            Context context = getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (rs > 0) {
                row.setPadding(0, r10, 0, 0);
            }
            for (int c = 0; c < 3; c++) {
                int idx = rs + c;
                if (idx >= it.comments.size()) {
                    Context ctx = getContext();
                    View spacer = new View(ctx);
                    LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(0, 0, 1.0f);
                    if (c > 0) {
                        sp.setMarginStart(r20);
                    }
                    row.addView(spacer, sp);
                } else {
                    VideoItem vi2 = (VideoItem) it.comments.get(idx);
                    VideoCardView card = new VideoCardView(getContext(), false);
                    ViewUtils.applyDefaultStyle(card);
                    card.bind(vi2, "");
                    card.setOnClickListener(new ClickHandler(this, vi2, 28));
                    card.setOnLongClickListener(new LongClickHandler(this, vi2, 6));
                    card.setOnFocusChangeListener(new FocusChangeHandler2(card, this, 20));
                    card.setOnKeyListener(new KeyDispatchListener(21, this));
                    itemViews.add(card);
                    LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    if (c > 0) {
                        cp.setMarginStart(r20);
                    }
                    row.addView(card, cp);
                }
            }
            gridContainer.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        scrollView.scrollTo(0, 0);
    }

    /**
     * Recolors every unfocused tab from defaultPeriod after the selection changes; focused tabs
     * keep their current color.
     */
    public final void updateTabColors() {
        for (TextView tv : tabViews) {
            Object tag = tv.getTag();
            long ts = tag instanceof Long ? (Long) tag : 604800L;
            if (!tv.hasFocus()) {
                int clr = ts == defaultPeriod
                        ? (AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor())
                        : AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
                tv.setTextColor(clr);
            }
        }
    }

    /**
     * Maps a group index to a list position by subtracting scrollOffset, for example index 25 with
     * offset 20 gives position 5. It returns without change if the position is outside the
     * adapter, no ChannelItem is laid out there, its background is not a GradientDrawable, or the
     * row has focus. z chooses the highlight colors, otherwise a transparent background and dim
     * text.
     */
    public final void setTabHighlight(int index, boolean z) {
        int pos = index - scrollOffset;
        if (pos < 0 || pos >= adapter.items.size()) {
            return;
        }
        ViewHolder vh = recycler.findViewHolderForLayoutPosition(pos);
        if (!(vh instanceof ChannelItem)) {
            return;
        }
        ChannelItem holder = (ChannelItem) vh;
        Drawable bg = holder.container.getBackground();
        if (!(bg instanceof GradientDrawable)) {
            return;
        }
        GradientDrawable gd = (GradientDrawable) bg;
        if (holder.container.hasFocus()) {
            return;
        }
        int bgColor = z ? (AppPrefs.isLightTheme() ? -1 : -14013910) : Color.TRANSPARENT;
        gd.setColor(bgColor);
        int txtColor = (z ? (AppPrefs.isLightTheme() ? -570425344 : -167772161) : (AppPrefs.isLightTheme() ? -1728053248 : -905969665));
        holder.primaryText.setTextColor(txtColor);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the adapter removed on detach, so the list shows rows again after reattaching.
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(adapter);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mainHandler.removeCallbacks(selectTask);
        // Clears everything posted through mainHandler, not only selectTask.
        mainHandler.removeCallbacksAndMessages(null);
        recycler.setAdapter(null);
        for (VideoCardView vc : itemViews) {
            vc.clearCover();
        }
        itemViews.clear();
        gridContainer.removeAllViews();
        cachedItems.clear();
        currentList = EmptyList.INSTANCE;
        // With loaded false and sessionKey 0, the next refresh after reattaching always fetches
        // fresh.
        loaded = false;
        sessionKey = 0;
        loading = false;
    }
}
