/*
 * Shows a tabbed grid of live-room cards: a horizontal row of category tabs across the top and a
 * four-column grid beneath it, filled by loads that run on a new thread. Categories come from
 * AppPrefs, and each category index keys its own cached items, scroll position, page number and
 * reload flag, so switching tabs can restore a cached page instead of loading it again. The
 * loading flag lets one load run at a time. Whenever the category list changes, for instance when
 * the panel becomes visible again, reloadCategories rebuilds the tabs, clears every cache and
 * bumps loadGeneration. Clicking a card opens its room in LivePlayerActivity.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.elvetix.bt.NativeMainActivity

class CategoryPanel(
    activity: NativeMainActivity,
    @JvmField val callbacks: MainActivityAction
) : FrameLayout(activity), ResultListener2, ResultCallback6 {

    init {
        // Initializers run in declaration order, so this check runs before scale is computed
        // below; with a zero width every scaled size would be zero.
        check(AppContextHolder.screenWidthPx > 0) { "ScreenAdapter not initialized — call init(context) first" }
    }

    // --- 状态 ---
    private val scale = AppContextHolder.screenWidthPx / 960f
    @JvmField internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Decides the highlight colour of the selected tab through MediaUtils.getOverlayColor in
     * updateTabColors.
     */
    @JvmField var activeRegion = ActiveRegion.SIDEBAR
    override fun getState(): OverlayLoader = focusHelper
    @JvmField val columns = 4

    /**
     * Built once here and replaced by reloadCategories; tab views are always rebuilt from it in
     * the same order, so tab i shows categories[i].
     */
    @JvmField var categories: List<CategoryItem> = loadCategories()
    /**
     * Index into both categories and tabViews; it is reset to 0 whenever the tabs are rebuilt.
     */
    @JvmField var selectedIndex = 0
    @JvmField val tabViews = ArrayList<RotatedTextView>()

    /** 多分页缓存：key=分类index */
    @JvmField val itemsByPage = LinkedHashMap<Int, MutableList<VideoItem>>()
    /**
     * Layout-manager state that selectPage saves for the tab being left and restores when that tab
     * is shown again from cache; entries stay when that tab's items are evicted.
     */
    @JvmField val scrollStates = LinkedHashMap<Int, Parcelable?>()
    /**
     * Page to load for each category when a load is not forced; a missing entry means page 1.
     */
    @JvmField val pageNumbers = LinkedHashMap<Int, Int>()
    /**
     * Set to true by reloadCurrentPage for the tab it reloads.
     */
    @JvmField val pendingReload = LinkedHashMap<Int, Boolean>()

    // --- 翻页 ---
    @JvmField val pagingHelper = RotatingFocusController(
        StateSupplier(this, 7),
        StateSupplier(this, 2),
        ItemBinder(4, this),
        MainActivityAction(activity, 4)
    )

    // --- 组件 ---
    @JvmField val grid: ScreenGridView
    @JvmField val adapter: SelectionAdapter
    @JvmField val spinner: ProgressBar
    @JvmField val tabRow: LinearLayout
    /**
     * While set, further loadPage calls return at once and reloadCurrentPage only answers its
     * waiting listener.
     */
    @JvmField var loading = false
    /** Increased when the tabs are rebuilt: the answer of a load started before is dropped. */
    @JvmField var loadGeneration = 0
    /**
     * Stores the listener and asks for a reload; if a load is already running, reloadCurrentPage
     * invokes the listener immediately and clears it.
     */
    override fun deliver(listener: ItemSource) { this.listener = listener; reloadCurrentPage() }

    @JvmField val focusHelper: OverlayLoader

    companion object {
        /**
         * In kids mode only the following tab is offered: its id is -1 when the id map lacks it,
         * and there are no tabs at all when no label exists for it. Otherwise the saved order is
         * filtered to enabled keys, and mapNotNull drops any key lacking an id or a label, so the
         * result can be shorter than the enabled set.
         */
        fun loadCategories(): List<CategoryItem> {
            val orderedLabels = AppPrefs.liveTabLabels()
            val orderedMap = AppPrefs.liveTabIdMap()
            if (AppPrefs.isKidsModeEnabled()) {
                val followingId = orderedMap["following"] as Int? ?: -1
                val label = orderedLabels["following"] as String? ?: return emptyList()
                return listOf(CategoryItem(followingId, "following", label))
            }
            val enabled = AppPrefs.enabledLiveTabs()
            return AppPrefs.liveTabOrder().filter { it in enabled }.mapNotNull { key ->
                val item = orderedMap[key]?.let { id ->
                    orderedLabels[key]?.let { label -> CategoryItem(id as Int, key as String, label as String) }
                }
                item
            }
        }
    }

    /**
     * Recolours the tabs only when the region actually changes, since the selected tab's colour
     * depends on it.
     */
    override fun onResult(newRegion: ActiveRegion) { if (activeRegion == newRegion) return; activeRegion = newRegion; updateTabColors() }

    /** The tabs switched on or moved in the settings since the page was last shown. */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Reacts only to this view's own visibility, not an ancestor's; reloadCategories returns
        // early when the list is unchanged, so showing the panel again rebuilds nothing unless the
        // list differs.
        super.onVisibilityChanged(changedView, visibility); if (changedView == this && visibility == View.VISIBLE) reloadCategories()
    }

    init {
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        // --- 视频网格 ---
        grid = ScreenGridView(activity).apply {
            setBackgroundColor(Color.TRANSPARENT)
            val px = (12 * scale).toInt()
            // This top padding holds only until the first layout, when the global layout listener
            // below replaces it with the tab bar's measured height.
            setPadding(px, (60 * scale).toInt(), px, (AppPrefs.gridBottomPadding() * scale).toInt())
            setColumns(columns); setHasFixedSize(true); ViewUtils.setupGrid(this, columns)
            addItemDecoration(SpacingDecoration((20 * scale).toInt(), (10 * scale).toInt(), columns))
            setOnLeftEdge(StateSupplier(this@CategoryPanel, 0))
            setOnTopEdge(StateSupplier(this@CategoryPanel, 4))
        }
        adapter = SelectionAdapter(
            ValueTransform { item -> openRoom(item as VideoItem); Unit },
            PagerCallback(this, 0),
            StateSupplier(this, 5),
            StateSupplier(this, 6),
            columns = columns
        )
        grid.setAdapter(adapter)
        addView(grid, FrameLayout.LayoutParams(-1, -1))

        spinner = ProgressBar(activity).apply { visibility = GONE }
        addView(spinner, FrameLayout.LayoutParams((48 * scale).toInt(), (48 * scale).toInt(), Gravity.CENTER))

        // --- 分类标签栏 ---
        val topBar = FrameLayout(activity).apply {
            setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFF1F2F4.toInt() else AppPrefs.mainBackgroundColor())
        }
        tabRow = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            val px = (12 * scale).toInt()
            setPadding(px, (8 * scale).toInt(), px, 0)
            gravity = Gravity.CENTER_VERTICAL
        }

        // Tab i is created for categories[i], so tabViews, the tab row and categories share
        // indices.
        categories.forEach { cat -> tabViews.add(createTab(cat.label)); tabRow.addView(tabViews.last()) }
        BindingHelper.bindFocusHandlers(
            tabViews,
            StateSupplier(this, 3),
            PagerCallback(this, 1),
            PagerCallback(this, 2),
            onSelect = PagerCallback(this, 3),
            focusController = pagingHelper
        )
        topBar.addView(HorizontalScrollView(activity).apply {
            isHorizontalScrollBarEnabled = false; addView(tabRow)
        }, FrameLayout.LayoutParams(-1, -2))
        addView(topBar, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))

        // 测量顶部栏高度，设置网格paddingTop
        topBar.viewTreeObserver.addOnGlobalLayoutListener {
            // Runs after every global layout, keeping the grid's first row just below the tab bar
            // even when the bar's height changes, for example with the font scale used by the
            // tabs.
            grid.setPadding(grid.paddingLeft, topBar.height, grid.paddingRight, grid.paddingBottom)
        }

        focusHelper = OverlayLoader(this, grid, StateSupplier(this, 1))
        updateTabColors()
    }

    private fun checkLiveUpdate() {
        // The auto-refresh key is "live:" plus the category key, e.g. "live:following"; when
        // AppPrefs reports it is due, the current tab reloads from page 1.
        categories.getOrNull(selectedIndex)?.key?.let { name ->
            val key = "live:$name"
            if (AppPrefs.shouldAutoRefresh(key)) {
                reloadCurrentPage()
            }
        }
    }

    private fun createTab(label: String): RotatedTextView {
        val px = (10 * scale).toInt(); val py = (3 * scale).toInt()
        return RotatedTextView(context).apply {
            text = label; ViewUtils.setTextSizeSp((20.0 * AppPrefs.appFontScale()).toFloat(), this)
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else -0x52000001)
            setPadding(px, py, px, py); gravity = Gravity.CENTER; ViewUtils.makeFocusable(this); tag = "category_tab"
            background = GradientDrawable().also { DrawableUtils.setRounded(scale, 8f, it, 0) }
            onFocusChangeListener = FocusChangeHandler2(this@CategoryPanel, this, 7)
            setOnClickListener {
                // Clicking the tab already selected forces a fresh load of page 1; clicking any
                // other tab switches to that tab's index.
                if (isSelected) { loadPage(selectedIndex, true) } else selectPage(tabViews.indexOf(this))
            }
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { rightMargin = (14 * scale).toInt() }
        }
    }

    /**
     * Clamps the index to the tab range; with no tabs, -1 is raised to 0 and getOrNull(0) returns
     * null, so nothing is focused.
     */
    fun focusSelectedTab() { tabViews.getOrNull(selectedIndex.coerceAtMost(tabViews.size - 1).coerceAtLeast(0))?.requestFocus() }
    override fun onDetachedFromWindow() {
        // Drops every pending main-thread callback and all per-tab caches, and detaches the
        // adapter from the grid.
        super.onDetachedFromWindow(); mainHandler.removeCallbacksAndMessages(null)
        grid.setAdapter(null); itemsByPage.clear(); scrollStates.clear(); pageNumbers.clear(); pendingReload.clear()
    }

    // ── 数据加载 ──

    fun loadPage(catIndex: Int, force: Boolean) {
        // Only one load runs at a time (reloadCategories drops the running one). Requests during a
        // load, or for an index outside categories, are ignored.
        if (categories.getOrNull(catIndex) == null || loading) return
        loading = true
        if (!focusHelper.visible) spinner.visibility = VISIBLE
        // A forced load always starts at page 1; otherwise the stored page is used, e.g.
        // pageNumbers[2] = 3 loads page 3 for category 2.
        val page = if (force) 1 else pageNumbers[catIndex] ?: 1
        // The load runs on a new thread and is given the category index, page and force flag.
        Thread(RoomListLoader(this, catIndex, page, force)).start()
    }

    @JvmField var listener: ItemSource? = null

    // ── 公开方法 ──

    /** 分类配置变化时重建标签栏并重新加载 */
    fun reloadCategories() {
        val newCategories = loadCategories()
        // The lists are compared with ==, so equal elements in the same order count as unchanged.
        if (newCategories == categories) {  // 分类配置未变，不重建
            return
        }
        categories = newCategories
        tabViews.clear(); tabRow.removeAllViews()
        categories.forEach { cat ->
            tabViews.add(createTab(cat.label))
            tabRow.addView(tabViews.last())
        }
        // Focus handlers are bound again because the old tab views were thrown away.
        BindingHelper.bindFocusHandlers(tabViews, StateSupplier(this, 8), PagerCallback(this, 4), PagerCallback(this, 5), onSelect = PagerCallback(this, 6), focusController = pagingHelper)
        // All caches are keyed by category index, which no longer matches the rebuilt tabs; so is
        // a running load, whose answer is dropped while the first tab loads at once.
        selectedIndex = 0; loading = false; loadGeneration++; itemsByPage.clear(); scrollStates.clear(); pageNumbers.clear(); pendingReload.clear()
        // The grid is emptied at once, so cards from the old tabs do not stay under the new ones.
        adapter.replaceItems(emptyList<Any>()); updateTabColors()
        // With no categories the panel stays empty and nothing loads.
        if (categories.isNotEmpty()) loadPage(0, true)
    }

    fun reloadCurrentPage() {
        if (categories.isEmpty()) return
        // While a load runs, the waiting listener is answered and cleared instead of starting a
        // second load.
        if (loading) { listener?.invoke(); listener = null; return }
        // The tab's cached items and page number are removed so the forced load below replaces
        // them.
        itemsByPage.remove(selectedIndex); pageNumbers.remove(selectedIndex)
        pendingReload[selectedIndex] = true
        focusHelper.showIndicator()
        loadPage(selectedIndex, true)
    }

    // ── 分页切换 ──

    fun selectPage(newIndex: Int) {
        if (newIndex == selectedIndex) return

        focusHelper.finishLoading(false)

        val oldIndex = selectedIndex
        // Direction for the switch animation: +1 toward a higher index, otherwise -1.
        val direction = if (newIndex > oldIndex) 1 else -1
        // Saved before selectedIndex changes, so it is stored under the tab being left.
        scrollStates[oldIndex] = grid.layoutManager?.onSaveInstanceState()

        // 清理旧分页数据
        val maxPages = if (AppPrefs.isTabSwitchAlternate()) 1 else Int.MAX_VALUE
        if (maxPages != Int.MAX_VALUE && itemsByPage.size > maxPages) {
            val candidates = itemsByPage.keys.filter { it != newIndex && it != selectedIndex }
            val evictSize = (candidates.size - (maxPages - 2).coerceAtLeast(0)).let { if (maxPages <= 1) candidates.size else it }
            if (evictSize > 0) candidates.take(evictSize).forEach { itemsByPage.remove(it) }
        }

        selectedIndex = newIndex; updateTabColors()
        MediaUtils.animateViewSwitch(grid, direction)

        // A tab with a non-empty cache is shown from memory, with its scroll position when one was
        // saved; an empty or missing cache triggers a forced load instead.
        val cachedItems = itemsByPage[newIndex]
        if (!cachedItems.isNullOrEmpty()) {
            adapter.replaceItems(cachedItems)
            val savedState = scrollStates[newIndex]
            if (savedState != null) grid.layoutManager?.onRestoreInstanceState(savedState) else grid.scrollToPosition(0)
        } else {
            adapter.replaceItems(emptyList<Any>())
            loadPage(newIndex, true)
        }
        // Even a tab shown from cache is reloaded when its auto-refresh is due.
        checkLiveUpdate()
    }

    /** A live room card was clicked: its room (the card's bvid holds the room id) opens in the live player. */
    private fun openRoom(item: VideoItem) {
        // Non-numeric ids and ids of zero or less return without starting anything.
        val roomId = item.bvid.toLongOrNull() ?: return
        if (roomId <= 0) return
        val intent = android.content.Intent(context, com.elvetix.bt.LivePlayerActivity::class.java)
        intent.putExtra("room_id", roomId.toInt())
        intent.putExtra("title", item.title)
        intent.putExtra("cover", item.pic)
        intent.putExtra("uname", item.ownerName)
        context.startActivity(intent)
    }

    fun updateTabColors() {
        // Focused tabs are skipped, leaving their look to focus handling; the selected tab gets
        // the region's overlay colour and every other tab a transparent background.
        tabViews.forEachIndexed { i, tab ->
            if (!tab.hasFocus()) {
                (tab.background as GradientDrawable).setColor(
                    if (i == selectedIndex) MediaUtils.getOverlayColor(activeRegion) else 0
                )
                tab.setTextColor(if (i == selectedIndex) (if (AppPrefs.isLightTheme()) -0x22000000 else -0xA000001) else (if (AppPrefs.isLightTheme()) 0x73000000 else -0x52000001))
            }
        }
    }

}
