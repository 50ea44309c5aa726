/*
 * Shows the home screen: a row of category tabs above a video grid, where each tab loads its own
 * feed on background threads and keeps its list in memory per tab index. The tab list comes from
 * buildTabs. selectTab switches tabs and restores, in order of preference, the in-memory list, a
 * list stored as JSON in preferences, or a fresh load. reloadTab and loadMore start worker threads
 * that call fetchPage, which picks a source per TabKind and passes the JSON to parseVideoItems to
 * drop duplicates. Every new load increments loadGeneration, and appendItems discards results
 * carrying an older generation, so late replies from an abandoned load never reach the grid. The
 * weekly, ranking and music-chart tabs get a subtitle that opens a popup picker, and their choices
 * are saved to and restored from preferences. The recommend tab keeps up to two earlier batches on
 * a back stack that the rollback button exposes.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity serves as the view's context and as the target of one focus callback. The two
 * implemented interfaces supply deliver, onResult and getState further down.
 */
class HomeTabView(
    activity: NativeMainActivity,
    @JvmField val callbacks: MainActivityAction,
    val clickAction: ClickAction2
) : FrameLayout(activity), ResultListener2, ResultCallback6 {

    /**
     * Pixel factor relative to a 960-pixel-wide screen. For example, a width of 1920 gives 2.0, so
     * a 12-unit padding becomes 24 px. Every size in this view is multiplied by it.
     */
    val scale: Float

    /**
     * Kotlin runs property initializers and init blocks from top to bottom, so this block must
     * stay above every field and init block that reads scale. A width of zero or less means the
     * screen size was never recorded, and construction fails.
     */
    init {
        val width = AppContextHolder.screenWidthPx
        if (width <= 0) {
            throw IllegalStateException("ScreenAdapter not initialized — call init(context) first")
        }
        scale = width / 960.0f
    }

    /**
     * Zero means no weekly series is chosen yet. fetchPage then resolves the newest series from
     * the series list, and reloadCurrentTab resets it to zero to force that lookup again.
     */
    @JvmField var weeklySeriesNumber: Int = 0
    /**
     * Series list from the last successful lookup. While it is null, showWeeklyMenu starts a
     * background fetch instead of opening the picker.
     */
    var weeklySeriesList: JSONArray? = null
    /**
     * Zero is the all-regions entry of rankingRegions. restoreTabState falls back to it when the
     * saved value matches no region.
     */
    @JvmField var rankingRid: Int = 0
    /**
     * Zero means no chart period has been resolved. fetchPage then picks the newest period through
     * applyLatestMusicPeriod, and returns null if none is found.
     */
    @JvmField var musicListId: Int = 0
    @JvmField var pendingPage: Int? = null
    /**
     * Index into tabs. It is also the key into every per-tab map below, so those maps are cleared
     * whenever the tab list is rebuilt.
     */
    @JvmField var currentIndex: Int = 0
    /**
     * Ensures fetchPage posts the login hint at most once during this view's life.
     */
    var loginHintShown: Boolean = false
    /**
     * Set by loadMore and reloadTab before their threads start. While it is true, loadMore refuses
     * to start another load and reports false to its callback.
     */
    @JvmField var loading: Boolean = false
    /**
     * Count of recommend fill tasks started by the instance fillRecommend. loadMore also refuses
     * to start while this is above zero.
     */
    @JvmField var pendingLoads: Int = 0
    /**
     * Stored by deliver just before it reloads the current tab.
     */
    @JvmField var pendingListener: ItemSource? = null

    /**
     * Worker threads capture this value when they start and compare it later. Volatile makes the
     * main thread's increments visible to them. loadMore, reloadTab, rebuildTabs and
     * onDetachedFromWindow each raise it, which turns every older in-flight result stale.
     */
    @Volatile
    @JvmField var loadGeneration: Long = 0

    /**
     * Main-thread handler. Worker results and deferred UI steps are posted here, and
     * onDetachedFromWindow drops every pending post.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Page counter per tab for the web recommend feed and the category feeds. fetchPage increments
     * it under lock before each request, so a missing entry gives page 1, then 2, and so on.
     */
    @JvmField val pageNumbers: LinkedHashMap<Int, Int> = LinkedHashMap()
    /**
     * Last idx cursor per tab for the app recommend feed. A missing entry makes fetchRecommendApp
     * send a cold-start request.
     */
    @JvmField val recommendCursors: LinkedHashMap<Int, Long> = LinkedHashMap()
    /**
     * Continuation token for the followed-uploads feed. An empty value starts from the beginning,
     * and reloadCurrentTab and rebuildTabs reset it.
     */
    var pageToken: String = ""
    @JvmField val refreshTokens: LinkedHashMap<Int, MutableList<VideoItem>> = LinkedHashMap()
    /**
     * Page counter used only by the popular tab. reloadTab removes the entry so the next popular
     * fetch starts again at page 1.
     */
    @JvmField val pageCounts: LinkedHashMap<Int, Int> = LinkedHashMap()
    /**
     * Guards seenAidsByTab, pageNumbers, pageCounts and recommendCursors, which worker threads use
     * through seenAids, seenAidsParam and fetchPage while the main thread writes them.
     */
    @JvmField val lock: Any = Any()
    /**
     * Video ids already shown per tab. They are sent with requests through seenAidsParam, and
     * parseVideoItems uses them to drop repeats.
     */
    @JvmField val seenAidsByTab: LinkedHashMap<Int, MutableSet<Long>> = LinkedHashMap()
    /**
     * Items currently loaded per tab index. selectTab shows this list again without a network
     * call, and loadMore measures its size against the load cap.
     */
    @JvmField val videoCache: LinkedHashMap<Int, MutableList<VideoItem>> = LinkedHashMap()
    /**
     * Keys evicted from PlayUrlCache when the view is detached.
     */
    @JvmField val cleanupKeys: LinkedHashSet<String> = LinkedHashSet()
    /**
     * Layout-manager state saved by selectTab when leaving a tab and restored when returning to it
     * while its list is still cached.
     */
    @JvmField val scrollStates: LinkedHashMap<Int, Parcelable?> = LinkedHashMap()
    /**
     * showRefreshNotice skips any index in this set or in doneCategories, so each tab shows the
     * cache notice at most once.
     */
    @JvmField val failedLoads: LinkedHashSet<Int> = LinkedHashSet()
    @JvmField val doneCategories: LinkedHashSet<Int> = LinkedHashSet()
    /**
     * Snapshots of earlier recommend batches pushed by reloadCurrentTab. The rollback button is
     * visible only while this is non-empty.
     */
    val backStack: ArrayDeque<BatchSnapshot> = ArrayDeque()
    /**
     * Back-stack limit. When a push would exceed it, the oldest snapshot is dropped.
     */
    val maxBackStack = 2
    /**
     * Resting alpha of the rollback button.
     */
    val dimAlpha = 0.5f
    @JvmField var weeklyName: String = ""
    @JvmField var weeklySubject: String = ""
    /**
     * Always one of musicChartTypes after restoreTabState; an unknown saved value falls back to 1.
     */
    @JvmField var musicChartType: Int = 1
    var musicPeriodLabel: String = ""
    /**
     * Period listings per chart type. onSubtitleClick fetches any missing type in the background
     * before the chart menu can open.
     */
    @JvmField val musicPayloads: LinkedHashMap<Int, JSONObject> = LinkedHashMap()
    /**
     * Regions for the ranking picker. The rid 0 entry is the fallback that both restoreTabState
     * and updateSubtitle use for unknown values.
     */
    val rankingRegions: List<RankingRegion> = listOf(
        RankingRegion(0, R.string.home_ranking_region_all),
        RankingRegion(1005, R.string.home_category_douga),
        RankingRegion(1008, R.string.home_category_game),
        RankingRegion(1007, R.string.home_category_kichiku),
        RankingRegion(1003, R.string.home_category_music),
        RankingRegion(1004, R.string.home_category_dance),
        RankingRegion(1001, R.string.home_category_movie),
        RankingRegion(1002, R.string.home_category_entertainment),
        RankingRegion(1010, R.string.home_category_knowledge),
        RankingRegion(1012, R.string.home_ranking_region_tech),
        RankingRegion(1020, R.string.home_category_food),
        RankingRegion(1013, R.string.home_category_auto),
        RankingRegion(1014, R.string.home_ranking_region_fashion),
        RankingRegion(1018, R.string.home_ranking_region_sports),
        RankingRegion(1024, R.string.home_ranking_region_animal)
    )
    /**
     * These tabs load a single list with no further pages. loadMore answers false for them at
     * once, and selectTab shows no refresh notice for the last three.
     */
    @JvmField val sectionTabs: Set<TabKind> = setOf(
        TabKind.WEEKLY,
        TabKind.PRECIOUS,
        TabKind.RANKING,
        TabKind.MUSIC_TOPLIST
    )
    /**
     * Parallel to tabs: the view at position i belongs to tabs[i]. rebuildTabs recreates both
     * lists together.
     */
    @JvmField val tabViews: ArrayList<RotatedTextView> = ArrayList()
    /**
     * Read once at construction. rebuildTabs later replaces it only when the preferences produce a
     * different list.
     */
    @JvmField var tabs: ArrayList<TabKind> = buildTabs()
    /**
     * Selects the overlay color that updateTabColors paints behind the current tab. onResult
     * changes it.
     */
    var activeRegion: ActiveRegion = ActiveRegion.SIDEBAR
    /**
     * Shared with the tab focus handlers bound in the init block and in rebuildTabs.
     */
    @JvmField val focusController = RotatingFocusController(
        HomeTabAction(this, 7),
        HomeTabAction(this, 0),
        ReorderHandler(this, 0),
        MainActivityAction(activity, 3)
    )

    @JvmField val videoGrid: ScreenGridView
    @JvmField val videoAdapter: SelectionAdapter
    @JvmField val loadingBar: ProgressBar
    val tabScroller: HorizontalScrollView
    @JvmField val tabRow: LinearLayout
    @JvmField val subtitleView: TextView
    lateinit var rollbackButton: ImageView
    lateinit var rollbackTooltip: TextView
    val loadingOverlay: LoadingOverlay
    /**
     * Its visibility decides whether reloadTab also shows loadingBar. reloadCurrentTab shows its
     * indicator before reloading.
     */
    @JvmField val scrollHelper: OverlayLoader
    /**
     * While it is showing, dispatchKeyEvent hands it every key event.
     */
    @JvmField val keyNavigator: CardOptionsHelper

    /**
     * Children are added in the order grid, progress bar, tab bar, rollback button, tooltip,
     * loading overlay. A FrameLayout draws later children above earlier ones, so the tab bar
     * overlays the grid and the loading overlay covers everything.
     */
    init {
        setBackgroundColor(if (AppPrefs.isLightTheme()) -1184016 else AppPrefs.mainBackgroundColor())

        val grid = ScreenGridView(activity)
        grid.setBackgroundColor(0)
        val hPad = (12 * scale).toInt()
        // The 60-unit top padding is provisional. It is replaced below, once the tab bar's real
        // height has been measured.
        grid.setPadding(hPad, (60 * scale).toInt(), hPad, (AppPrefs.gridBottomPadding() * scale).toInt())
        // Column count is read from preferences on every call. The grid, layout, spacing
        // decoration and adapter each receive it, so all of them agree at construction.
        grid.setColumns(gridColumns())
        grid.setHasFixedSize(true)
        ViewUtils.applyGridLayout(grid, gridColumns())
        grid.addItemDecoration(SpacingDecoration((20 * scale).toInt(), (10 * scale).toInt(), gridColumns()))
        grid.setOnLeftEdge(HomeTabAction(this, 2))
        grid.setOnTopEdge(HomeTabAction(this, 3))
        grid.setOnRightEdge(HomeTabAction(this, 4))
        videoGrid = grid

        videoAdapter = SelectionAdapter(
            VideoItemAction(this, 3),
            VideoItemAction(this, 4),
            HomeTabAction(this, 5),
            HomeTabAction(this, 8),
            ReorderHandler(this, 1),
            HomeTabAction(this, 9),
            columns = gridColumns()
        )
        videoGrid.setAdapter(videoAdapter)
        // Added first, so it lies beneath every other child.
        addView(videoGrid, FrameLayout.LayoutParams(-1, -1))

        val bar = ProgressBar(activity)
        bar.visibility = View.GONE
        loadingBar = bar
        val barSize = (48 * scale).toInt()
        // Square spinner 48 units on a side, hidden until reloadTab shows it.
        addView(loadingBar, FrameLayout.LayoutParams(barSize, barSize, 17))

        val tabBar = LinearLayout(activity)
        tabBar.orientation = LinearLayout.VERTICAL
        tabBar.setBackgroundColor(if (AppPrefs.isLightTheme()) -920844 else AppPrefs.mainBackgroundColor())

        val scroller = HorizontalScrollView(activity)
        scroller.isHorizontalScrollBarEnabled = false
        scroller.isFillViewport = false
        tabScroller = scroller

        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.setPadding(hPad, (8 * scale).toInt(), hPad, 0)
        row.gravity = Gravity.CENTER_VERTICAL
        tabRow = row
        // Adding views in tab order keeps tabViews indexes equal to tabs indexes, which
        // updateTabColors and focusCurrentTab rely on.
        for (tabKind in tabs) {
            val tabView = createCategoryTab(activity.getString(tabKind.labelRes))
            tabViews.add(tabView)
            tabRow.addView(tabView)
        }
        BindingHelper.bindFocusHandlers(
            tabViews,
            HomeTabAction(this, 10),
            VideoItemAction(this, 0),
            VideoItemAction(this, 1),
            onSelect = VideoItemAction(this, 2),
            focusController = focusController
        )
        // The horizontal scroller lets the tab row grow wider than the screen.
        tabScroller.addView(tabRow)
        tabBar.addView(tabScroller, LinearLayout.LayoutParams(-1, -2))

        // The subtitle starts hidden. updateSubtitle shows it only for the weekly, ranking and
        // music-chart tabs, and its rounded background begins transparent.
        val subtitlePad = (12 * scale).toInt()
        val subtitle = TextView(activity)
        ViewUtils.setTextSizeSp(13.0f, subtitle)
        subtitle.setTextColor(if (AppPrefs.isLightTheme()) -1728053248 else -905969665)
        subtitle.setPadding(subtitlePad, (4 * scale).toInt(), subtitlePad, (6 * scale).toInt())
        subtitle.visibility = View.GONE
        ViewUtils.makeFocusable(subtitle)
        val subtitleBackground = GradientDrawable()
        DrawableUtils.setRounded(scale, 4.0f, subtitleBackground, 0)
        subtitle.background = subtitleBackground
        subtitle.setOnFocusChangeListener(FocusChangeHandler2(4, subtitle))
        subtitle.setOnClickListener(ClickDispatcher2(this, 0))
        subtitle.setOnKeyListener(KeyDispatchListener(6, this))
        subtitleView = subtitle
        tabBar.addView(subtitleView, LinearLayout.LayoutParams(-1, -2))
        addView(tabBar, FrameLayout.LayoutParams(-1, -2, 48))

        // The grid's top padding becomes the measured tab-bar height plus 4 units, so the first
        // row starts below the overlaid tab bar and not under it.
        videoGrid.setPadding(
            videoGrid.paddingLeft,
            BiliUtil.measureHeight(tabBar) + (scale * 4).toInt(),
            videoGrid.paddingRight,
            videoGrid.paddingBottom
        )
        // A global layout listener on the tab bar, registered with this view.
        tabBar.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(tabBar, this, 2))
        // Lets children draw outside their own bounds.
        setClipChildren(false)

        // The rollback button is a transparent circle inset by 3 units, with the icon padded by 4
        // units. It starts hidden at dimAlpha and stays focusable only outside touch mode.
        val circleBg = GradientDrawable()
        circleBg.shape = GradientDrawable.OVAL
        circleBg.setColor(0)
        val inset = (3 * scale).toInt()
        val iconPad = (4 * scale).toInt()
        val button = ImageView(context)
        button.setImageResource(R.drawable.ic_rollback)
        button.scaleType = ImageView.ScaleType.FIT_CENTER
        button.background = InsetDrawable(circleBg, inset, inset, inset, inset)
        button.setPadding(iconPad, iconPad, iconPad, iconPad)
        button.isFocusable = true
        button.isFocusableInTouchMode = false
        button.visibility = View.GONE
        button.alpha = dimAlpha
        ViewUtils.makeFocusable(button)
        button.setOnFocusChangeListener(FocusStyler3(circleBg, button, this))
        button.setOnClickListener(ClickDispatcher2(this, 1))
        button.setOnKeyListener(KeyNavListener(button, this, 5))
        rollbackButton = button

        val btnSize = (48 * scale).toInt()
        // Both the button and the tooltip use the same gravity, and the tooltip's margins below
        // place it above the button.
        val rollbackParams = FrameLayout.LayoutParams(btnSize, btnSize, 8388693)
        rollbackParams.rightMargin = 0
        rollbackParams.bottomMargin = 0
        addView(rollbackButton, rollbackParams)

        val tooltip = TextView(context)
        tooltip.text = tooltip.context.getString(R.string.home_rollback_hint)
        tooltip.setTextColor(-167772161)
        ViewUtils.setTextSizeSp(13.0f, tooltip)
        val tpH = (14 * scale).toInt()
        val tpV = (8 * scale).toInt()
        val tooltipBg = DrawableUtils.paddedBackground(tooltip, tpH, tpV, tpH, tpV)
        tooltipBg.cornerRadius = scale * 20.0f
        tooltip.background = tooltipBg
        tooltip.isFocusable = false
        tooltip.isClickable = false
        tooltip.visibility = View.GONE
        rollbackTooltip = tooltip

        val tooltipParams = FrameLayout.LayoutParams(-2, -2, 8388693)
        tooltipParams.rightMargin = (8 * scale).toInt()
        // The bottom margin clears the button plus the side margin. For example, at scale 2 that
        // is 96 + 16 = 112 px.
        tooltipParams.bottomMargin = btnSize + tooltipParams.rightMargin
        addView(rollbackTooltip, tooltipParams)

        loadingOverlay = LoadingOverlay(activity)
        addView(loadingOverlay, BindingHelper.matchParentParams(activity))

        // Runs now that the button exists. With an empty back stack it keeps the button hidden.
        updateRollbackButton()
        scrollHelper = OverlayLoader(this, videoGrid, HomeTabAction(this, 1))
        // Paints the tab at currentIndex, which starts at 0, as selected.
        updateTabColors()
        keyNavigator = CardOptionsHelper(this, LabelFormatter(18))
    }

    companion object {
        @JvmField
        val musicChartTypes: List<Int> = listOf(1, 3)

        @JvmStatic
        fun saveVideoList(tab: String, items: List<VideoItem>) {
            // Tab names are compared in lower case, the same form selectTab uses when it reads the
            // stored list back.
            val followed = "FOLLOWED_UPLOADS".lowercase(Locale.ROOT)
            if (tab != followed) {
                try {
                    val array = JSONArray()
                    for (item in items) {
                        array.put(item.toJson())
                    }
                    AppPrefs.saveCachedVideos(tab, array.toString())
                } catch (e: Exception) {
                }
            }
        }

        @JvmStatic
        fun fillEntryList(
            container: LinearLayout,
            entryViews: ArrayList<TextView>,
            view: HomeTabView,
            groupViews: ArrayList<TextView>,
            onSelect: ValueTransform,
            groupIndex: Int,
            entries: List<PickerEntry>,
            window: PopupWindow
        ) {
            container.removeAllViews()
            entryViews.clear()
            for (entry in entries) {
                val context = view.context
                val scale = view.scale
                val itemView = TextView(context)
                // The label and sub are joined with two spaces and then trimmed, so an entry with
                // label "A" and an empty sub shows just "A".
                itemView.text = "${entry.label}  ${entry.sub}".trim()
                ViewUtils.setTextSizeSp(14.0f, itemView)
                val padH = (12 * scale).toInt()
                val padV = (7 * scale).toInt()
                val bg = DrawableUtils.paddedBackground(itemView, padH, padV, padH, padV)
                DrawableUtils.setRounded(scale, 4.0f, bg, 0)
                itemView.background = bg
                itemView.setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
                ViewUtils.makeFocusable(itemView)
                itemView.setOnFocusChangeListener(FocusChangeHandler2(5, itemView))
                itemView.setOnKeyListener(KeyNavigationListener2(groupIndex, 1, groupViews))
                itemView.setOnClickListener(ClickDispatcher2(window, onSelect, entry, 3))
                entryViews.add(itemView)
                container.addView(itemView, LinearLayout.LayoutParams(-1, -2))
            }
        }

        @JvmStatic
        fun updateGroupHighlight(selected: Int, views: ArrayList<TextView>, highlight: Boolean) {
            for ((index, view) in views.withIndex()) {
                if (!view.hasFocus()) {
                    val isSelected = highlight && index == selected
                    val background = view.background as GradientDrawable
                    background.setColor(
                        if (isSelected) {
                            if (AppPrefs.isLightTheme()) 335544320 else 872415231
                        } else {
                            0
                        }
                    )
                    // Text is dimmed only for unselected groups, and only while highlighting is
                    // on.
                    val textColor = if (highlight && !isSelected) {
                        if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                    } else {
                        if (AppPrefs.isLightTheme()) -570425344 else -167772161
                    }
                    view.setTextColor(textColor)
                }
            }
        }

        @JvmStatic
        fun maybeLoadMore(view: HomeTabView, position: Int) {
            val count = view.videoAdapter.itemCount
            if (position >= count - view.gridColumns() * 3 && count >= view.gridColumns()) {
                view.loadMore(null)
            }
        }

        @JvmStatic
        fun fillRecommend(view: HomeTabView, index: Int, startCount: Int, generation: Long, callback: ValueTransform?) {
            val pendingCount = MutableInt()
            val deliveredCount = MutableInt()
            val batches = ArrayList<VideoItem>()
            val gridColumns = view.gridColumns()
            // Clamped to at least one column for the collector.
            val columns = if (gridColumns < 1) 1 else gridColumns
            val result = view.fetchPage(
                index,
                if (view.canUseRecommendApi(index)) view.gridColumns() * 6 else 0,
                onBatch = RecommendBatchCollector(batches, view, startCount, deliveredCount, columns, pendingCount, index, generation)
            )
            // Items already streamed through the collector are not delivered a second time
            val streamed = deliveredCount.value > 0 || batches.isNotEmpty()
            val remaining: List<VideoItem> = if (!streamed) {
                (if (result != null) view.filterBlockedVideos(result) else null) ?: emptyList()
            } else {
                emptyList()
            }
            // Streamed batches and the remaining items travel together, so the main thread can
            // tell which path delivered the items.
            view.mainHandler.post(LoadResultPoster(generation, view, callback, pendingCount, index, streamed, batches, remaining))
        }

        @JvmStatic
        fun buildTabs(): ArrayList<TabKind> {
            if (AppPrefs.isKidsModeEnabled()) {
                val tabs = ArrayList<TabKind>()
                if (AppPrefs.getBoolPref("kids_basic_mode", false)) {
                    tabs.add(TabKind.RECOMMEND)
                }
                val followedOnly = AppPrefs.getBoolPref("kids_whitelist_only_followed", true)
                if (followedOnly) {
                    tabs.add(TabKind.FOLLOWED_UPLOADS)
                }
                if (tabs.isEmpty()) {
                    tabs.add(TabKind.FOLLOWED_UPLOADS)
                }
                return tabs
            }
            val enabled = AppPrefs.enabledCategories()
            // Enabled categories missing from the saved order never appear, and the order list
            // alone sets the tab order.
            val ordered = AppPrefs.homeCategoryOrder().filter { enabled.contains(it) }
            val tabs = ArrayList<TabKind>()
            for (name in ordered) {
                val tab = TabKind.entries.firstOrNull { it.name.lowercase(Locale.ROOT) == name }
                if (tab != null) {
                    tabs.add(tab)
                }
            }
            return tabs
        }

        @JvmStatic
        fun loadCachedVideos(tab: String): ArrayList<VideoItem>? {
            val json = if (tab == "recommend") {
                AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_home_videos"), null)
            } else {
                AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_category_videos_" + tab), null)
            }
            if (json != null) {
                try {
                    val array = JSONArray(json)
                    val items = ArrayList<VideoItem>(array.length())
                    for (i in 0 until array.length()) {
                        items.add(Preconditions.parseDynamicVideo(array.getJSONObject(i)))
                    }
                    return items
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }
    }

    private fun gridColumns(): Int = AppPrefs.videoGridColumns()

    /**
     * Blocking network fetch of the next page for tabs[index], which must run off the main thread.
     * Any exception, including an index outside tabs, is caught and yields null, as does a missing
     * JSON payload. The followed-uploads and music-chart tabs build their lists directly, while
     * the others go through parseVideoItems with the array key chosen below. minCount and onBatch
     * only matter for the app recommend feed and the followed-uploads page size.
     */
    fun fetchPage(
        index: Int,
        minCount: Int = 0,
        generation: Long? = null,
        firstPull: Boolean = true,
        seen: HashSet<Long> = HashSet(),
        onBatch: ValueTransform? = null
    ): List<VideoItem>? {
        try {
            val tab = tabs[index]
            var seenParam = ""
            // Name of the JSON array that parseVideoItems reads. Recommend-web and category feeds
            // override it.
            var key = "list"
            val data: JSONObject?
            // The tab's own source; every other tab is a category feed
            when (tab) {
                TabKind.RECOMMEND -> {
                    // Personalized web requests send the tab's seen ids so the server can skip
                    // them.
                    val personalized = AppPrefs.getBoolPref("personalized_recommend_enabled", true)
                    if (personalized) {
                        seenParam = seenAidsParam(index)
                    }
                    // Login is needed only when source 1 is selected with personalization on and
                    // the active account has no access token.
                    val needsLogin = if (AppPrefs.getIntPref("recommend_api_source", 1) == 1 && personalized) {
                        AccountStore.getActivePrefs()?.getString("access_token", null) == null
                    } else {
                        false
                    }
                    // Source 1 uses the app feed whenever it can. This is the same condition
                    // canUseRecommendApi checks, and otherwise the web feed below is used.
                    if (AppPrefs.getIntPref("recommend_api_source", 1) == 1 && !needsLogin) {
                        return fetchRecommendApp(index, personalized, minCount, generation, firstPull, seen, onBatch)
                    }
                    // The hint appears only when the preference was set explicitly and has not
                    // been shown yet. It is posted because this code runs on a worker thread.
                    if (needsLogin) {
                        val prefs = AppPrefs.prefs
                        if (prefs != null && prefs.contains("recommend_api_source") && !loginHintShown) {
                            loginHintShown = true
                            mainHandler.post(HomeTask(this, 2))
                        }
                    }
                    // The counter is incremented under lock and the new value used, so the first
                    // request asks for page 1.
                    val page = synchronized(lock) {
                        val next = (pageNumbers[index] ?: 0) + 1
                        pageNumbers[index] = next
                        next
                    }
                    data = BilibiliApi.fetchRecommendWeb(page, seenParam, personalized)
                    key = "item"
                }
                TabKind.FOLLOWED_UPLOADS -> {
                    // Asks for at least 20 items and stores the returned continuation token for
                    // the next call. These items skip parseVideoItems, so no seen-id filtering
                    // applies.
                    val page = BiliUtil.fetchPagedItems(pageToken, if (minCount < 20) 20 else minCount)
                    val items = page.first
                    pageToken = page.second
                    return items
                }
                TabKind.POPULAR -> {
                    // Uses pageCounts, not pageNumbers, which is why reloadTab's removal restarts
                    // only this feed.
                    val page = synchronized(lock) {
                        val next = (pageCounts[index] ?: 0) + 1
                        pageCounts[index] = next
                        next
                    }
                    data = BilibiliApi.fetchPopular(page)
                }
                TabKind.WEEKLY -> {
                    // The first entry of the series list is taken as the newest and is persisted,
                    // so later sessions restore it through restoreTabState.
                    if (weeklySeriesNumber == 0) {
                        val seriesList = BilibiliApi.fetchWeeklySeriesList()?.optJSONArray("list")
                        if (seriesList != null && seriesList.length() > 0) {
                            weeklySeriesList = seriesList
                            val latest = seriesList.getJSONObject(0)
                            weeklySeriesNumber = latest.optInt("number")
                            weeklyName = latest.optString("name", "")
                            weeklySubject = latest.optString("subject", "")
                            saveWeeklyPrefs()
                        }
                    }
                    val number = weeklySeriesNumber
                    // If the lookup failed the series stays unresolved and the fetch yields
                    // nothing.
                    if (number == 0) {
                        return null
                    }
                    data = BilibiliApi.fetchWeekly(number)
                }
                TabKind.PRECIOUS -> {
                    // Always a single request for page 1 with a page size of 100. A non-zero code
                    // or a failed request leaves data null, so the tab gets null.
                    var precious: JSONObject? = null
                    try {
                        val body = BilibiliApi.httpGet(
                            10000,
                            "https://api.bilibili.com/x/web-interface/popular/precious?page_size=100&page=1",
                            HttpHeaders.build(true, true)
                        )
                        if (body != null) {
                            val json = JSONObject(body)
                            if (json.optInt("code") == 0) {
                                precious = json.optJSONObject("data")
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("BilibiliApi", "getPreciousVideos error", e)
                    }
                    data = precious
                }
                TabKind.RANKING -> {
                    // The same rid gives the same list, so the ranking tab has no paging.
                    data = BilibiliApi.fetchRanking(rankingRid)
                }
                TabKind.MUSIC_TOPLIST -> {
                    // Resolves the newest chart period when none is set, caching the period
                    // listing for the chart menu.
                    if (musicListId == 0) {
                        val chart = BilibiliApi.fetchMusicChartPeriods(musicChartType)
                        if (chart != null) {
                            musicPayloads[musicChartType] = chart
                            applyLatestMusicPeriod(chart)
                        }
                    }
                    val listId = musicListId
                    if (listId == 0) {
                        return null
                    }
                    val listData = BilibiliApi.fetchMusicList(listId) ?: return null
                    val array = listData.optJSONArray("list") ?: return null
                    val items = ArrayList<VideoItem>()
                    for (j in 0 until array.length()) {
                        val item = Preconditions.parseCreationCard(array.getJSONObject(j))
                        // Entries with neither an aid nor a bvid are dropped. No seen-id filtering
                        // applies to this chart.
                        if (item.aid != 0L || item.bvid.length != 0) {
                            items.add(item)
                        }
                    }
                    return items
                }
                else -> {
                    // Category feeds page with pageNumbers, send the tab's seen ids, and read
                    // their items from the archives array.
                    val page = synchronized(lock) {
                        val next = (pageNumbers[index] ?: 0) + 1
                        pageNumbers[index] = next
                        next
                    }
                    val categorySeen = seenAidsParam(index)
                    data = BilibiliApi.fetchCategory(tab.rid, page, categorySeen)
                    key = "archives"
                }
            }
            if (data != null) {
                // The caller's seen set is passed on, so ids from this page are added to it.
                return parseVideoItems(index, data, key, seen)
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Starts the next page for the current tab on a new thread, unless a load or fill is already
     * running. Section tabs, lists at the cap (500 items for recommend, 200 otherwise) and blocked
     * calls all report false to the callback without loading. For example, a recommend list of 480
     * items loads more, while 500 does not.
     */
    fun loadMore(callback: ValueTransform?) {
        if (!loading && pendingLoads <= 0) {
            val index = currentIndex
            val tab = tabs.getOrNull(index)
            if (tab != null && tab in sectionTabs) {
                callback?.invoke(false)
            } else {
                val size = videoCache[index]?.size ?: 0
                if (size < (if (tabs.getOrNull(index) == TabKind.RECOMMEND) 500 else 200)) {
                    loading = true
                    // Raising the generation first makes any result still arriving from an earlier
                    // load stale.
                    loadGeneration += 1L
                    val generation = loadGeneration
                    Thread(LoadMoreTask(this, index, size, generation, callback)).start()
                    return
                }
                callback?.invoke(false)
            }
        } else {
            callback?.invoke(false)
        }
    }

    /**
     * Reloads the tab from scratch on a new thread without checking loading. The new generation
     * discards any load still running. Only pageCounts is reset here. reloadCurrentTab does the
     * rest of the clearing before it calls this method.
     */
    fun reloadTab(index: Int) {
        loading = true
        loadGeneration += 1L
        val generation = loadGeneration
        synchronized(lock) { pageCounts.remove(index) }
        // The spinner is skipped while the scroll helper's indicator is showing, so two indicators
        // never appear together.
        if (!scrollHelper.visible) {
            loadingBar.visibility = View.VISIBLE
        }
        Thread(AsyncJob(this, index, generation)).start()
    }

    /**
     * Merges the ids into the tab's seen set under lock. An empty set changes nothing and creates
     * no entry.
     */
    fun addSeenAids(index: Int, aids: Set<Long>) {
        if (aids.isEmpty()) {
            return
        }
        synchronized(lock) {
            seenAidsByTab.getOrPut(index) { LinkedHashSet() }.addAll(aids)
        }
    }

    /**
     * The weekly and ranking pickers open at once. The music picker first needs a payload for
     * every chart type, so any missing types are fetched on a new thread and this call returns
     * without a menu.
     */
    fun onSubtitleClick() {
        when (tabs.getOrNull(currentIndex)) {
            TabKind.WEEKLY -> showWeeklyMenu()
            TabKind.RANKING -> showRankingMenu()
            TabKind.MUSIC_TOPLIST -> {
                val missing = musicChartTypes.filter { !musicPayloads.containsKey(it) }
                if (missing.isNotEmpty()) {
                    Thread(WorkerTask(missing, this, 2)).start()
                    return
                }
                showMusicChartMenu()
            }
            else -> {}
        }
    }

    /**
     * Opens a single-column region list under the subtitle, sized at 30% of the screen width and
     * 65% of its height. For example, a 1920×1080 screen gives a 576×702 popup. The current
     * region's row is filled and its index recorded for the scroll task posted at the end.
     */
    private fun showRankingMenu() {
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        val popupWidth = (widthPixels * 0.3).toInt()
        val popupHeight = (heightPixels * 0.65).toInt()
        val scrollView = ScrollView(context)
        scrollView.isFocusable = false
        val background = GradientDrawable()
        background.cornerRadius = 8.0f * scale
        background.setColor(if (AppPrefs.isLightTheme()) -1 else -14737633)
        scrollView.background = background
        val sdk = Build.VERSION.SDK_INT
        // Outline clipping keeps the list inside the rounded corners and is applied only on API 21
        // and later.
        if (sdk >= 21) {
            scrollView.clipToOutline = true
            scrollView.outlineProvider = RoundOutlineProvider(background.cornerRadius)
        }
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        val pad = (8 * scale).toInt()
        list.setPadding(pad, pad, pad, pad)
        val window = PopupWindow(scrollView, popupWidth, popupHeight, true)
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(0))
        if (sdk >= 21) {
            window.setElevation(4 * scale)
        }
        val views = ArrayList<TextView>()
        val selected = MutableInt()
        // If rankingRid matches no region, the selected index stays 0.
        for ((index, region) in rankingRegions.withIndex()) {
            if (region.rid == rankingRid) {
                selected.value = index
            }
            val isSelected = region.rid == rankingRid
            val item = TextView(context)
            item.text = item.context.getString(region.labelRes)
            ViewUtils.setTextSizeSp(14.0f, item)
            val padH = (12 * scale).toInt()
            val itemBg = DrawableUtils.paddedBackground(item, padH, pad, padH, pad)
            itemBg.cornerRadius = 4.0f * scale
            itemBg.setColor(
                if (isSelected) {
                    if (AppPrefs.isLightTheme()) 335544320 else 872415231
                } else {
                    0
                }
            )
            item.background = itemBg
            item.setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
            ViewUtils.makeFocusable(item)
            item.setOnFocusChangeListener(FocusStyler3(item, region, this, 4))
            item.setOnClickListener(ClickDispatcher2(window, this, region, 2))
            views.add(item)
            list.addView(item, LinearLayout.LayoutParams(-1, -2))
        }
        scrollView.addView(list)
        window.showAsDropDown(subtitleView, 0, 0)
        // Posted after the popup is shown, with the popup height, the rows and the selected index.
        mainHandler.post(TaskRunnable5(popupHeight, 2, views, selected, scrollView))
    }

    /**
     * Turns one JSON page into items. Non-video cards, ad cards, and items with a blank title or
     * no id are dropped, and the unusable ones are counted for the log. Items whose aid the tab
     * has already seen, the persisted recommend history holds, the caller's seen set holds, or
     * this page repeats are skipped. Items with aid 0 but a bvid bypass that check. A missing
     * array yields null, which is different from an empty page.
     */
    fun parseVideoItems(index: Int, data: JSONObject, key: String, seen: HashSet<Long>): ArrayList<VideoItem>? {
        var history: Set<Long> = emptySet()
        val array = data.optJSONArray(key) ?: return null
        val items = ArrayList<VideoItem>()
        // The app feed's items array uses its own card layout, built field by field below. Other
        // feeds go through parseVideoCard.
        val isAppFeed = key == "items"
        val isRecommend = tabs.getOrNull(index) == TabKind.RECOMMEND
        val tabSeen = seenAids(index)
        // The persisted history is used only for recommend. It is read from preferences once and
        // kept in seenAidsCache, and a missing stored list caches an empty set. recordShown clears
        // the cache so the next parse reads the updated list.
        if (isRecommend) {
            val cached = AppPrefs.seenAidsCache
            if (cached != null) {
                history = cached
            } else if (AppPrefs.prefs != null) {
                val stored = AppPrefs.getStringList("recommend_seen_aids")
                if (stored != null) {
                    val parsed = HashSet<Long>()
                    history = parsed
                    for (value in stored) {
                        val aid = value.toString().toLongOrNull()
                        if (aid != null) {
                            parsed.add(aid)
                        }
                    }
                }
                AppPrefs.seenAidsCache = history
            }
        }
        val added = LinkedHashSet<Long>()
        var dropped = 0
        for (j in 0 until array.length()) {
            val obj = array.getJSONObject(j)
            val gotoType = obj.optString("goto", "av")
            // A missing goto counts as a video card, and so does an empty one.
            if (gotoType == "av" || gotoType == "vertical_av" || gotoType == "") {
                val cardGoto = obj.optString("card_goto")
                if (!cardGoto.startsWith("ad_")) {
                    val item: VideoItem
                    if (isAppFeed) {
                        val args = obj.optJSONObject("args")
                        val playerArgs = obj.optJSONObject("player_args")
                        // The aid comes from player_args when it is positive, otherwise from
                        // param, otherwise 0.
                        val playerAid = playerArgs?.optLong("aid", 0L)?.takeIf { it > 0L }
                        val aid = playerAid ?: (obj.optString("param", "0").toLongOrNull() ?: 0L)
                        var bvid = obj.optString("bvid", "")
                        // A bvid missing from the card is derived from the aid.
                        if (bvid.length == 0) {
                            bvid = ViewUtils.aidToBvid(aid)
                        }
                        val cover = obj.optString("cover", "")
                        val isVertical = obj.optString("goto", "") == "vertical_av"
                        var badge = Preconditions.parseBadge(obj)
                        // Falls back to a plain text badge with color 0 and no icon.
                        if (badge == null) {
                            badge = BadgeInfo(0, Preconditions.sanitizeBadge(obj.optString("badge", "")), "")
                        }
                        val title = obj.optString("title", "")
                        val coverUrl = Preconditions.toHttps(cover)
                        val upName = args?.optString("up_name", "") ?: ""
                        val upId = args?.optLong("up_id", 0L) ?: 0L
                        val viewCount = Preconditions.parseCount(obj.optString("cover_left_text_1", ""))
                        val danmakuCount = Preconditions.parseCount(obj.optString("cover_left_text_2", ""))
                        val duration = playerArgs?.optInt("duration", 0) ?: 0
                        val pubdate = obj.optLong("pubdate", 0L)
                        val cid = playerArgs?.optLong("cid", 0L) ?: 0L
                        val tname = args?.optString("tname", "") ?: ""
                        val trackId = obj.optString("track_id", "")
                        val flowData = obj.optString("report_flow_data", "")
                        item = VideoItem(
                            bvid, title, coverUrl, upName, "", upId, viewCount, danmakuCount, duration, pubdate,
                            cid, aid, badge.text, tname, trackId, flowData, "", emptyList(), 0L, 0, 0, 0, "", "",
                            0, 0L, 0L, isVertical, false, 0L, "", "", "", false, "",
                            badge.color, badge.icon, "", 0L, "", false, 0, 0L, 0, "", "", false, "", "",
                            false, false, false, 0, false
                        )
                    } else {
                        item = Preconditions.parseVideoCard(obj)
                    }
                    if (!item.title.isBlank() && (item.aid != 0L || item.bvid.length != 0)) {
                        val aid = item.aid
                        if (aid != 0L) {
                            // The aid is added to the page's set before the skip decision, so a
                            // second copy later in the same page is skipped even when the first
                            // was already known.
                            val known = tabSeen.contains(aid) || history.contains(item.aid) || seen.contains(item.aid)
                            val fresh = added.add(item.aid)
                            if (known || !fresh) {
                                continue
                            }
                        }
                        items.add(item)
                    } else {
                        dropped++
                    }
                }
            }
        }
        // Only unusable cards are logged. Cards skipped as seen or duplicate are not counted.
        if (dropped > 0) {
            Log.w(
                "HomeTabView",
                "parseVideoItems cat=$index key=$key raw=${array.length()} kept=${items.size} droppedUnusable=$dropped"
            )
        }
        // Every aid met on this page, including skipped ones, is added to the caller's set. A
        // following round in fetchRecommendApp then skips them too.
        seen.addAll(added)
        return items
    }

    /**
     * Does nothing when the preferences yield the same tab list. Otherwise it recreates the tab
     * views and clears every per-tab map, because those maps are keyed by index and the indexes
     * now name different tabs. The generation is raised to drop in-flight results, and tab 0 is
     * reloaded when any tab exists.
     */
    fun rebuildTabs() {
        val newTabs = buildTabs()
        if (newTabs != tabs) {
            tabs = newTabs
            tabViews.clear()
            tabRow.removeAllViews()
            for (tabKind in tabs) {
                val tabView = createCategoryTab(context.getString(tabKind.labelRes))
                tabViews.add(tabView)
                tabRow.addView(tabView)
            }
            BindingHelper.bindFocusHandlers(
                tabViews,
                HomeTabAction(this, 6),
                VideoItemAction(this, 5),
                VideoItemAction(this, 6),
                onSelect = VideoItemAction(this, 7),
                focusController = focusController
            )
            // Selection returns to the first tab, and the cached lists, counters, cursors and seen
            // ids of the old layout are dropped.
            currentIndex = 0
            videoCache.clear()
            synchronized(lock) {
                pageCounts.clear()
                pageNumbers.clear()
                recommendCursors.clear()
            }
            refreshTokens.clear()
            loadGeneration += 1L
            synchronized(lock) { seenAidsByTab.clear() }
            pageToken = ""
            scrollStates.clear()
            backStack.clear()
            updateTabColors()
            updateRollbackButton()
            if (tabs.isNotEmpty()) {
                reloadTab(0)
            }
        }
    }

    /**
     * Refreshes the current tab. For recommend, the current list is first pushed onto the back
     * stack with its page number, cursor and seen ids, and the items on screen are added to the
     * seen set. Other tabs lose their seen ids entirely. The cached list is then dropped and a
     * fresh load starts. The method reads tabs[index] directly, so it requires a non-empty tab
     * list.
     */
    fun reloadCurrentTab() {
        val index = currentIndex
        if (tabs[index] == TabKind.FOLLOWED_UPLOADS) {
            pageToken = ""
        }
        if (tabs[index] == TabKind.RECOMMEND) {
            val snapshotIndex = currentIndex
            if (tabs.getOrNull(snapshotIndex) == TabKind.RECOMMEND) {
                val list = videoCache[snapshotIndex]
                if (list != null && list.isNotEmpty()) {
                    backStack.addLast(
                        BatchSnapshot(
                            list.toList(),
                            synchronized(lock) { pageNumbers[snapshotIndex] },
                            synchronized(lock) { recommendCursors[snapshotIndex] },
                            seenAids(snapshotIndex)
                        )
                    )
                    // For example, a third refresh pushes a third snapshot and the oldest is
                    // removed, leaving two.
                    while (backStack.size > maxBackStack) {
                        backStack.removeFirst()
                    }
                }
            }
        }
        // Items currently on screen are marked as seen so the refresh brings new ones
        var visible: Iterable<VideoItem> = emptyList()
        if (tabs[index] == TabKind.RECOMMEND) {
            val list = videoCache[index]
            if (list != null && list.isNotEmpty()) {
                val grid = videoGrid
                val childCount = grid.childCount
                // Finds the lowest and highest adapter positions among attached children. Children
                // that report -1 are ignored.
                var first = Int.MAX_VALUE
                var last = -1
                for (c in 0 until childCount) {
                    val position = grid.getChildAdapterPosition(grid.getChildAt(c))
                    if (position != -1) {
                        if (position < first) {
                            first = position
                        }
                        if (position > last) {
                            last = position
                        }
                    }
                }
                // If no child has a position, the first five rows are assumed visible. Otherwise
                // the range is clamped to the list. For example, positions 8 to 23 in a 40-item
                // list give subList(8, 24).
                visible = if (last < 0) {
                    list.take(gridColumns() * 5)
                } else {
                    val from = first.coerceIn(0, list.lastIndex)
                    list.subList(from, last.coerceIn(from, list.lastIndex) + 1)
                }
            }
        }
        // pageNumbers and recommendCursors are left alone, so the next recommend fetch continues
        // from the current page or cursor instead of repeating the first one.
        videoCache.remove(index)
        synchronized(lock) { pageCounts.remove(index) }
        if (tabs[index] == TabKind.RECOMMEND) {
            val aids = ArrayList<Long>()
            for (item in visible) {
                val aid = item.aid
                if (aid != 0L) {
                    aids.add(aid)
                }
            }
            addSeenAids(index, aids.toSet())
            // Resets the shared request counter for the fresh recommend load.
            BilibiliApi.requestCount = 0
        } else {
            clearSeenAids(index)
        }
        // Clearing the series makes fetchPage look up the newest weekly series again.
        if (tabs[index] == TabKind.WEEKLY) {
            weeklySeriesNumber = 0
            weeklyName = ""
            weeklySubject = ""
        }
        scrollHelper.showIndicator()
        reloadTab(index)
    }

    /**
     * Records items that were shown. Their aids join the tab's seen set. For recommend, they are
     * also appended to the persisted history, and the cached copy is cleared. Every item with a
     * positive aid and a track id also gets an impression stored in the shared TextCache, under
     * that cache's own lock. An empty list does nothing.
     */
    fun recordShown(index: Int, items: List<VideoItem>) {
        if (!items.isEmpty()) {
            val aids = ArrayList<Long>()
            for (item in items) {
                val aid = item.aid
                if (aid != 0L) {
                    aids.add(aid)
                }
            }
            addSeenAids(index, aids.toSet())
            if (tabs.getOrNull(index) == TabKind.RECOMMEND) {
                if (aids.isNotEmpty()) {
                    val history = LinkedHashSet<String>(AppPrefs.getStringList("recommend_seen_aids")?.map { it.toString() } ?: emptyList())
                    for (aid in aids) {
                        val value = aid.toString()
                        // Re-insert so the most recent aids stay at the end
                        history.remove(value)
                        history.add(value)
                    }
                    AppPrefs.saveStringList(
                        "recommend_seen_aids",
                        if (history.size > 500) history.toList().takeLast(500) else history.toList()
                    )
                    AppPrefs.seenAidsCache = null
                }
            }
            for (item in items) {
                val aid = item.aid
                val trackId = item.trackId
                val flowData = item.flowData
                if (aid > 0L && trackId.length != 0) {
                    val tracks = TextCache.cache
                    synchronized(tracks) {
                        tracks[aid] = Impression(trackId, flowData)
                    }
                }
            }
        }
    }

    /**
     * Removes the tab's seen ids under lock. The next request then sends none.
     */
    fun clearSeenAids(index: Int) {
        synchronized(lock) {
            seenAidsByTab.remove(index)
        }
    }

    /**
     * Stores a copy, so later changes to the caller's set do not leak in. An empty set removes the
     * entry instead of storing it.
     */
    fun setSeenAids(index: Int, aids: Set<Long>) {
        synchronized(lock) {
            if (aids.isEmpty()) {
                seenAidsByTab.remove(index)
            } else {
                seenAidsByTab[index] = aids.toMutableSet()
            }
        }
    }

    /**
     * Scans every year array in the payload and keeps the entry with the greatest publish_time. On
     * a tie the first one wins. If no entry has a non-zero ID, the current list, label and saved
     * preferences stay unchanged.
     */
    fun applyLatestMusicPeriod(payload: JSONObject) {
        val listObj = payload.optJSONObject("list") ?: return
        val keys = listObj.keys()
        var latest = -1L
        var listId = 0
        var period = 0
        while (keys.hasNext()) {
            val arr = listObj.optJSONArray(keys.next()) ?: continue
            for (j in 0 until arr.length()) {
                val item = arr.getJSONObject(j)
                val published = item.optLong("publish_time", 0L)
                if (published > latest) {
                    listId = item.optInt("ID")
                    period = item.optInt("priod")
                    latest = published
                }
            }
        }
        if (listId != 0) {
            musicListId = listId
            // The label is built from the entry's priod field. For example, a priod of 12 gives
            // 第12期.
            musicPeriodLabel = "第${period}期"
            saveMusicPrefs()
        }
    }

    /**
     * Restores a tab's picker choice from app_prefs. Weekly and music are read only while
     * unresolved, so a choice made in this session is kept. Ranking is read every time and reset
     * to 0 when the saved rid is not a known region.
     */
    fun restoreTabState(index: Int) {
        when (tabs.getOrNull(index)) {
            TabKind.WEEKLY -> {
                if (weeklySeriesNumber <= 0) {
                    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val number = prefs.getInt("weekly_series_number", 0)
                    if (number > 0) {
                        weeklySeriesNumber = number
                        weeklyName = prefs.getString("weekly_series_name", "") ?: ""
                        weeklySubject = prefs.getString("weekly_series_subject", "") ?: ""
                    }
                }
            }
            TabKind.RANKING -> {
                val rid = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("ranking_rid", 0)
                rankingRid = if (rankingRegions.any { it.rid == rid }) rid else 0
            }
            TabKind.MUSIC_TOPLIST -> {
                if (musicListId <= 0) {
                    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val type = prefs.getInt("music_chart_type", 1)
                    // An unknown saved chart type falls back to 1.
                    musicChartType = if (musicChartTypes.contains(type)) type else 1
                    val listId = prefs.getInt("music_list_id", 0)
                    if (listId > 0) {
                        musicListId = listId
                        musicPeriodLabel = prefs.getString("music_period_label", "") ?: ""
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Saves nothing while no list is resolved, so a zero never overwrites a stored choice.
     */
    fun saveMusicPrefs() {
        if (musicListId <= 0) {
            return
        }
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putInt("music_chart_type", musicChartType)
            .putInt("music_list_id", musicListId)
            .putString("music_period_label", musicPeriodLabel)
            .apply()
    }

    /**
     * Same rule as saveMusicPrefs: an unresolved series is never saved.
     */
    fun saveWeeklyPrefs() {
        if (weeklySeriesNumber <= 0) {
            return
        }
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putInt("weekly_series_number", weeklySeriesNumber)
            .putString("weekly_series_name", weeklyName)
            .putString("weekly_series_subject", weeklySubject)
            .apply()
    }

    /**
     * Replaces the tab's seen ids with the non-zero aids of the given items. An empty result
     * removes the entry.
     */
    fun resetSeenAids(index: Int, items: ArrayList<VideoItem>) {
        val aids = LinkedHashSet<Long>()
        for (item in items) {
            val aid = item.aid
            if (aid != 0L) {
                aids.add(aid)
            }
        }
        setSeenAids(index, aids)
    }

    /**
     * Shows one notice telling when the tab's stored list was last refreshed, using the
     * account-scoped timestamp. A tab already noticed or in failedLoads is skipped. A zero
     * timestamp or an empty label shows nothing and does not mark the tab, so a later call can
     * still show it.
     */
    fun showRefreshNotice(index: Int) {
        if (!doneCategories.contains(index) && !failedLoads.contains(index)) {
            val name = tabs[index].name.lowercase(Locale.ROOT)
            val refreshedAt = if (name == "recommend") {
                AppPrefs.getLongPref(AppPrefs.accountScopedKey("last_home_refresh_time"))
            } else {
                AppPrefs.getLongPref(AppPrefs.accountScopedKey("last_category_refresh_time_" + name))
            }
            if (refreshedAt > 0L) {
                val label = AppPrefs.cacheUpdatedLabel(refreshedAt)
                if (label.length != 0) {
                    doneCategories.add(index)
                    // The notice key combines the tab name and the timestamp, so a newer refresh
                    // time produces a different key.
                    clickAction.show(StatusNotice("home:$name:$refreshedAt", label))
                }
            }
        }
    }

    /**
     * Opens the weekly picker. Without a series list, the list is fetched on a new thread and no
     * menu opens. An empty list shows nothing. Each series is grouped under the first four
     * characters of its name and listed by the rest. For example, "ABCD xyz" goes into group
     * "ABCD" as "xyz", and a nameless series goes into "?".
     */
    fun showWeeklyMenu() {
        val series = weeklySeriesList
        if (series == null) {
            Thread(HomeTask(this, 1)).start()
            return
        }
        if (series.length() == 0) {
            return
        }
        // Series are grouped by the first four characters of their name
        val groups = LinkedHashMap<String, MutableList<PickerEntry>>()
        for (j in 0 until series.length()) {
            val item = series.getJSONObject(j)
            val name = item.optString("name", "")
            var prefix = name.take(4)
            if (prefix.length == 0) {
                prefix = "?"
            }
            val entries = groups.getOrPut(prefix) { ArrayList() }
            val number = item.optInt("number")
            val rest = name.drop(4).trim()
            val subject = item.optString("subject", "")
            entries.add(PickerEntry(number, rest, subject))
        }
        // Group highlighting is off and focus moves into the popup once it is shown.
        showPopupMenu(groups.toList(), weeklySeriesNumber, false, true, ActionDispatcher2(this, series, 10))
    }

    /**
     * Opens a two-column picker under the subtitle: group titles on the left and the chosen
     * group's entries on the right. The popup is 55% of the screen width and 65% of its height,
     * and the group column takes 22% of that. For example, a 1920-pixel width gives 1056 and 232
     * px. The group containing selectedId opens first, or group 0 when no entry has it. An empty
     * group list shows nothing.
     */
    fun showPopupMenu(
        groups: List<Pair<String, List<PickerEntry>>>,
        selectedId: Int,
        highlightGroup: Boolean,
        focusOnShow: Boolean,
        onSelect: ValueTransform
    ) {
        if (groups.isEmpty()) {
            return
        }
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        val popupWidth = (widthPixels * 0.55).toInt()
        val popupHeight = (heightPixels * 0.65).toInt()
        val groupWidth = (popupWidth * 0.22).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.HORIZONTAL
        val background = GradientDrawable()
        background.cornerRadius = 8.0f * scale
        val color = if (AppPrefs.isLightTheme()) {
            if (AppPrefs.isLightTheme()) -1 else -14737633
        } else {
            AppPrefs.popupColor()
        }
        // The dark theme applies the popup alpha from preferences, while the light theme stays
        // fully opaque.
        val alpha = if (AppPrefs.isLightTheme()) 1.0 else AppPrefs.popupAlpha()
        DrawableUtils.setArgbColor(color, (alpha * 255).toInt(), Color.red(color), Color.green(color), background)
        root.background = background
        if (Build.VERSION.SDK_INT >= 21) {
            root.clipToOutline = true
            root.outlineProvider = RoundOutlineProvider(background.cornerRadius)
        }
        val groupScroll = ScrollView(context)
        groupScroll.isFocusable = false
        val groupList = LinearLayout(context)
        groupList.orientation = LinearLayout.VERTICAL
        val groupPad = (6 * scale).toInt()
        groupList.setPadding(groupPad, groupPad, groupPad, groupPad)
        groupList.setBackgroundColor(0)
        val entryScroll = ScrollView(context)
        entryScroll.isFocusable = false
        val entryList = LinearLayout(context)
        entryList.orientation = LinearLayout.VERTICAL
        val entryPad = (8 * scale).toInt()
        entryList.setPadding(entryPad, entryPad, entryPad, entryPad)
        val groupViews = ArrayList<TextView>()
        val entryViews = ArrayList<TextView>()
        val selectedGroup = MutableInt()
        // Group index of the entry whose id matches selectedId, or -1 if none matches.
        val found = groups.indexOfFirst { group -> group.second.any { it.id == selectedId } }
        selectedGroup.value = if (found < 0) 0 else found
        val window = PopupWindow(root, popupWidth, popupHeight, true)
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(0))
        if (Build.VERSION.SDK_INT >= 21) {
            window.setElevation(4 * scale)
        }
        // Each group title gets focus, key and click listeners that share selectedGroup, the entry
        // column and onSelect, so any of them can switch the right column.
        for ((groupIndex, group) in groups.withIndex()) {
            val title = group.first
            val entries = group.second
            val groupView = TextView(context)
            groupView.text = title
            ViewUtils.setTextSizeSp(14.0f, groupView)
            groupView.gravity = Gravity.CENTER
            val padV = (10 * scale).toInt()
            val groupBg = DrawableUtils.paddedBackground(groupView, entryPad, padV, entryPad, padV)
            groupBg.cornerRadius = 4.0f * scale
            groupBg.setColor(
                if (highlightGroup && groupIndex == selectedGroup.value) {
                    if (AppPrefs.isLightTheme()) 335544320 else 872415231
                } else {
                    0
                }
            )
            groupView.background = groupBg
            groupView.setTextColor(
                if (highlightGroup && groupIndex != selectedGroup.value) {
                    if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                } else {
                    if (AppPrefs.isLightTheme()) -570425344 else -167772161
                }
            )
            ViewUtils.makeFocusable(groupView)
            groupView.setOnFocusChangeListener(
                SelectionFocusListener2(
                    selectedGroup, groupIndex, entries, window, entryScroll, groupView, highlightGroup,
                    groupViews, entryList, entryViews, this, onSelect
                )
            )
            groupView.setOnKeyListener(GroupKeyListener(entryViews, groupIndex, groupViews, 1))
            groupView.setOnClickListener(
                GroupClickListener(
                    selectedGroup, groupIndex, entries, window, groupView, groupViews, highlightGroup,
                    entryList, entryViews, this, onSelect
                )
            )
            groupViews.add(groupView)
            groupList.addView(groupView, LinearLayout.LayoutParams(-1, -2))
        }
        groupScroll.addView(groupList)
        entryScroll.addView(entryList)
        root.addView(groupScroll, LinearLayout.LayoutParams(groupWidth, -1))
        val divider = View(context)
        divider.setBackgroundColor(if (AppPrefs.isLightTheme()) 335544320 else 452984831)
        root.addView(divider, LinearLayout.LayoutParams((1 * scale).toInt(), -1))
        // Weight 1 with zero width lets the entry column take whatever the group column and
        // divider leave.
        root.addView(entryScroll, LinearLayout.LayoutParams(0, -1, 1.0f))
        val current = selectedGroup.value
        // Fills the entry column for the opening group before the popup is shown.
        fillEntryList(entryList, entryViews, this, groupViews, onSelect, current, groups[current].second, window)
        window.showAsDropDown(subtitleView, 0, 0)
        if (focusOnShow) {
            window.contentView.post(UiTask3(22, window))
        }
        // Posted to run after the popup is shown, with each group's entries, the selected id and
        // the popup height.
        mainHandler.post(UiUpdateTask2(groups.map { SaveResult(it.first, it.second) }, selectedGroup, entryViews, selectedId, entryScroll, popupHeight))
    }

    /**
     * Returns a copy made under lock, so callers on any thread can iterate it without holding the
     * lock.
     */
    fun seenAids(index: Int): Set<Long> {
        synchronized(lock) {
            return seenAidsByTab[index]?.toSet() ?: emptySet()
        }
    }

    /**
     * Tops up the recommend list until it reaches six rows. Each call starts at most one fill task
     * on a new thread and counts it in pendingLoads, and it stops after three rounds. For example,
     * with 4 columns the target is 24, so 18 loaded items in round 1 start another task. It does
     * nothing unless the app feed can be used.
     */
    fun fillRecommend(index: Int, loaded: Int, rounds: Int, generation: Long) {
        if (canUseRecommendApi(index)) {
            val target = if (canUseRecommendApi(index)) gridColumns() * 6 else 0
            if (loaded < target) {
                if (rounds >= 3) {
                    Log.w("HomeTabView", "recommend fill capped at $loaded/$target after $rounds rounds")
                    return
                }
                val personalized = AppPrefs.getBoolPref("personalized_recommend_enabled", true)
                // pendingLoads blocks loadMore until the fill task finishes.
                pendingLoads++
                Thread(RecommendFillTask(this, index, personalized, target, loaded, generation, rounds)).start()
            }
        }
    }

    /**
     * Switches to tab index. It saves the old tab's scroll position, trims memory in low-memory
     * mode, repaints, and animates the grid left or right. It then shows the first of these that
     * exists: the in-memory list, the stored JSON list, or an empty grid while a reload starts.
     * Selecting the current tab does nothing.
     */
    fun selectTab(index: Int) {
        if (index == currentIndex) {
            return
        }
        scrollHelper.hideIndicator(false)
        val previous = currentIndex
        val direction = if (index > previous) 1 else -1
        val grid = videoGrid
        scrollStates[previous] = grid.layoutManager?.onSaveInstanceState()
        // In low-memory mode only the tab being left and the new one keep their lists
        var keep = if (AppPrefs.isLowMemoryMode()) 1 else Int.MAX_VALUE
        // With keep at 1, every cached list except the tab being left and the new one is removed,
        // together with its seen ids. For example, leaving 0 for 2 with lists 0, 2 and 3 cached
        // removes 3.
        if (keep != Int.MAX_VALUE && videoCache.size > keep) {
            val others = videoCache.keys.filter { it != index && it != currentIndex }
            val evict = if (keep <= 1) {
                others.size
            } else {
                keep -= 2
                others.size - (if (keep < 0) 0 else keep)
            }
            if (evict > 0) {
                for (key in others.take(evict)) {
                    videoCache.remove(key)
                    clearSeenAids(key)
                }
            }
        }
        currentIndex = index
        updateTabColors()
        updateRollbackButton()
        MediaUtils.animateViewSwitch(grid, direction)
        val cached = videoCache[index]
        val adapter = videoAdapter
        if (cached != null && cached.isNotEmpty()) {
            // The tab's picker choice is restored before the items and subtitle are shown, so the
            // subtitle reflects it.
            restoreTabState(index)
            adapter.replaceItems(cached)
            updateSubtitle()
            val state = scrollStates[index]
            if (state != null) {
                // A list returned to keeps its earlier scroll position. A list with no saved state
                // starts at the top.
                grid.layoutManager?.onRestoreInstanceState(state)
            } else {
                grid.scrollToPosition(0)
            }
        } else {
            val name = tabs[index].name.lowercase(Locale.ROOT)
            // The stored list passes the title filter as it stands now.
            val stored = loadCachedVideos(name)?.let { ArrayList(filterBlockedVideos(it)) }
            if (stored != null && stored.isNotEmpty()) {
                val list = videoCache.getOrPut(index) { ArrayList() }
                list.clear()
                list.addAll(stored)
                // The stored list's aids become the tab's seen ids, so the next page skips them.
                resetSeenAids(index, stored)
                synchronized(lock) {
                    // Both counters are set to 1, so the next fetch asks for page 2.
                    pageCounts[index] = 1
                    pageNumbers[index] = 1
                }
                adapter.replaceItems(stored)
                grid.scrollToPosition(0)
                restoreTabState(index)
                updateSubtitle()
                val tab = tabs.getOrNull(index)
                // Weekly, ranking and music-chart tabs get no refresh notice.
                if (tab != TabKind.WEEKLY && tab != TabKind.RANKING && tab != TabKind.MUSIC_TOPLIST) {
                    showRefreshNotice(index)
                }
            } else {
                adapter.replaceItems(emptyList<Any>())
                updateSubtitle()
                reloadTab(index)
            }
        }
        // Runs on every real switch and may immediately reload the newly shown tab.
        checkPendingRefresh()
    }

    /**
     * Fills the current tab with the active region's overlay color and gives it full-strength
     * text. The others are transparent with dimmed text. Focused tabs are skipped so focus styling
     * survives. Every tab background must be a GradientDrawable, as createCategoryTab makes it.
     */
    fun updateTabColors() {
        for ((index, tabView) in tabViews.withIndex()) {
            if (!tabView.hasFocus()) {
                val background = tabView.background as GradientDrawable
                background.setColor(if (index == currentIndex) MediaUtils.getOverlayColor(activeRegion) else 0)
                val textColor = if (index == currentIndex) {
                    if (AppPrefs.isLightTheme()) -570425344 else -167772161
                } else {
                    if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                }
                tabView.setTextColor(textColor)
            }
        }
    }

    /**
     * The button shows only when rollback is enabled, the current tab is recommend, and a snapshot
     * exists. When it hides, the tooltip also hides, and if the button held focus, focus moves
     * back to a tab later so it is not lost.
     */
    fun updateRollbackButton() {
        // May run from the super constructor before the button exists
        if (!::rollbackButton.isInitialized) {
            return
        }
        val button = rollbackButton
        val visible = AppPrefs.getBoolPref("video_card_rollback_enabled", true) &&
            tabs.getOrNull(currentIndex) == TabKind.RECOMMEND &&
            !backStack.isEmpty()
        val hadFocus = button.hasFocus()
        button.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            hideRollbackTooltip()
            if (hadFocus) {
                focusTabLater()
            }
        }
    }

    /**
     * Builds the picker hint for section tabs. Ranking falls back to the all-regions label when
     * the rid is unknown, music shows "…" until a period label exists, and weekly shows only once
     * a series is resolved. Every other tab hides the subtitle.
     */
    fun updateSubtitle() {
        val tab = tabs.getOrNull(currentIndex)
        val subtitle = when {
            tab == TabKind.RANKING -> {
                val categoryLabel = context.getString(R.string.home_category_ranking)
                val regionLabel = context.getString(
                    rankingRegions.firstOrNull { it.rid == rankingRid }?.labelRes ?: R.string.home_ranking_region_all
                )
                "$categoryLabel · $regionLabel ▾"
            }
            tab == TabKind.MUSIC_TOPLIST -> {
                val categoryLabel = context.getString(R.string.home_category_music_toplist)
                val listLabel = context.getString(
                    if (musicChartType == 3) R.string.home_music_chart_deriv else R.string.home_music_chart_hot
                )
                "$categoryLabel · $listLabel · ${musicPeriodLabel.ifEmpty { "…" }} ▾"
            }
            tab == TabKind.WEEKLY && weeklySeriesNumber > 0 -> {
                "$weeklyName  $weeklySubject（${context.getString(R.string.home_weekly_schedule)}） ▾"
            }
            else -> null
        }
        if (subtitle != null) {
            subtitleView.text = subtitle
            subtitleView.visibility = View.VISIBLE
        } else {
            subtitleView.visibility = View.GONE
        }
    }

    /**
     * True only for the recommend tab when source 1 is selected and either personalization is off
     * or an access token exists. This matches fetchPage's choice of the app feed, so the fill
     * target applies only when that feed will be used.
     */
    fun canUseRecommendApi(index: Int): Boolean {
        if (tabs.getOrNull(index) == TabKind.RECOMMEND) {
            if (AppPrefs.getIntPref("recommend_api_source", 1) == 1) {
                if (AppPrefs.getBoolPref("personalized_recommend_enabled", true)) {
                    if (AccountStore.getActivePrefs()?.getString("access_token", null) == null) {
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * While the card options helper is showing, it consumes every key event and its result is
     * returned. Otherwise normal dispatch runs.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val navigator = keyNavigator
        if (navigator.isShowing()) {
            return navigator.handleKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Keeps the listener and refreshes the current tab, with the same back-stack and seen-id
     * handling as a manual refresh.
     */
    override fun deliver(listener: ItemSource) {
        pendingListener = listener
        reloadCurrentTab()
    }

    /**
     * Repaints only when the region actually changes.
     */
    override fun onResult(activeRegion: ActiveRegion) {
        if (this.activeRegion == activeRegion) {
            return
        }
        this.activeRegion = activeRegion
        updateTabColors()
    }

    override fun getState(): OverlayLoader = scrollHelper

    /**
     * The refresh key uses the TabKind name as written in the enum, not the lower-case form used
     * for stored lists.
     */
    fun checkPendingRefresh() {
        val tab = tabs.getOrNull(currentIndex)
        if (tab != null) {
            if (AppPrefs.shouldAutoRefresh("home:" + tab.name)) {
                reloadCurrentTab()
            }
        }
    }

    /**
     * Drops every pending main-thread post and detaches the adapter, then clears all per-tab
     * state. Raising the generation makes results from threads still running fail the generation
     * check. Play-url entries recorded in cleanupKeys are evicted last.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.removeCallbacksAndMessages(null)
        videoGrid.setAdapter(null)
        videoCache.clear()
        synchronized(lock) {
            pageCounts.clear()
            pageNumbers.clear()
            recommendCursors.clear()
        }
        refreshTokens.clear()
        loadGeneration += 1L
        synchronized(lock) { seenAidsByTab.clear() }
        scrollStates.clear()
        backStack.clear()
        for (key in cleanupKeys) {
            PlayUrlCache.evict(key)
        }
        cleanupKeys.clear()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reacts only to this view itself becoming visible, not to changes of its ancestors.
        if (changedView == this && visibility == View.VISIBLE) {
            // The home tabs switched on or moved in the settings since the page was last shown.
            rebuildTabs()
            // Runs even when rebuildTabs changed nothing.
            updateRollbackButton()
        }
    }

    /**
     * Joins at most 80 of the tab's seen ids with commas, taken in the order they were added, so
     * the oldest 80 are the ones sent. For example, ids 1, 2 and 3 give "1,2,3". No seen ids give
     * an empty string.
     */
    fun seenAidsParam(index: Int): String {
        val aids = seenAids(index)
        if (aids.isEmpty()) {
            return ""
        }
        return aids.take(80).joinToString(",")
    }

    /**
     * Builds one picker group per chart type that has a payload, listing each period with its
     * publish date. Dates come from seconds multiplied by 1000. listToType maps each list id back
     * to its chart type, so a choice can switch the chart. The current list is marked, group
     * highlighting is on, and focus is not moved into the popup. With no payloads or no periods,
     * nothing is shown.
     */
    fun showMusicChartMenu() {
        val payloads = musicPayloads
        if (!payloads.isEmpty()) {
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val groups = ArrayList<Pair<String, List<PickerEntry>>>()
            val listToType = HashMap<Int, Int>()
            for (type in musicChartTypes) {
                val payload = payloads[type] ?: continue
                val listObj = payload.optJSONObject("list") ?: continue
                val periods = ArrayList<kotlin.Triple<Int, Int, Long>>()
                val years = listObj.keys()
                while (years.hasNext()) {
                    val arr = listObj.optJSONArray(years.next()) ?: continue
                    for (j in 0 until arr.length()) {
                        val item = arr.getJSONObject(j)
                        val listId = item.optInt("ID")
                        val priod = item.optInt("priod")
                        val published = item.optLong("publish_time", 0L)
                        periods.add(kotlin.Triple(listId, priod, published))
                    }
                }
                if (periods.size > 1) {
                    // The periods are ordered by the comparator before the entries are built.
                    periods.sortWith(SortComparator(24))
                }
                val entries = ArrayList<PickerEntry>(periods.size)
                for (period in periods) {
                    val listId = period.first
                    val priod = period.second
                    val published = period.third
                    listToType[listId] = type
                    val label = "第${priod}期"
                    val date = if (published > 0L) dateFormat.format(Date(1000 * published)) else ""
                    entries.add(PickerEntry(listId, label, date))
                }
                if (entries.isNotEmpty()) {
                    val title = context.getString(
                        if (type == 3) R.string.home_music_chart_deriv else R.string.home_music_chart_hot
                    )
                    groups.add(Pair(title, entries))
                }
            }
            if (groups.isNotEmpty()) {
                showPopupMenu(groups, musicListId, true, false, ActionDispatcher2(listToType, this, 11))
            }
        }
    }

    /**
     * Adds a finished batch to the current tab, but only when the generation is still current, the
     * tab is still selected, and the batch is non-empty. The items are added to the cache,
     * recorded as shown, and appended to the adapter. It returns how many were added, which is 0
     * when the batch is discarded.
     */
    fun appendItems(index: Int, generation: Long, items: List<VideoItem>): Int {
        if (generation == loadGeneration && index == currentIndex && items.isNotEmpty()) {
            videoCache.getOrPut(index) { ArrayList() }.addAll(items)
            recordShown(index, items)
            videoAdapter.appendItems(items)
            return items.size
        }
        return 0
    }

    /**
     * Builds one tab label with 20sp text scaled by the app font scale and a transparent rounded
     * GradientDrawable background. updateTabColors later casts that background and recolors it.
     */
    fun createCategoryTab(label: String): RotatedTextView {
        val hPad = (10 * scale).toInt()
        val vPad = (3 * scale).toInt()
        val tabView = RotatedTextView(context)
        tabView.text = label
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 20.0).toFloat(), tabView)
        tabView.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
        tabView.setPadding(hPad, vPad, hPad, vPad)
        tabView.gravity = Gravity.CENTER
        ViewUtils.makeFocusable(tabView)
        tabView.tag = "category_tab"
        val background = GradientDrawable()
        DrawableUtils.setRounded(scale, 8.0f, background, 0)
        tabView.background = background
        tabView.setOnFocusChangeListener(FocusChangeHandler2(this, tabView, 6))
        tabView.setOnClickListener(ClickHandler(this, tabView, 10))
        val params = LinearLayout.LayoutParams(-2, -2)
        params.rightMargin = (14 * scale).toInt()
        tabView.layoutParams = params
        return tabView
    }

    /**
     * Safe to call before the tooltip exists, because the lateinit check comes first.
     */
    fun hideRollbackTooltip() {
        if (::rollbackTooltip.isInitialized) {
            if (rollbackTooltip.visibility == View.VISIBLE) {
                rollbackTooltip.visibility = View.GONE
            }
        }
    }

    /**
     * Pulls pages from the app recommend feed until minCount new items are collected, or at most
     * five rounds. The cursor decides between a cold start and a continued pull, and each parsed
     * batch is handed to onBatch as it arrives. A generation change, a failed request or a missing
     * token stops the loop. In that case the result is null if no round has finished yet, and
     * otherwise the items gathered so far.
     */
    fun fetchRecommendApp(
        index: Int,
        personalized: Boolean,
        minCount: Int,
        generation: Long?,
        firstPull: Boolean,
        seen: HashSet<Long>,
        onBatch: ValueTransform?
    ): ArrayList<VideoItem>? {
        val items = ArrayList<VideoItem>()
        // A minCount of zero or less still asks for one item. For example, the default 0 gives one
        // round when that round yields anything new.
        val target = if (minCount <= 0) 1 else minCount
        var rounds = 0
        var fetched = false
        while (items.size < target && rounds < 5) {
            // The check comes before each request, so an abandoned load sends no further requests.
            if (generation != null && generation != loadGeneration) {
                return if (!fetched) null else items
            }
            val cursor = synchronized(lock) { recommendCursors[index] }
            // Only the first round of a first pull is marked as a pull. A missing cursor also
            // selects the cold-start flush value and open_event.
            val pull = firstPull && rounds == 0
            val idx = cursor ?: 0L
            val coldStart = cursor == null
            var data: JSONObject? = null
            try {
                // Counted before the token check, so a personalized call without a token still
                // raises the counter.
                BilibiliApi.requestCount++
                val params = mutableMapOf(
                    "idx" to idx.toString(),
                    "flush" to (if (coldStart) "0" else if (pull) "6" else "8"),
                    "column" to "4",
                    "pull" to pull.toString(),
                    "feed_version" to "V8",
                    "network" to "wifi",
                    "platform" to "android",
                    "device" to "pad",
                    "mobi_app" to "android",
                    "build" to "9080300",
                    "statistics" to "{\"appId\":1,\"platform\":3,\"version\":\"9.8.0\",\"abtest\":\"\"}",
                    "channel" to DeviceProfiles.getDeviceProfile().channel,
                    "c_locale" to "zh-Hans_CN",
                    "s_locale" to "zh-Hans_CN"
                )
                if (coldStart) {
                    params["open_event"] = "cold"
                }
                var missingToken = false
                // Personalized requests need a token. Without one no request is sent, data stays
                // null, and the method returns.
                if (personalized) {
                    val token = AccountStore.getActivePrefs()?.getString("access_token", null)
                    if (token == null) {
                        missingToken = true
                    } else {
                        params["access_key"] = token
                    }
                }
                if (!missingToken) {
                    // Each signed parameter value is URL-encoded as UTF-8 and joined with & into
                    // the query.
                    val query = (AppSigner.sign(params) as Map<*, *>).entries.joinToString("&") { it.key.toString() + "=" + java.net.URLEncoder.encode(it.value.toString(), "UTF-8") }
                    val body = BilibiliApi.httpGet(
                        10000,
                        "https://app.bilibili.com/x/v2/feed/index?$query",
                        BilibiliApi.headers(personalized)
                    )
                    if (body != null) {
                        val json = JSONObject(body)
                        if (json.optInt("code") == 0) {
                            data = json.optJSONObject("data")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("BilibiliApi", "getRecommendVideosApp error", e)
            }
            if (data == null) {
                return if (!fetched) null else items
            }
            // Checked again after the request, since the network wait can outlast a reload.
            if (generation != null && generation != loadGeneration) {
                return if (!fetched) null else items
            }
            // A reply with no items array ends the fetch: null if nothing was collected, otherwise
            // what was collected.
            val array = data.optJSONArray("items") ?: return if (items.isEmpty()) null else items
            val batch: List<VideoItem> = parseVideoItems(index, data, "items", seen) ?: emptyList()
            items.addAll(batch)
            // Each batch is handed over as it arrives. fillRecommend then knows not to deliver
            // those items again.
            if (batch.isNotEmpty() && onBatch != null) {
                onBatch.invoke(batch)
            }
            // An empty page means the feed has nothing more, so the loop ends without moving the
            // cursor.
            if (array.length() == 0) {
                break
            }
            // The next page continues after the highest idx seen in this one
            run {
                var maxIdx: Long? = null
                for (j in 0 until array.length()) {
                    val value = array.optJSONObject(j)?.opt("idx")
                    val parsed: Long? = when (value) {
                        is Number -> value.toLong()
                        is String -> value.toLongOrNull()
                        else -> null
                    }
                    // Zero and unparsable idx values are ignored. If none remain, the cursor keeps
                    // its old value.
                    if (parsed != null && parsed != 0L && (maxIdx == null || parsed > maxIdx)) {
                        maxIdx = parsed
                    }
                }
                if (maxIdx != null) {
                    synchronized(lock) { recommendCursors[index] = maxIdx }
                }
            }
            // A round counts even when filtering left no new items, so repeated empty rounds still
            // stop after five.
            rounds++
            fetched = true
        }
        return items
    }

    /**
     * Drops items whose title contains a blocked keyword (case-insensitive) or matches a blocked
     * pattern, and items whose non-empty recommend tag does the same. Patterns that throw are
     * skipped. Filtering applies only when the title_shield plugin is registered and enabled.
     * Otherwise the input list itself is returned.
     */
    fun filterBlockedVideos(videos: List<VideoItem>): List<VideoItem> {
        val rules = ItemRegistry.instance.findById("title_shield") as TitleShieldPlugin?
        if (rules != null) {
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            if (PluginPrefs.isPluginEnabled(prefs, "title_shield")) {
                val kept = ArrayList<VideoItem>()
                outer@ for (item in videos) {
                    val title = item.title
                    val lowerTitle = title.lowercase(Locale.ROOT)
                    for (word in rules.config.homeKeywords as List<String>) {
                        if (lowerTitle.contains(word.lowercase(Locale.ROOT), false)) {
                            continue@outer
                        }
                    }
                    for (pattern in rules.homeFilters as List<RegexPattern>) {
                        try {
                            if (pattern.containsMatchIn(title)) {
                                continue@outer
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val tag = item.rcmdTag
                    if (tag.length != 0) {
                        val lowerTag = tag.lowercase(Locale.ROOT)
                        for (word in rules.config.homeTagKeywords as List<String>) {
                            if (lowerTag.contains(word.lowercase(Locale.ROOT), false)) {
                                continue@outer
                            }
                        }
                        for (pattern in rules.homeRegexFilters as List<RegexPattern>) {
                            try {
                                if (pattern.containsMatchIn(tag)) {
                                    continue@outer
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    kept.add(item)
                }
                return kept
            }
        }
        return videos
    }

    fun focusCurrentTab() {
        // The index is clamped into tabViews, so a currentIndex beyond the tab count focuses the
        // last tab.
        tabViews[currentIndex.coerceIn(0, tabViews.size - 1)].requestFocus()
    }

    /**
     * Posted so the tab takes focus after the current event finishes, not in the middle of the
     * visibility change that triggered it.
     */
    fun focusTabLater() {
        mainHandler.post(HomeTask(this, 0))
    }
}
