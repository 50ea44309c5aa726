/*
 * Shows a history screen: a scrollable row of tab labels overlays the top of stacked content
 * views. Page ids follow the third field of tabDefinitions. Ids 0 and 3 are HistoryView pages
 * built up front. Id 1 is a WatchStatsView and id 2 a UsageView, both created on first display and
 * dropped on detach. rebuildTabs fills tabIds and tabViews side by side from preferences, and each
 * index must match across the two lists. selectTab and refreshVisibleContent switch which view is
 * visible, and activateSelected reloads the current one or hands it a pending ItemSource.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R

class HistorySidebarView(
    context: NativeMainActivity,
    val viewStyle: MainActivityAction,
    val searchPrefs: ClickAction2,
    val historyNavigator: AccountCheck
) : FrameLayout(context), ResultListener2, ResultCallback6 {

    /**
     * Feeds the fill color of the selected tab through MediaUtils.getOverlayColor, and onResult
     * updates it.
     */
    var activeRegion = ActiveRegion.SIDEBAR

    /**
     * These constants are page ids, not row positions: 1 is the "stats" definition, 2 "usage" and
     * 3 "live". Id 0 ("watch") has no constant and goes through pageForRegion.
     */
    val WATCH_TAB = 1
    val USAGE_TAB = 2
    val LIVE_TAB = 3

    /**
     * Each entry is a key, a label resource and a page id. The display order comes from
     * buildTabList looking entries up by key, not from their order here.
     */
    @JvmField val tabDefinitions = listOf(kotlin.Triple("watch", R.string.history_category_watch, 0), kotlin.Triple("live", R.string.history_category_live, 3), kotlin.Triple("stats", R.string.history_category_stats, 1), kotlin.Triple("usage", R.string.history_category_usage, 2))

    // Scale factor relative to a 960-wide design.
    val density: Float = AppContextHolder.screenWidthPx.let { width ->
        if (width <= 0) throw IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first")
        // For example, a 1920 px wide screen gives 2.0, so 12 * density is 24 px.
        width / 960.0f
    }

    /**
     * Holds a page id, not an index into tabViews. Use tabIds.indexOf to find the view.
     */
    @JvmField var selectedTab = 0
    /**
     * Set by deliver, then run or forwarded and cleared to null by activateSelected.
     */
    var pendingCallback: ItemSource? = null
    /**
     * The first rebuild always selects the first tab. Later rebuilds keep the selection while its
     * id is still listed.
     */
    var tabsInitialized = false

    val watchPage: HistoryView
    val livePage: HistoryView
    var usagePanel: UsageView? = null
    /**
     * Makes the usage panel's resetRange run only the first time it is shown after creation, and
     * onDetachedFromWindow resets it.
     */
    var usagePanelShown = false
    var modernPanel: WatchStatsView? = null

    @JvmField val tabRow: LinearLayout
    @JvmField val searchButton: ImageView

    val mainHandler = Handler(Looper.getMainLooper())

    val focusController = RotatingFocusController(SwitchValueSupplier(this, 0), SwitchValueSupplier(this, 2), ItemBinder(3, this), MainActivityAction(context, 2))
    @JvmField val tabViews = ArrayList<TextView>()
    @JvmField val tabIds = ArrayList<Int>()

    /**
     * The pages are added before the tab bar, so the bar draws on top of them in the FrameLayout.
     */
    init {
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        watchPage = HistoryView(context, "", viewStyle, SwitchValueSupplier(this, 3), searchPrefs)
        watchPage.visibility = View.GONE
        addView(watchPage, LayoutParams(-1, -1))

        livePage = HistoryView(context, "live", viewStyle, SwitchValueSupplier(this, 4), LabelFormatter(17))
        livePage.visibility = View.GONE
        addView(livePage, LayoutParams(-1, -1))

        val tabBar = FrameLayout(context).apply {
            setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFF1F2F4.toInt() else AppPrefs.mainBackgroundColor())
        }
        tabRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            val hPad = (12 * density).toInt(); setPadding(hPad, (8 * density).toInt(), hPad, 0); gravity = Gravity.CENTER_VERTICAL
        }
        searchButton = ImageView(context).apply {
            setImageResource(R.drawable.ic_sidebar_search)
            contentDescription = context.getString(R.string.history_search_title)
            scaleType = ImageView.ScaleType.CENTER
            val pad = (5 * density).toInt(); setPadding(pad, pad, pad, pad)
            isClickable = true; ViewUtils.makeFocusable(this)
            setOnClickListener(ClickAction3(7, this@HistorySidebarView)); onFocusChangeListener = FocusChangeHandler2(this@HistorySidebarView, this, 5)
            styleSearchButton(this, false)
            // The negative left margin pulls the search button toward the tab before it.
            layoutParams = LinearLayout.LayoutParams((34 * density).toInt(), (30 * density).toInt()).apply { rightMargin = (14 * density).toInt(); leftMargin = (-8 * density).toInt() }
        }

        // rebuildTabs must run first, because bindLongClickListeners binds to the tabViews it
        // creates.
        rebuildTabs()
        bindLongClickListeners()

        tabBar.addView(HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false; addView(tabRow) }, LayoutParams(-1, -2))
        addView(tabBar, LayoutParams(-1, -2, Gravity.TOP))
        // The measured height is applied at once so the first frame does not draw content under
        // the bar. The listener below corrects it after real layout.
        val tabBarHeight = BiliUtil.measureHeight(tabBar)
        watchPage.setContentTopPadding(tabBarHeight)
        livePage.setContentTopPadding(tabBarHeight)
        tabBar.viewTreeObserver.addOnGlobalLayoutListener {
            // The tab bar can grow (font scale, a wrapped row): the pages keep their content below it.
            val height = tabBar.height
            // Both pages always get the same padding, so checking watchPage alone stands for both.
            if (height > 0 && watchPage.paddingTop != height) {
                watchPage.setContentTopPadding(height)
                livePage.setContentTopPadding(height)
            }
        }

        // Init only styles the tabs. No page is made visible until selectTab or
        // refreshVisibleContent runs.
        refreshTabStyles()
    }

    private val gridColumns: Int get() = AppPrefs.videoGridColumns()

    /**
     * The overlay appears only when asked for and the usage tab is selected. Passing true on any
     * other tab still hides it.
     */
    fun setUsageDetailOffOverlayVisible(visible: Boolean) = historyNavigator.setOverlayVisible(visible && selectedTab == USAGE_TAB)

    /**
     * Same visibility switching as selectTab, but it keeps the current selection and skips the
     * auto-refresh check.
     */
    fun refreshVisibleContent() {
        when (selectedTab) {
            WATCH_TAB -> {
                setUsageDetailOffOverlayVisible(false)
                watchPage.visibility = View.GONE; livePage.visibility = View.GONE; usagePanel?.visibility = View.GONE
                ensureModernPanel(); modernPanel?.visibility = View.VISIBLE; modernPanel?.refresh(false)
            }
            USAGE_TAB -> {
                watchPage.visibility = View.GONE; livePage.visibility = View.GONE; modernPanel?.visibility = View.GONE
                ensureUsagePanel(); usagePanel?.visibility = View.VISIBLE; setUsageDetailOffOverlayVisible(!AppPrefs.isDetailedUsageMetrics())
                if (!usagePanelShown) { usagePanelShown = true; usagePanel?.resetRange() }
            }
            else -> {
                setUsageDetailOffOverlayVisible(false); modernPanel?.visibility = View.GONE; usagePanel?.visibility = View.GONE
                // When the id has no page, let is skipped and both HistoryViews keep their current
                // visibility.
                pageForRegion(selectedTab)?.let { watchPage.visibility = if (it === watchPage) View.VISIBLE else View.GONE; livePage.visibility = if (it === livePage) View.VISIBLE else View.GONE; it.attach() }
            }
        }
    }

    /**
     * activateSelected(false) runs the callback at once, or passes it to the current HistoryView.
     */
    override fun deliver(u: ItemSource) { pendingCallback = u; activateSelected(false) }
    /**
     * Returns early when the region is unchanged, which skips a needless restyle.
     */
    override fun onResult(t: ActiveRegion) { if (activeRegion == t) return; activeRegion = t; refreshTabStyles() }

    /** The tabs switched on or moved in the settings since the page was last shown. */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Reacts only when this view itself becomes visible, not when an ancestor does.
        super.onVisibilityChanged(changedView, visibility); if (changedView == this && visibility == View.VISIBLE) refreshTabsIfChanged()
    }

    /**
     * Returns null for ids 1 and 2, which have no HistoryView.
     */
    override fun getState(): OverlayLoader? = pageForRegion(selectedTab)?.focusState

    fun styleSearchButton(view: ImageView, focused: Boolean) {
        view.setColorFilter(if (focused) 0xF5FFFFFF.toInt() else if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
        view.background = GradientDrawable().apply {
            // A radius far beyond any button height makes the background a capsule.
            cornerRadius = 999f * density
            if (focused) {
                val focusThemeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                // The alpha is 0.88 * 255, truncated to 224, in the light theme.
                DrawableUtils.applyGlowBorder(focusThemeColor, ((if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()) * 255).toInt(), Color.red(focusThemeColor), Color.green(focusThemeColor), this)
            } else setColor(Color.TRANSPARENT)
        }
    }

    fun buildTabList(): List<kotlin.Triple<String, Int, Int>> {
        // When the preference is absent, every id in AppPrefs.columnTabIds counts as enabled.
        val enabled = AppPrefs.getFilteredSet("enabled_history_tabs", AppPrefs.columnTabIds.toSet())
        val allTabs = tabDefinitions.associateBy { it.first }
        // Kids mode ignores both the enabled set and the saved order.
        if (AppPrefs.isKidsModeEnabled()) return listOf("watch", "live").mapNotNull { allTabs[it] }
        val order = AppPrefs.orderedList("history_tab_order", AppPrefs.columnTabIds)
        // Keys that are disabled or not in tabDefinitions are dropped, and the saved order is
        // kept.
        return order.filter { it in enabled }.mapNotNull { allTabs[it] }
    }

    fun refreshTabsIfChanged() {
        // The comparison is by page id in row order, so reordering alone also triggers a rebuild.
        // The calls that follow run in the same order as in init.
        if (buildTabList().map { it.third } == tabIds) return
        rebuildTabs(); bindLongClickListeners(); refreshTabStyles(); refreshVisibleContent()
    }

    fun rebuildTabs() {
        // All three are cleared together so tabIds and tabViews stay index-aligned.
        tabIds.clear(); tabViews.clear(); tabRow.removeAllViews()
        buildTabList().forEach { (_, labelRes, pageId) ->
            tabIds += pageId
            tabViews += RotatedTextView(context).apply {
                // Text size is 20 sp times the app font scale, for example 24 sp at 1.2.
                text = context.getString(labelRes); ViewUtils.setTextSizeSp((20f * AppPrefs.appFontScale()).toFloat(), this)
                setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
                val hPad = (10 * density).toInt(); setPadding(hPad, (3 * density).toInt(), hPad, (3 * density).toInt()); gravity = Gravity.CENTER; ViewUtils.makeFocusable(this)
                tag = "category_tab"
                background = GradientDrawable().apply { DrawableUtils.applyRoundedShape(density, 8f, this, Color.TRANSPARENT) }
                onFocusChangeListener = FocusStyleListener(this, this@HistorySidebarView, pageId, 4); setOnClickListener(ItemClickListener4(this@HistorySidebarView, this, pageId, 2))
                layoutParams = LinearLayout.LayoutParams(-2, -2).apply { rightMargin = (14 * density).toInt() }
            }
        }
        // The row is refilled so the search button sits right after the id 0 tab. If that tab is
        // absent, the button is not in the row.
        tabRow.removeAllViews()
        tabViews.forEachIndexed { index, v ->
            tabRow.addView(v); if (tabIds.getOrNull(index) == 0) tabRow.addView(searchButton)
        }
        // For example, if the tabs become [3, 2] while 0 was selected, selectedTab becomes 3. An
        // empty list gives 0.
        if (!tabsInitialized) { selectedTab = tabIds.firstOrNull() ?: 0; tabsInitialized = true } else if (selectedTab !in tabIds) selectedTab = tabIds.firstOrNull() ?: 0
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setUsageDetailOffOverlayVisible(false)
        // Passing null removes every pending callback and message on mainHandler.
        watchPage.release(); livePage.release(); mainHandler.removeCallbacksAndMessages(null)
        // Dropping the lazy panels means the next selection recreates them and runs resetRange
        // again.
        modernPanel?.let { removeView(it) }; modernPanel = null
        usagePanel?.let { removeView(it) }; usagePanel = null
        usagePanelShown = false
    }

    fun ensureModernPanel() {
        if (modernPanel != null) return
        modernPanel = WatchStatsView(context, viewStyle, SwitchValueSupplier(this, 5), searchPrefs).also {
            // Index 0 puts the panel beneath the pages and the tab bar. Its top margin is a fixed
            // 56 * density, not the measured bar height.
            addView(it, 0, LayoutParams(-1, -1).apply { topMargin = (56 * density).toInt() })
            (context as? NativeMainActivity)?.transparentizeIfWallpaper(it)
        }
    }

    fun ensureUsagePanel() {
        if (usagePanel != null) return
        usagePanel = UsageView(context, viewStyle, SwitchValueSupplier(this, 1), ActionDispatcher4(10, this)).also {
            addView(it, 0, LayoutParams(-1, -1).apply { topMargin = (56 * density).toInt() })
            (context as? NativeMainActivity)?.transparentizeIfWallpaper(it)
        }
    }

    /**
     * Falls back to the first tab when the selection is not listed, and returns false when there
     * are no tabs.
     */
    fun focusSelectedTab(): Boolean = (tabViews.getOrNull(tabIds.indexOf(selectedTab).takeIf { it >= 0 }
        ?: 0)?.requestFocus() ?: false)

    fun pageForRegion(id: Int): HistoryView? = when (id) { 0 -> watchPage; LIVE_TAB -> livePage; else -> null }

    // Tabs in row order, with the search button right after the tab with id 0.
    fun collectFocusableViews(): ArrayList<View> {
        // Follows the same order as tabRow, so key navigation matches the visual order.
        val views = ArrayList<View>()
        tabViews.forEachIndexed { index, v ->
            views += v; if (tabIds.getOrNull(index) == 0) views += searchButton
        }
        return views
    }

    fun bindLongClickListeners() {
        // Keyed by tab view and shared with every KeyNavListener. The search button has no entry.
        val longPressStates = LinkedHashMap<View, LongPressDetector>()
        tabViews.forEach { view ->
            val state = LongPressDetector(view)
            longPressStates[view] = state
            view.isLongClickable = true
            // A long press on the selected tab starts the reorder cue; the key-held detector does
            // not fire for the same press.
            view.setOnLongClickListener {
                state.cancelPending()
                // Only the selected tab starts the shake. The press counts as consumed only while
                // focusController is running.
                if (tabIds.getOrNull(tabViews.indexOf(view)) == selectedTab) focusController.startShake()
                focusController.running
            }
        }
        collectFocusableViews().forEach { it.setOnKeyListener(KeyNavListener(this, longPressStates, 4)) }
    }

    /**
     * visible matters only for the watch page: when true, an active search is cleared and its bar
     * hidden before the reload.
     */
    fun activateSelected(visible: Boolean) {
        when (selectedTab) {
            WATCH_TAB -> { setUsageDetailOffOverlayVisible(false); modernPanel?.refresh(true); pendingCallback?.invoke(); pendingCallback = null }
            USAGE_TAB -> { setUsageDetailOffOverlayVisible(!AppPrefs.isDetailedUsageMetrics()); usagePanel?.resetRange(); pendingCallback?.invoke(); pendingCallback = null }
            else -> pageForRegion(selectedTab)?.let { when { pendingCallback != null -> { it.deliver(pendingCallback!!); pendingCallback = null }; visible && it === watchPage -> { if (it.searchActive) { it.resetSearch(); it.hideSearchBar() }; it.reloadAll(true) }; else -> it.reloadAll(true) } }
        }
    }

    /**
     * Selecting the current tab again is ignored, so it neither reloads nor restyles.
     */
    fun selectTab(r: Int) {
        if (r == selectedTab) return
        selectedTab = r; refreshTabStyles()
        when (r) {
            WATCH_TAB -> {
                setUsageDetailOffOverlayVisible(false)
                watchPage.visibility = View.GONE; livePage.visibility = View.GONE; usagePanel?.visibility = View.GONE
                ensureModernPanel(); modernPanel?.visibility = View.VISIBLE; modernPanel?.refresh(false)
            }
            USAGE_TAB -> {
                watchPage.visibility = View.GONE; livePage.visibility = View.GONE; modernPanel?.visibility = View.GONE
                ensureUsagePanel(); usagePanel?.visibility = View.VISIBLE; setUsageDetailOffOverlayVisible(!AppPrefs.isDetailedUsageMetrics())
                if (!usagePanelShown) { usagePanelShown = true; usagePanel?.resetRange() }
            }
            else -> {
                setUsageDetailOffOverlayVisible(false); modernPanel?.visibility = View.GONE; usagePanel?.visibility = View.GONE
                // Unlike refreshVisibleContent, an id with no page hides both HistoryViews here,
                // because let runs with null.
                pageForRegion(r).let { watchPage.visibility = if (it === watchPage) View.VISIBLE else View.GONE; livePage.visibility = if (it === livePage) View.VISIBLE else View.GONE; it?.attach() }
            }
        }
        // The auto-refresh key is per page id, for example "history:3" for the live page.
        if (AppPrefs.shouldAutoRefresh("history:$selectedTab")) activateSelected(visible = true)
    }

    fun refreshTabStyles() {
        // Focused tabs are skipped so their focus styling is not overwritten. getOrNull skips any
        // view without a matching id.
        tabViews.forEachIndexed { index, view -> val pageId = tabIds.getOrNull(index) ?: return@forEachIndexed; if (!view.hasFocus()) { (view.background as GradientDrawable).setColor(if (pageId == selectedTab) MediaUtils.getOverlayColor(activeRegion) else Color.TRANSPARENT); view.setTextColor(if (pageId == selectedTab) (if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()) else (if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())) } }
        styleSearchButton(searchButton, searchButton.hasFocus())
    }
}
