/*
 * Shows season lists on a TV-style home page: two rows of header tabs (categories, then the lists
 * of the selected category) sit above a content grid, and a timeline layout and a filter popup are
 * layered into the same FrameLayout. The enabled categories and their lists come from saved order
 * and enable preferences, and categoryIndex plus currentEntry pick what is shown. Each (index,
 * entry) pair has a key from cacheKey that indexes the list, page, has-more and scroll-state maps,
 * while filter, page-data and timeline caches are keyed by category index alone. Selecting a tab
 * saves the scroll state under the old key, switches the state, animates between the grid and the
 * timeline, and then shows cached items or calls requestContent, which sets loading and starts a
 * worker thread; fetchEntries makes the network calls for each list type. Reordering tabs rewrites
 * the saved order and moves every per-index cache entry with its category.
 */
package app.core

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class PgcHomeView(
    activity: NativeMainActivity,
    @JvmField val navigator: MainActivityAction
) : FrameLayout(activity), ResultListener2, ResultCallback6, Refreshable {

    /**
     * Screen width in pixels divided by 960, so every size written for a 960-wide layout scales to
     * the device: at 1920 px the scale is 2.0 and (12 * scale) gives 24 px. Construction throws
     * unless AppContextHolder already holds a positive width.
     */
    @JvmField val scale = AppContextHolder.screenWidthPx.takeIf { it > 0 }
        ?.let { it / 960f }
        ?: throw IllegalStateException("ScreenAdapter not initialized — call init(context) first")

    /**
     * Main-looper handler for posted UI work; onDetachedFromWindow removes all of its callbacks
     * and messages.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    // ── 运行时动态数据 ──
    private var enabledCategories: ArrayList<CategorySpec> = buildEnabledCategories()
    /**
     * Mirrors enabledCategories one-to-one. It is rebuilt every time enabledCategories is
     * reassigned, so its positions match categoryViews and categoryIndex.
     */
    private var categoryTypes = ArrayList(enabledCategories.map { it.category })
    /**
     * Position in enabledCategories, categoryTypes and categoryViews. currentSpec throws when it
     * is out of range, so every rebuild of the category list clamps it.
     */
    @JvmField var categoryIndex = 0
    /**
     * Starts on the first non-FILTER list of the first category, or on RECOMMEND when there are no
     * categories. buildEnabledCategories drops any category whose lists are all FILTER, so a
     * category always has a list other than FILTER.
     */
    @JvmField var currentEntry: ListQuery =
        enabledCategories.firstOrNull()?.entries?.firstOrNull { it != ListQuery.FILTER } ?: ListQuery.RECOMMEND

    // ── 缓存 ──
    @JvmField var loading = false
    /**
     * Set by deliver. While a load is running, reloadContent invokes this task once and clears it
     * instead of reloading.
     */
    @JvmField var pendingTask: ItemSource? = null
    /**
     * The last list chosen in each category index. selectCategory saves into it and restores from
     * it, and it is cleared whenever the category set changes.
     */
    private val lastEntryByCategory = LinkedHashMap<Int, ListQuery>()
    /**
     * Loaded items per cacheKey, such as "0:HOT:". loadMoreIfNeeded stops adding pages once a list
     * holds 300 items.
     */
    @JvmField val listCache = LinkedHashMap<String, List<VideoItem>>()
    /**
     * The last page fetched per cacheKey. fetchEntries adds one to it on load-more and resets it
     * to 1 on a fresh load.
     */
    private val pageCounters = LinkedHashMap<String, Int>()
    /**
     * Whether the server reported another page, per cacheKey. A missing flag does not block
     * loading more; only an explicit false does.
     */
    private val hasMoreFlags = LinkedHashMap<String, Boolean>()
    /**
     * The grid layout manager's saved state per cacheKey. It is saved when switching away and
     * restored by showCurrentContent.
     */
    private val scrollStates = LinkedHashMap<String, Parcelable?>()
    /**
     * Data from the page API per category index. Only the first RECOMMEND page of
     * PAGE_API_AGGREGATE categories reads it, and reloading RECOMMEND drops it.
     */
    private val pageDataCache = LinkedHashMap<Int, JSONObject>()
    /**
     * Raw filter definition JSON per category index. showFilterPopup starts a fetch when it is
     * missing, and currentFilterDimensions parses it on each read.
     */
    @JvmField internal val filterJsonCache = LinkedHashMap<Int, JSONObject>()
    /**
     * The chosen filter values per category index, keyed by dimension key ("order" or a filter
     * "field"). The FILTER fetch reads them as query parameters.
     */
    private val selectedFilters = LinkedHashMap<Int, MutableMap<String, String>>()
    /**
     * Timeline day objects per category index. loadTimeline shows them without a network call.
     */
    @JvmField internal val timelineCache = LinkedHashMap<Int, List<JSONObject>>()

    // ── 视图引用 ──
    val categoryViews = ArrayList<RotatedTextView>()
    /**
     * One tab per entry of currentEntries, in the same order. refreshEntryStyles and
     * onTabFocusChanged look up currentEntries by a tab's position, so both lists must stay the
     * same length.
     */
    val entryViews = ArrayList<RotatedTextView>()
    /**
     * Shows every list except TIMELINE. updateTimelineVisibility hides it while the timeline is
     * shown.
     */
    @JvmField val contentGrid: ScreenGridView
    @JvmField val contentAdapter: SelectionAdapter
    @JvmField val progressBar: ProgressBar
    @JvmField val headerLayout: LinearLayout
    @JvmField internal val focusHelper: OverlayLoader
    /**
     * Region reported by the latest onResult. It feeds the overlay color of the selected,
     * unfocused category tab.
     */
    private var active = ActiveRegion.SIDEBAR

    /**
     * Focus controller shared by all category tabs. While it is running, handleKeyEvent forwards
     * every key to it and a focus change does not switch categories.
     */
    @JvmField val categoryFocus = RotatingFocusController(
        PgcCallback(this, 4),
        PgcCallback(this, 8),
        PgcToggleCallback(this, 1),
        MainActivityAction(activity, 23)
    )
    /**
     * Focus controller shared by all list tabs. focusEntryIfNeeded starts its shake, and while it
     * runs, focusing a tab does not select that list.
     */
    private val entryFocus = RotatingFocusController(
        PgcCallback(this, 0),
        PgcCallback(this, 1),
        PgcToggleCallback(this, 0),
        MainActivityAction(activity, 24)
    )

    private val categoryScroll: HorizontalScrollView
    private val categoryBar: LinearLayout
    private val entryScroll: HorizontalScrollView
    private val entryBar: LinearLayout

    // Timeline state
    @JvmField val timelineItems = ArrayList<ItemMarker>()
    /**
     * Index of the timeline card that DPAD_DOWN from the list bar should focus. -1 means none, and
     * the key then falls back to todayItemIndex. showTimeline sets it to today's first card.
     */
    private var pendingFocusIndex = -1
    /**
     * Parallel to timelineItems: the card at index i shows the episode in timelineItems[i], and
     * the card listeners carry that index.
     */
    @JvmField val timelineCards = ArrayList<View>()
    private val timelineDayLabels = ArrayList<TextView>()
    private val timelineRows = ArrayList<LinearLayout>()
    @JvmField var timelineLayout: LinearLayout? = null
    /**
     * Index of the first card of the day flagged as today, or 0 when no card belongs to that day.
     */
    private var todayItemIndex = 0
    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var followsView: TextView? = null
    @JvmField var timelineScroll: ScrollView? = null
    private var timelineColumn: LinearLayout? = null

    // Filter popup
    private var filterPopup: FocusGridLayout? = null

    /**
     * Children are added in this order: grid, progress bar, then header. The header is added last
     * so it draws above the grid, and the grid's 60-unit top padding keeps its first row clear of
     * the header.
     */
    init {
        // Light theme uses a fixed background; otherwise the color comes from the main-background
        // preference.
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        contentGrid = ScreenGridView(activity).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding((12 * scale).toInt(), (60 * scale).toInt(), (12 * scale).toInt(), (AppPrefs.gridBottomPadding() * scale).toInt())
            // The column count is read from preferences each time. The same value reaches the
            // grid, its setup, the spacing decoration and the adapter, so they agree on row
            // boundaries.
            setColumns(getGridColumns())
            setHasFixedSize(true)
            ViewUtils.setupGrid(this, getGridColumns())
            addItemDecoration(SpacingDecoration((20 * scale).toInt(), (10 * scale).toInt(), getGridColumns()))
            setOnLeftEdge(PgcCallback(this@PgcHomeView, 2))
            setOnTopEdge(PgcCallback(this@PgcHomeView, 3))
        }
        contentAdapter = SelectionAdapter(PgcEntryCallback(this, 0), PgcEntryCallback(this, 1),
            PgcCallback(this, 5), PgcCallback(this, 6), columns = getGridColumns())
        contentGrid.setAdapter(contentAdapter)
        addView(contentGrid, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // 简单 ProgressBar
        progressBar = ProgressBar(activity).apply { visibility = View.GONE }
        // The progress bar is 48 by 48 scaled pixels and centered; requestContent and loadTimeline
        // make it visible.
        addView(progressBar, FrameLayout.LayoutParams((48 * scale).toInt(), (48 * scale).toInt(), Gravity.CENTER))

        headerLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFF1F2F4.toInt() else AppPrefs.mainBackgroundColor())
        }

        // 第一行：分类切换
        categoryScroll = HorizontalScrollView(activity).apply { isHorizontalScrollBarEnabled = false }
        categoryBar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding((12 * scale).toInt(), (8 * scale).toInt(), (12 * scale).toInt(), 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        // buildCategoryBar needs categoryBar to be assigned already; it creates one tab per entry
        // of categoryTypes.
        buildCategoryBar()
        categoryScroll.addView(categoryBar)
        headerLayout.addView(categoryScroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // 第二行：当前分类的可用列表
        entryScroll = HorizontalScrollView(activity).apply { isHorizontalScrollBarEnabled = false }
        entryBar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding((12 * scale).toInt(), (3 * scale).toInt(), (12 * scale).toInt(), (3 * scale).toInt())
            gravity = Gravity.CENTER_VERTICAL
        }
        // Builds the tabs for the category at categoryIndex, which is 0 here. It adds nothing when
        // no category is enabled.
        buildEntryBar()
        entryScroll.addView(entryBar)
        headerLayout.addView(entryScroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Pinned to the top with a height that wraps its content, so the two tab rows take only
        // the space they need.
        addView(headerLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        headerLayout.viewTreeObserver.addOnGlobalLayoutListener(PaddingLayoutListener(this, 1))

        focusHelper = OverlayLoader(this, contentGrid, PgcCallback(this, 7))
        // Styles are applied once here so the selected category and list look selected before any
        // tab gains focus.
        refreshCategoryStyles()
        refreshEntryStyles()
    }

    // ─── 分类列表构建（从配置动态生成） ───

    companion object {
        /**
         * The full catalogue. Display order comes from the "pgc_category_order" preference, not
         * from this list. Only BANGUMI and GUOCHUANG offer TIMELINE and carry an indexId, so
         * loadTimeline returns without loading for the others.
         */
        val allCategories: List<CategorySpec> = listOf(
            CategorySpec(RawChar.BANGUMI, listOf(ListQuery.TIMELINE, ListQuery.RECOMMEND, ListQuery.HOT, ListQuery.RANK, ListQuery.FILTER), sortOrder = 3, loadStrategy = LoadStrategy.SEASON_INDEX_LATEST, indexId = 1),
            CategorySpec(RawChar.GUOCHUANG, listOf(ListQuery.TIMELINE, ListQuery.RECOMMEND, ListQuery.HOT, ListQuery.RANK, ListQuery.FILTER), sortOrder = 3, loadStrategy = LoadStrategy.SEASON_INDEX_LATEST, indexId = 4),
            CategorySpec(RawChar.MOVIE, listOf(ListQuery.RECOMMEND, ListQuery.HOT, ListQuery.RANK, ListQuery.FILTER), sortOrder = 2, loadStrategy = LoadStrategy.PAGE_API_AGGREGATE, indexId = null),
            CategorySpec(RawChar.TV, listOf(ListQuery.RECOMMEND, ListQuery.HOT, ListQuery.RANK, ListQuery.FILTER), sortOrder = 2, loadStrategy = LoadStrategy.PAGE_API_AGGREGATE, indexId = null),
            CategorySpec(RawChar.DOCUMENTARY, listOf(ListQuery.RECOMMEND, ListQuery.HOT, ListQuery.RANK, ListQuery.FILTER), sortOrder = 2, loadStrategy = LoadStrategy.PAGE_API_AGGREGATE, indexId = null),
            CategorySpec(RawChar.VARIETY, listOf(ListQuery.RECOMMEND, ListQuery.HOT, ListQuery.RANK, ListQuery.FILTER), sortOrder = 2, loadStrategy = LoadStrategy.PAGE_API_AGGREGATE, indexId = null),
        )

        /**
         * Walks the saved category order (default miscTabIds) and keeps the names that are enabled
         * and known in allCategories, matching on lowercased enum names. Each kept category
         * receives its lists from the global saved list order, limited to enabled lists the
         * category supports. For example, with the order [rank, timeline, hot] and all three
         * enabled, MOVIE gets [RANK, HOT] and BANGUMI gets [RANK, TIMELINE, HOT].
         */
        fun buildEnabledCategories(): ArrayList<CategorySpec> {
            val enabledCats = AppPrefs.filteredSet("enabled_pgc_categories", AppPrefs.miscTabIds.toSet())
            val catMap = allCategories.associateBy { it.category.name.lowercase() }
            val enabledEntries = AppPrefs.filteredSet("enabled_pgc_entries", AppPrefs.timelineIds.toSet())
            val entryMap = ListQuery.entries.associateBy { it.name.lowercase() }

            return AppPrefs.orderedList("pgc_category_order", AppPrefs.miscTabIds)
                .filter { it in enabledCats }
                .mapNotNull { name ->
                    val gear = catMap[name] ?: return@mapNotNull null
                    // One list order is shared by every category, so swapping two lists reorders
                    // them in every category that has both.
                    val filteredEntries = AppPrefs.orderedList("pgc_entry_order", AppPrefs.timelineIds)
                        .filter { it in enabledEntries }
                        .mapNotNull { entryMap[it] }
                        .filter { it in gear.entries }
                    // A category with no lists, or with only FILTER, has no loadable list and is
                    // left out entirely.
                    if (filteredEntries.isEmpty() || filteredEntries.all { it == ListQuery.FILTER }) return@mapNotNull null
                    // The rebuilt spec keeps the catalogue's sort order, load strategy and index
                    // id, with only the filtered lists changed.
                    CategorySpec(gear.category, filteredEntries, gear.sortOrder, gear.loadStrategy, gear.indexId)
                }
                .let { ArrayList(it) }
        }

        /** Swaps the cache keys of two category indices ("from:..." <-> "to:..."). */
        fun <V> swapCategoryKeys(map: MutableMap<String, V>, from: Int, to: Int) {
            // Keys are rewritten in two passes: the matching keys are collected first, then
            // removed, then their renamed copies are put back. This avoids changing the map while
            // iterating it and stops a renamed key from overwriting one not yet read. With from=1
            // and to=3, "1:HOT:" becomes "3:HOT:" and "3:RANK:" becomes "1:RANK:"; other keys stay
            // as they are.
            if (map.isEmpty()) return
            // The prefixes end in a colon, so index 1 does not match keys of index 12.
            val fromPrefix = "$from:"
            val toPrefix = "$to:"
            val movedKeys = ArrayList<String>()
            val swapped = LinkedHashMap<String, V>()
            for ((key, value) in map) {
                if (key.startsWith(fromPrefix)) {
                    movedKeys.add(key)
                    swapped[toPrefix + key.substring(fromPrefix.length)] = value
                    // The key has already been renamed, so the check against the second prefix is
                    // skipped.
                    continue
                }
                if (key.startsWith(toPrefix)) {
                    movedKeys.add(key)
                    swapped[fromPrefix + key.substring(toPrefix.length)] = value
                }
            }
            for (key in movedKeys) map.remove(key)
            // The renamed keys are appended after the untouched ones in the LinkedHashMap's
            // iteration order.
            map.putAll(swapped)
        }
    }

    /**
     * Valid only while enabledCategories is non-empty and categoryIndex is within it.
     */
    private val currentSpec: CategorySpec get() = enabledCategories[categoryIndex]
    private val currentEntries: List<ListQuery> get() = currentSpec.entries
    /**
     * Built anew on every read from filterJsonCache, and empty when nothing is cached for the
     * current category. Each entry of "filter" needs a non-empty "field" and a "values" array and
     * becomes a dimension of (name, keyword) options. The "order" array becomes one dimension with
     * key "order", labelled from resources.
     */
    private val currentFilterDimensions: List<FilterDimension>
        get() {
            val data = filterJsonCache[categoryIndex] ?: return emptyList()
            val dims = ArrayList<FilterDimension>()
            val filterArr = data.optJSONArray("filter")
            if (filterArr != null) {
                for (i in 0 until filterArr.length()) {
                    val f = filterArr.getJSONObject(i)
                    val key = f.optString("field", "")
                    val label = f.optString("name", "")
                    // An entry without a field name cannot be sent as a parameter, so it is
                    // skipped.
                    if (key.isEmpty()) continue
                    val optionsArr = f.optJSONArray("values")
                    if (optionsArr == null) continue
                    val options = ArrayList<Pair<String, String>>(optionsArr.length())
                    for (j in 0 until optionsArr.length()) {
                        val o = optionsArr.getJSONObject(j)
                        // The first value of the pair is the label shown on the chip; the second
                        // is the value stored in selectedFilters. The keyword may be empty.
                        options.add(Pair(o.optString("name", ""), o.optString("keyword", "")))
                    }
                    val nonEmptyOptions = ArrayList<Pair<String, String>>()
                    for (opt in options) {
                        if (opt.first.isNotEmpty()) nonEmptyOptions.add(opt)
                    }
                    // Options with an empty name are dropped, and a dimension with no options left
                    // is not shown.
                    if (nonEmptyOptions.isNotEmpty()) dims.add(FilterDimension(key, label, nonEmptyOptions))
                }
            }
            val orderArr = data.optJSONArray("order")
            if (orderArr != null) {
                val options = ArrayList<Pair<String, String>>(orderArr.length())
                for (i in 0 until orderArr.length()) {
                    val o = orderArr.getJSONObject(i)
                    options.add(Pair(o.optString("name", ""), o.optString("field", "")))
                }
                val nonEmptyOptions = ArrayList<Pair<String, String>>()
                for (opt in options) {
                    // Sort options need both a label and a field value.
                    if (opt.first.isNotEmpty() && opt.second.isNotEmpty()) nonEmptyOptions.add(opt)
                }
                if (nonEmptyOptions.isNotEmpty()) {
                    dims.add(FilterDimension("order", context.getString(R.string.pgc_filter_sort), nonEmptyOptions))
                }
            }
            return dims
        }

    private fun getGridColumns(): Int = AppPrefs.videoGridColumns()

    // ─── Event Handling ───

    fun onTabFocusChanged(tabViews: List<RotatedTextView>, tab: RotatedTextView, isCategory: Boolean, hasFocus: Boolean) {
        // Position of the tab in the given list, or 0 when it is not found.
        val pos = tabViews.indexOf(tab).takeIf { it >= 0 } ?: 0
        if (isCategory) {
            val controller = categoryFocus
            val tv = categoryViews[pos]
            // On focus loss, the tab gets its resting style back, the same one
            // refreshCategoryStyles gives. The selected category gets the overlay color of the
            // active region and strong text; the others are transparent with dim text.
            if (!hasFocus) {
                if (controller.running) controller.stopShake()
                (tv.background as GradientDrawable).setColor(if (pos == categoryIndex) MediaUtils.getOverlayColor(active) else Color.TRANSPARENT)
                tv.setTextColor(if (pos == categoryIndex) {
                    if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                } else {
                    if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
                })
                return
            }
            // Focused tabs use the theme color (darkened in the light theme) at alpha 0.88, or at
            // the card alpha preference otherwise; for example, alpha 0.5 gives an argb alpha of
            // 127.
            val accent = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
            (tv.background as GradientDrawable).setColor(Color.argb((alpha * 255).toInt(), Color.red(accent), Color.green(accent), Color.blue(accent)))
            tv.setTextColor(0xF5FFFFFF.toInt())
            scrollTabIntoView(categoryScroll, tv)
            // Unless the tab switch policy is 1, focusing a category selects it at once; with
            // policy 1, selection waits for the select key. Focus does not select while the focus
            // controller is running.
            if (!(AppPrefs.tabSwitchPolicy() == 1) && !controller.running) selectCategory(pos)
        } else {
            val controller = entryFocus
            val tv = entryViews[pos]
            // The list for this tab is looked up by position, which relies on entryViews matching
            // currentEntries.
            val entry = currentEntries[pos]
            if (!hasFocus) {
                if (controller.running) controller.stopShake()
                (tv.background as GradientDrawable).setColor(if (entry == currentEntry) {
                    if (AppPrefs.isLightTheme()) 0x14000000 else 0x33FFFFFF
                } else Color.TRANSPARENT)
                tv.setTextColor(if (entry == currentEntry) {
                    if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                } else {
                    if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
                })
                return
            }
            val accent = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
            (tv.background as GradientDrawable).setColor(Color.argb((alpha * 255).toInt(), Color.red(accent), Color.green(accent), Color.blue(accent)))
            tv.setTextColor(0xF5FFFFFF.toInt())
            scrollTabIntoView(entryScroll, tv)
            // Focusing a list selects it under the same policy. FILTER is never selected by focus;
            // it only opens the popup when clicked.
            if (!(AppPrefs.tabSwitchPolicy() == 1) && entry != ListQuery.FILTER && entry != currentEntry && !controller.running) {
                selectEntry(entry)
            }
        }
    }

    /**
     * Swaps two list tabs. Their names are exchanged in the global "pgc_entry_order" preference,
     * enabledCategories is rebuilt, and the tab views are reordered. For neighbouring tabs such as
     * from=2 and to=3, the view that was at 3 is removed and put back at 2, so the bar matches the
     * swapped list.
     */
    fun swapEntries(from: Int, to: Int) {
        if (from == to) return
        val entries = currentEntries
        // Positions outside the current category's lists are ignored.
        if (from < 0 || from >= entries.size || to < 0 || to >= entries.size) return
        val fromEntry = entries[from]
        val toEntry = entries[to]
        val order = AppPrefs.orderedList("pgc_entry_order", AppPrefs.timelineIds).toMutableList()
        val fromName = fromEntry.name.lowercase()
        val toName = toEntry.name.lowercase()
        val fromPos = order.indexOf(fromName)
        val toPos = order.indexOf(toName)
        // The preference is written only when both names are in the saved order; the categories
        // are rebuilt either way.
        if (fromPos >= 0 && toPos >= 0) {
            order[fromPos] = toName
            order[toPos] = fromName
            AppPrefs.saveStringList("pgc_entry_order", order)
        }
        enabledCategories = buildEnabledCategories()
        categoryTypes = ArrayList(enabledCategories.map { it.category })
        // Clamped to the last category, or to 0 when none are left, so currentSpec stays valid.
        categoryIndex = categoryIndex.coerceIn(0, (enabledCategories.size - 1).coerceAtLeast(0))
        val moved = entryViews[to]
        val other = entryViews[from]
        entryViews[from] = entryViews[to]
        entryViews[to] = other
        entryBar.removeView(moved)
        entryBar.addView(moved, from)
        // Restyles the tabs by their new positions against currentEntries.
        refreshEntryStyles()
    }

    /**
     * Swaps two category tabs in the saved category order. Everything kept per category index
     * moves with its category, and the selected category stays selected.
     */
    fun swapCategories(from: Int, to: Int) {
        if (from == to) return
        // Out-of-range positions are ignored before anything changes.
        if (from < 0 || from >= enabledCategories.size || to < 0 || to >= enabledCategories.size) return
        val order = AppPrefs.orderedList("pgc_category_order", AppPrefs.miscTabIds).toMutableList()
        val fromName = enabledCategories[from].category.name.lowercase()
        val toName = enabledCategories[to].category.name.lowercase()
        val fromPos = order.indexOf(fromName)
        val toPos = order.indexOf(toName)
        // When either name is missing from the saved order, the method returns before touching
        // preferences, caches or views.
        if (fromPos < 0 || toPos < 0) return
        order[fromPos] = toName
        order[toPos] = fromName
        AppPrefs.saveStringList("pgc_category_order", order)
        enabledCategories = buildEnabledCategories()
        categoryTypes = ArrayList(enabledCategories.map { it.category })
        // Every cache keyed by category index swaps its entries for from and to. For example,
        // timelineCache {1: A} with from=1 and to=3 becomes {3: A}; a missing entry stays missing.
        for (map in listOf(lastEntryByCategory, pageDataCache, filterJsonCache, selectedFilters, timelineCache)) {
            // The cast drops the value type only to move values between keys; the values
            // themselves stay unchanged.
            @Suppress("UNCHECKED_CAST") val m = map as MutableMap<Int, Any?>
            val a = m.remove(from); val b = m.remove(to)
            if (a != null) m[to] = a
            if (b != null) m[from] = b
        }
        // Caches keyed by cacheKey strings move through the prefix rewrite in swapCategoryKeys.
        swapCategoryKeys(listCache, from, to); swapCategoryKeys(pageCounters, from, to)
        swapCategoryKeys(hasMoreFlags, from, to); swapCategoryKeys(scrollStates, from, to)
        // The selection follows its category, so the same category stays selected at its new
        // position.
        if (categoryIndex == from) categoryIndex = to else if (categoryIndex == to) categoryIndex = from
        val moved = categoryViews[to]
        categoryViews[to] = categoryViews[from]
        categoryViews[from] = moved
        categoryBar.removeView(moved)
        // The view that was at 'to' is put back at position 'from' in the bar, which matches the
        // swapped categoryViews when the two tabs are neighbours.
        categoryBar.addView(moved, from)
        refreshCategoryStyles()
    }

    /**
     * Position of the current list within the current category's lists, or 0 when it is not there.
     */
    fun currentEntryIndex(): Int = currentEntries.indexOf(currentEntry).takeIf { it >= 0 } ?: 0

    fun loadMoreIfNeeded(position: Int) {
        val adapter = contentAdapter
        // Loading more starts when the bound position is in the last row, the list holds at least
        // 10 items and no load is running. With 40 items and 5 columns, positions 35 to 39 trigger
        // it.
        if (position >= adapter.itemCount - getGridColumns() && adapter.itemCount >= 10 && !loading) {
            val ci = categoryIndex
            val entry = currentEntry
            // TIMELINE and RANK do not page: RANK's fetch returns null on load-more and marks the
            // list as having no more pages.
            if (entry != ListQuery.TIMELINE && entry != ListQuery.RANK) {
                val key = cacheKey(ci, entry)
                // A missing flag counts as "may have more"; only an explicit false stops paging.
                if (hasMoreFlags[key] != false) {
                    // Paging stops once a list holds 300 items.
                    if ((listCache[key]?.size ?: 0) < 300) {
                        // loading is set before the thread starts, so further binds do not start a
                        // second load. The category index, list and key are captured now, so the
                        // worker gets the values from this moment even if the selection changes.
                        loading = true
                        Thread(TaskRunnable5(this, ci, entry, key)).start()
                    }
                }
            }
        }
    }

    /**
     * Handles keys for both tab rows. While the focus controller is running, it gets every key.
     * Directional DOWN events move between tabs or rows, and select keys act on UP, so a long
     * press can take the place of the click.
     */
    fun handleKeyEvent(
        focusController: RotatingFocusController, pressDetector: LongPressDetector,
        tabViews: List<RotatedTextView>, tab: RotatedTextView,
        isCategory: Boolean, keyCode: Int, event: KeyEvent
    ): Boolean {
        if (focusController.running) { focusController.onKey(keyCode, event); return true }
        val isSelectKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Only the first DOWN of a select key arms the long-press timer. Every select DOWN is
            // swallowed; the selection runs on key-up unless a long press has fired.
            if (isSelectKey && event.repeatCount == 0) pressDetector.schedule(SelectIndexAction(tabViews, tab, isCategory, this))
            if (isSelectKey) return true
            // Position of this tab in its row, or 0 when it is not found.
            val pos = tabViews.indexOf(tab).takeIf { it >= 0 } ?: 0
            if (isCategory) {
                val items = categoryViews
                when (keyCode) {
                    // Nothing sits above the category row, so UP is consumed and focus stays.
                    KeyEvent.KEYCODE_DPAD_UP -> return true
                    KeyEvent.KEYCODE_DPAD_DOWN -> { focusFirstEntry(); return true }
                    // LEFT on the first tab goes to the navigator; otherwise focus moves one tab
                    // left.
                    KeyEvent.KEYCODE_DPAD_LEFT -> { if (pos == 0) navigator.invoke() else items[pos - 1].requestFocus(); return true }
                    // RIGHT on the last category tab is consumed and focus stays.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> { if (pos < categoryTypes.size - 1) items[pos + 1].requestFocus(); return true }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (pos == categoryIndex) reloadContent() else selectCategory(pos)
                        return true
                    }
                    else -> return false
                }
            }
            val items = entryViews
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> { focusFirstCategory(); return true }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // From the list bar into the timeline, focus goes to pendingFocusIndex, or to
                    // today's first card when it is -1, or to the first card when that index has
                    // no card. The key is consumed even when there are no cards.
                    if (currentEntry == ListQuery.TIMELINE) {
                        val last = pendingFocusIndex
                        val card = timelineCards.getOrNull(if (last < 0) todayItemIndex else last)
                        if (card != null) { card.requestFocus(); return true }
                        timelineCards.firstOrNull()?.requestFocus()
                        return true
                    }
                    handler.post(UiTask3(18, this))
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> { if (pos == 0) navigator.invoke() else items[pos - 1].requestFocus(); return true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { if (pos < currentEntries.size - 1) items[pos + 1].requestFocus(); return true }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> { onEntryClicked(pos); return true }
                else -> return false
            }
        } else if (event.action == KeyEvent.ACTION_UP) {
            // If the controller holds a pending click, that select or BACK release is used for it,
            // and the long-press state is reset so it does not also count as a normal click.
            if (isSelectKey || keyCode == KeyEvent.KEYCODE_BACK) { if (focusController.consumePendingClick()) { pressDetector.cancelPending(); pressDetector.triggered = false; return true } }
            // A select release cancels the long-press timer. If a long press already fired, the
            // release does nothing more; otherwise it does what a click does: re-selecting the
            // current category reloads it, and a list tab goes through onEntryClicked.
            if (isSelectKey) { pressDetector.cancelPending(); if (focusController.running) return true; val fl = pressDetector.triggered; pressDetector.triggered = false; if (fl) return true
                val pos = tabViews.indexOf(tab).takeIf { it >= 0 } ?: 0
                if (isCategory) { if (pos == categoryIndex) reloadContent() else selectCategory(pos) } else onEntryClicked(pos)
                return true
            }
        }
        return false
    }

    // ─── Data Methods ───

    fun requestContent() {
        // Only one load runs at a time. The progress bar appears only when focusHelper's overlay
        // is not visible. The category index and list are captured for the worker thread.
        if (loading) return
        loading = true
        if (!focusHelper.visible) { progressBar.visibility = View.VISIBLE }
        val an = categoryIndex
        val amVal = currentEntry
        Thread(TaskRunner2(this, an, amVal, 11)).start()
    }

    /**
     * Works only for categories with an indexId (BANGUMI and GUOCHUANG); others return without
     * loading. Cached days are shown at once; otherwise loading is set, the progress bar shows,
     * and a NetworkTask gets the index id and category index.
     */
    fun loadTimeline() {
        val ci = categoryIndex
        val iid = currentSpec.indexId ?: return
        val cached = timelineCache[ci]
        if (cached != null) { showTimeline(cached); return }
        loading = true; progressBar.visibility = View.VISIBLE
        Thread(NetworkTask(iid, ci, 2, this)).start()
    }

    /**
     * FILTER opens the popup and never becomes currentEntry. Clicking the list already shown
     * reloads it, and any other list is selected. pos must be a valid position in currentEntries.
     */
    fun onEntryClicked(pos: Int) {
        val list = currentEntries[pos]
        if (list == ListQuery.FILTER) {
            showFilterPopup()
            return
        }
        if (list == currentEntry) { reloadContent(); return }
        selectEntry(list)
    }

    /**
     * The chip's background must be a GradientDrawable, because styleFilterChip and the Apply and
     * Reset setup cast it.
     */
    fun createFilterChip(label: String): TextView {
        val tv = TextView(context)
        tv.text = label
        ViewUtils.setTextSizeSp((14.0 * AppPrefs.appFontScale()).toFloat(), tv)
        val hp = (8 * scale).toInt()
        val vp = (3 * scale).toInt()
        tv.setPadding(hp, vp, hp, vp)
        tv.isFocusable = true
        val drawable = GradientDrawable()
        drawable.cornerRadius = 4 * scale
        drawable.setColor(Color.TRANSPARENT)
        tv.background = drawable
        tv.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
        return tv
    }

    /**
     * Focused beats selected, and selected beats plain. The focused branch does not touch the
     * typeface, so a chip keeps the bold or regular face it had before it gained focus. The
     * selected stroke is 0.5 * scale truncated to whole pixels: 0 px at scale 1.0 and 1 px at
     * scale 2.0.
     */
    fun styleFilterChip(tv: TextView, selected: Boolean, focused: Boolean) {
        val drawable = tv.background as GradientDrawable
        if (focused) {
            val accent = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
            drawable.setColor(Color.argb((alpha * 255).toInt(), Color.red(accent), Color.green(accent), Color.blue(accent)))
            drawable.setStroke(0, 0)
            tv.setTextColor(0xF5FFFFFF.toInt())
            return
        }
        if (selected) {
            drawable.setColor(if (AppPrefs.isLightTheme()) 0x0D000000 else 0x1AFFFFFF)
            drawable.setStroke((scale * 0.5).toInt(), if (AppPrefs.isLightTheme()) 0x1F000000 else 0x33FFFFFF)
            tv.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
            tv.typeface = Typeface.DEFAULT_BOLD
            return
        }
        drawable.setColor(Color.TRANSPARENT)
        drawable.setStroke(0, 0)
        tv.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
        tv.typeface = Typeface.DEFAULT
    }

    /**
     * When no filter JSON is cached for this category, a TaskRunner2 is started for it and the
     * method returns without a popup. When the cached JSON yields no dimensions, a toast says so.
     */
    fun showFilterPopup() {
        val catIdx = categoryIndex
        val cat = categoryTypes.getOrNull(catIdx) ?: return
        if (filterJsonCache[catIdx] == null) {
            Thread(TaskRunner2(cat, this, catIdx, 12)).start()
            return
        }
        val dimensions = currentFilterDimensions
        if (dimensions.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.pgc_filter_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // The map stored in selectedFilters itself is used, so chip listeners change the same
        // state that fetchEntries reads for the FILTER list.
        val selected = selectedFilters.getOrPut(catIdx) { LinkedHashMap() }
        val s = scale
        // Mutable holders shared by the panel and the chip listeners for the focused row and
        // column and the button row. applyPos is set to the button row's index once the rows are
        // built.
        val bestRow = MutableInt(); val focusCol = MutableInt(); val btnRow = MutableInt()
        val tabRows = ArrayList<MutableList<TextView>>()
        val applyPos = MutableInt(); applyPos.value = -1
        // Stored in filterPopup so dismissFilterPopup can find the panel and remove it.
        val filterPanel = FocusGridLayout(this, focusCol, tabRows, bestRow, applyPos, btnRow, context).apply {
            isFocusable = true; isFocusableInTouchMode = true; filterPopup = this
        }
        // Full-screen dimming layer behind the panel, with its alpha from the popup barrier
        // preference.
        val filterDimmedView = View(context).apply { setBackgroundColor(Color.argb((AppPrefs.popupBarrierAlpha() * 255).toInt(), 0, 0, 0)) }
        filterPanel.addView(filterDimmedView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // The panel takes 70% of the display width and 75% of its height; a 1920x1080 display
        // gives 1344x810.
        val popupW = (resources.displayMetrics.widthPixels * 0.70f).toInt()
        val popupH = (resources.displayMetrics.heightPixels * 0.75f).toInt()
        val contentScroll = ScrollView(context).apply { isFocusable = false }
        val panelContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                // The light theme uses white; otherwise the "popup_background_color" preference is
                // used, with a fixed default.
                val bgColor = if (AppPrefs.isLightTheme()) (if (AppPrefs.isLightTheme()) Color.WHITE else 0xFF1F1F1F.toInt()) else AppPrefs.getIntPref("popup_background_color", 0xFF353535.toInt())
                // The user-set popup alpha is clamped to 0.3–1.0. The light theme always uses an opaque
                // panel.
                val baseAlpha = if (AppPrefs.isLightTheme()) 1.0 else AppPrefs.getDoublePref(0.9, "popup_background_alpha").coerceIn(0.3, 1.0)
                setColor(Color.argb((baseAlpha * 255).toInt(), Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))); cornerRadius = 16 * s
            }
            Assertions.setRoundedOutline(this, 16 * s); setPadding((20 * s).toInt(), (16 * s).toInt(), (20 * s).toInt(), (16 * s).toInt())
            val title = TextView(context).apply {
                text = context.getString(R.string.pgc_filter_title); setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                ViewUtils.setTextSizeSp((20.0 * AppPrefs.appFontScale()).toFloat(), this); typeface = Typeface.DEFAULT_BOLD; setPadding(0, 0, 0, (10 * s).toInt())
            }
            addView(title)
            for ((di, dimension) in dimensions.withIndex()) {
                val dimLabel = TextView(context).apply {
                    text = dimension.label; setTextColor(if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor())
                    ViewUtils.setTextSizeSp((16.0 * AppPrefs.appFontScale()).toFloat(), this); typeface = Typeface.DEFAULT_BOLD; setPadding(0, (3 * s).toInt(), 0, (2 * s).toInt())
                }
                addView(dimLabel)
                val tabs = FlowLayout(context).apply { setHGap((3 * s).toInt()); setVGap((2 * s).toInt()) }
                val rowBoxes = ArrayList<TextView>()
                // "-1" means nothing has been chosen for this dimension, and the first option is
                // then shown as chosen.
                val selVal = selected[dimension.key] ?: "-1"
                for ((oi, option) in dimension.options.withIndex()) {
                    val (label, value) = option
                    // A chip is marked chosen when its value equals the stored one; with nothing
                    // stored, only option 0 is marked.
                    val isChosen = value == selVal || (selVal == "-1" && oi == 0)
                    val tv = createFilterChip(label).apply {
                        styleFilterChip(this, isChosen, false)
                        onFocusChangeListener = FocusChangeHandler(bestRow, di, focusCol, oi, btnRow, selected, dimension, value, this, this@PgcHomeView)
                        setOnClickListener(MultiClickListener(selected, dimension, value, rowBoxes, this@PgcHomeView, 0))
                    }
                    rowBoxes.add(tv)
                    tabs.addView(tv)
                }
                tabRows.add(rowBoxes)
                addView(tabs)
            }
            // Apply/Reset buttons at the bottom
            val buttonBar = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER; setPadding(0, (8 * s).toInt(), 0, 0)
            }
            val buttonBarRow = ArrayList<TextView>()
            // The button row's index equals the number of dimension rows, so it is the last row of
            // tabRows; with 3 dimensions it is row 3.
            val applyRowIdx = tabRows.size; applyPos.value = applyRowIdx
            val applyBtn = createFilterChip(context.getString(R.string.common_apply)).apply {
                ViewUtils.setTextSizeSp((18.0 * AppPrefs.appFontScale()).toFloat(), this); typeface = Typeface.DEFAULT_BOLD; setPadding((24 * s).toInt(), (8 * s).toInt(), (24 * s).toInt(), (8 * s).toInt())
                (background as GradientDrawable).apply {
                    cornerRadius = 6 * s; val btnColor = if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF; setColor(btnColor)
                }
                setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                onFocusChangeListener = FocusHighlighter(bestRow, applyRowIdx, focusCol, this, this@PgcHomeView, 0)
                setOnClickListener(ClickAction3(11, this@PgcHomeView))
            }
            val resetBtn = createFilterChip(context.getString(R.string.common_reset)).apply {
                ViewUtils.setTextSizeSp((18.0 * AppPrefs.appFontScale()).toFloat(), this); setPadding((24 * s).toInt(), (8 * s).toInt(), (24 * s).toInt(), (8 * s).toInt())
                (background as GradientDrawable).apply {
                    cornerRadius = 6 * s; val btnColor = if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF; setColor(btnColor)
                }
                setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                onFocusChangeListener = FocusHighlighter(bestRow, applyRowIdx, focusCol, this, this@PgcHomeView, 1)
                setOnClickListener(ClickHandler(selected, this@PgcHomeView, 17))
            }
            buttonBarRow.add(applyBtn)
            buttonBarRow.add(resetBtn)
            // A blank view 16 scaled units wide separates Apply and Reset.
            buttonBar.addView(applyBtn); buttonBar.addView(View(context), LinearLayout.LayoutParams((16 * s).toInt(), 0)); buttonBar.addView(resetBtn)
            tabRows.add(buttonBarRow)
            addView(buttonBar)
        }
        contentScroll.addView(panelContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        filterPanel.addView(contentScroll, FrameLayout.LayoutParams(popupW, popupH).apply { gravity = Gravity.CENTER })
        addView(filterPanel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // The focus request is posted so it runs after the panel has been added.
        filterPanel.post(FocusRequester2(3, tabRows))
    }

    // ─── Season Parsing ───

    fun parseSeason(json: JSONObject): VideoItem {
        // Maps one season object to a VideoItem. Missing fields become empty strings or 0.
        val seasonId = json.optLong("season_id", 0L)
        val mediaId = json.optLong("media_id", 0L)
        var cover = json.optString("cover", "")
        val title = json.optString("title", "")
        val badgeInfo = json.optJSONObject("badge_info")
        // "badge_info".text is preferred. The plain "badge" field is read only when "badge_info"
        // is absent; when it is present without text, the badge is empty.
        val badge = badgeInfo?.optString("text", "") ?: json.optString("badge", "")
        var indexShow = json.optString("index_show", "")
        val newEp = json.optJSONObject("new_ep")
        val newEpIndex = newEp?.optString("index_show", "") ?: ""
        var desc = json.optString("desc", "")
        // The description is kept only when it contains "集" or "上映", because it is used only as a
        // fallback for the episode text.
        if (!desc.contains("集") && !desc.contains("上映")) desc = ""
        val hover = json.optJSONObject("hover")
        val hoverTexts = hover?.optJSONArray("text")
        var hoverText = ""
        if (hoverTexts != null) {
            val lines = ArrayList<String>(); for (i in 0 until hoverTexts.length()) lines.add(hoverTexts.optString(i, ""))
            hoverText = lines.lastOrNull { it.contains("集") } ?: ""
        }
        // Fallback chain for the episode text: index_show, then new_ep.index_show, then the
        // filtered desc, then the last hover line containing "集".
        if (indexShow.isEmpty()) indexShow = newEpIndex.ifEmpty { desc.ifEmpty { hoverText } }
        // A date-style text is rewritten with a two-digit month and day, so a month of 7 becomes
        // 07 followed by "上映".
        Regex("(\\d{4})年(\\d{1,2})月(\\d{1,2})日上映").find(indexShow)?.let { m ->
            val y = m.groupValues[1]; val mth = m.groupValues[2]; val d = m.groupValues[3]
            indexShow = String.format("%s-%02d-%02d上映", y, mth.toInt(), d.toInt())
        }
        var score = json.optString("score", ""); val rating = json.optString("rating", "")
        // "rating" is used when "score" is missing.
        if (score.isEmpty()) score = rating
        // An empty or zero score is hidden. Other scores get the resource suffix unless they
        // already end with "分".
        val ratingDisplay = if (score.isEmpty() || score == "0" || score == "0.0") "" else if (!score.endsWith("分")) context.getString(R.string.pgc_rating_score, score) else score
        val stat = json.optJSONObject("stat")
        // With "stat", the play count is stat.view. Otherwise an "order" text containing "播放" is
        // reduced to digits, dots, 万 and 亿, and then scaled: "1.5万播放" becomes "1.5万" and then
        // 15000, and 亿 multiplies by 100000000. Text that cannot be parsed gives 0.
        val play = if (stat != null) stat.optLong("view", 0L) else {
            val orderStr = json.optString("order", "")
            if (orderStr.contains("播放")) { val rawPlay = Regex("[^0-9.万亿]").replace(orderStr, ""); if (rawPlay.endsWith("亿")) ((rawPlay.dropLast(1).toDoubleOrNull() ?: 0.0) * 100000000).toLong() else if (rawPlay.endsWith("万")) ((rawPlay.dropLast(1).toDoubleOrNull() ?: 0.0) * 10000).toLong() else rawPlay.toLongOrNull() ?: 0L } else 0L
        }
        // Subtitle keys are tried in order: subTitle, subtitle, sub_title, brief.
        val subText = json.optString("subTitle", json.optString("subtitle", json.optString("sub_title", json.optString("brief", ""))))
        // The season id, as a string, fills the VideoItem's bvid slot.
        val bvidVal = seasonId.toString()
        // A protocol-relative cover URL is given an https scheme.
        if (cover.startsWith("//")) cover = "https:$cover"
        return VideoItem(bvidVal, title, cover, subText, "", seasonId, play, 0L, 0, 0L,
            badge = badge, isPgc = true, mediaId = mediaId, pgcEpCount = indexShow, pgcRating = ratingDisplay)
    }

    /**
     * Parses the "list" array; a response without one gives an empty list.
     */
    fun parseSeasonList(json: JSONObject): List<VideoItem> {
        val arr = json.optJSONArray("list") ?: return emptyList()
        val list = ArrayList<VideoItem>(arr.length()); for (i in 0 until arr.length()) { list.add(parseSeason(arr.getJSONObject(i))) }
        return list
    }

    // ─── Refresh ───

    fun refreshCategories() {
        val newCategories = buildEnabledCategories()
        // When the enabled set has not changed, nothing is rebuilt and all caches stay.
        if (newCategories == enabledCategories) return
        enabledCategories = newCategories
        categoryTypes = ArrayList(enabledCategories.map { it.category })
        // Clamped so currentSpec stays valid when categories were removed.
        categoryIndex = categoryIndex.coerceIn(0, (enabledCategories.size - 1).coerceAtLeast(0))
        lastEntryByCategory.clear()
        // With no categories left, both bars and the grid are emptied and the method stops before
        // touching currentEntries, which would throw.
        if (enabledCategories.isEmpty()) {
            categoryViews.clear(); categoryBar.removeAllViews()
            entryViews.clear(); entryBar.removeAllViews()
            contentAdapter.replaceItems(emptyList<Any>())
            return
        }
        currentEntry = lastEntryByCategory[categoryIndex]?.takeIf { it in currentEntries }
            ?: currentEntries.firstOrNull { it != ListQuery.FILTER } ?: currentEntries.first()
        buildCategoryBar()
        buildEntryBar()
        // Every cache is cleared, because an index may now belong to a different category.
        listCache.clear(); pageCounters.clear(); hasMoreFlags.clear()
        scrollStates.clear(); pageDataCache.clear(); filterJsonCache.clear()
        selectedFilters.clear(); timelineCache.clear()
        contentAdapter.replaceItems(emptyList<Any>())
        refreshCategoryStyles()
        refreshEntryStyles()
        // Loads content for the new selection, or shows the timeline.
        ensureContent()
    }

    // ─── Lifecycle ───

    override fun onResult(activeRegion: ActiveRegion) {
        // Restyles only when the region actually changed.
        if (active == activeRegion) return; active = activeRegion; refreshCategoryStyles()
    }

    override fun getState() = focusHelper

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The categories and lists switched on or moved in the settings since the page was last shown.
        if (changedView == this && visibility == View.VISIBLE) refreshCategories()
    }

    /**
     * Stores the task and reloads. If a load is already running, reloadContent invokes the task at
     * once instead.
     */
    override fun deliver(r: ItemSource) { pendingTask = r; reloadContent() }

    fun reloadContent() {
        // During a load there is no reload; the pending task, if any, runs once and is cleared.
        if (loading) { pendingTask?.invoke(); pendingTask = null; return }
        val k = cacheKey()
        // Only the current key's list, page and has-more data are dropped; its scroll state is
        // kept.
        listCache.remove(k); pageCounters.remove(k); hasMoreFlags.remove(k)
        // 推荐页面数据缓存也清除，确保重新请求
        if (currentEntry == ListQuery.RECOMMEND) pageDataCache.remove(categoryIndex)
        // A timeline reload drops the cached days and fetches them again instead of using the grid
        // path.
        if (currentEntry == ListQuery.TIMELINE) { timelineCache.remove(categoryIndex); loadTimeline(); return }
        focusHelper.showIndicator()
        requestContent()
    }

    /** Loads the shown list again (Refreshable). */
    override fun refresh() { reloadContent() }

    /** Drops every cached list and page so each view loads afresh when shown (Refreshable). */
    override fun reset() {
        // selectedFilters is kept here, unlike in onDetachedFromWindow and refreshCategories, so
        // filter choices survive a reset.
        listCache.clear(); pageCounters.clear(); hasMoreFlags.clear()
        scrollStates.clear(); pageDataCache.clear(); filterJsonCache.clear(); timelineCache.clear()
        contentAdapter.replaceItems(emptyList<Any>())
    }

    override fun onDetachedFromWindow() {
        // The popup is dismissed first, while the panel and tabs are still attached.
        dismissFilterPopup()
        super.onDetachedFromWindow()
        // Work posted to the handler is dropped so it does not run after the view has left the
        // window.
        handler.removeCallbacksAndMessages(null)
        contentGrid.setAdapter(null)
        listCache.clear(); pageCounters.clear(); hasMoreFlags.clear()
        scrollStates.clear(); pageDataCache.clear(); filterJsonCache.clear()
        selectedFilters.clear(); timelineCache.clear()
    }

    fun checkPendingRefresh() {
        // The preference key is the cache key with a "pgc:" prefix, such as "pgc:0:HOT:".
        if (AppPrefs.shouldAutoRefresh("pgc:" + cacheKey())) reloadContent()
    }

    // ─── UI Construction ───

    fun buildCategoryBar() {
        // The bar and the list are both cleared and refilled in place. Tab listeners hold a
        // reference to categoryViews, so the list object must stay the same.
        categoryBar.removeAllViews()
        categoryViews.clear()
        for (cat in categoryTypes) {
            val label = context.getString(cat.labelRes)
            val tv = createTabView(label, isCategory = true)
            categoryViews.add(tv)
            categoryBar.addView(tv)
        }
    }

    /**
     * Rebuilds the list tabs for currentEntries of the selected category and refills entryViews in
     * place. It adds nothing when no categories are enabled.
     */
    fun buildEntryBar() {
        entryBar.removeAllViews()
        entryViews.clear()
        if (enabledCategories.isEmpty()) return
        for (entry in currentEntries) {
            val label = context.getString(entry.labelRes)
            val tv = createTabView(label, isCategory = false)
            entryViews.add(tv)
            entryBar.addView(tv)
        }
    }

    /**
     * Builds a tab for either row: category tabs get a larger font, padding, corner radius and
     * margin. The listeners receive the row's view list and focus controller, and each tab has its
     * own LongPressDetector, which its key listener uses.
     */
    fun createTabView(label: String, isCategory: Boolean): RotatedTextView {
        val s = scale
        val textSize = if (isCategory) (20.0 * AppPrefs.appFontScale()).toFloat() else (16.0 * AppPrefs.appFontScale()).toFloat()
        val hp = if (isCategory) (10 * s).toInt() else (8 * s).toInt()
        val vp = (3 * s).toInt()
        val cr = if (isCategory) 8f * s else 4f * s
        val list = if (isCategory) categoryViews else entryViews
        val controller = if (isCategory) categoryFocus else entryFocus

        val tv = RotatedTextView(context).apply {
            text = label
            ViewUtils.setTextSizeSp(textSize, this)
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            setPadding(hp, vp, hp, vp)
            gravity = Gravity.CENTER
            ViewUtils.setupTab(this)
            if (isCategory) {
                // Only category tabs carry this tag.
                tag = "category_tab"
            }
            // The GradientDrawable background is required, because the focus and style code casts
            // the background to change its color.
            background = GradientDrawable().apply {
                cornerRadius = cr
                setColor(Color.TRANSPARENT)
            }
            onFocusChangeListener = FocusHighlightListener(list, this, isCategory, this@PgcHomeView)
            setOnClickListener(ItemClickListener(this, this@PgcHomeView, controller, list, isCategory))
            isLongClickable = true
            setOnLongClickListener(LongClickHandler(this, this@PgcHomeView, controller, list, isCategory))
            val detector = LongPressDetector(this)
            setOnKeyListener(KeyListener(controller, detector, list, this, isCategory, this@PgcHomeView))
        }
        // Right margin between tabs: 14 scaled units for categories and 10 for lists.
        val mr = if (isCategory) (14 * s).toInt() else (10 * s).toInt()
        tv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { rightMargin = mr }
        return tv
    }

    fun focusFirstCategory() {
        // With no category tabs, the clamp gives 0, getOrNull finds nothing, and no focus is
        // requested.
        val pos = categoryIndex.coerceAtMost(categoryViews.size - 1).coerceAtLeast(0)
        categoryViews.getOrNull(pos)?.requestFocus()
    }

    fun focusFirstEntry() {
        // The current list's position; -1 when it is missing becomes 0.
        val pos = currentEntries.indexOf(currentEntry).coerceIn(0, entryViews.size - 1)
        entryViews.getOrNull(pos)?.requestFocus()
    }

    fun dismissFilterPopup() {
        // Does nothing when no popup is open. filterPopup is cleared first, so a second call
        // returns at once.
        val panel = filterPopup ?: return
        filterPopup = null
        // Return focus to the FILTER entry
        val filterIdx = currentEntries.indexOf(ListQuery.FILTER)
        // Focus moves to the FILTER tab before the panel is removed, so it lands on the tab that
        // opened the popup.
        if (filterIdx >= 0) entryViews[filterIdx].requestFocus()
        removeView(panel)
    }

    // ─── Networking ───

    fun fetchEntries(categoryIndex: Int, entry: ListQuery, loadMore: Boolean): List<VideoItem>? {
        // Fetches one page for the given category index and list and updates pageCounters and
        // hasMoreFlags for that key. It returns null when the category index is invalid, the
        // request fails, or the list type has no fetch here.
        return when (entry) {
            ListQuery.RECOMMEND -> {
                val spec = enabledCategories.getOrNull(categoryIndex) ?: return null
                val cat = spec.category
                val key = cacheKey(categoryIndex, ListQuery.RECOMMEND)
                // PAGE_API_AGGREGATE categories try the page API for the first page. When it
                // yields items, the page counter is set to 0 and has-more to true, so the next
                // load-more asks the season index for page 0 + 1 = 1.
                if (spec.loadStrategy == LoadStrategy.PAGE_API_AGGREGATE && !loadMore) {
                    var pageData = pageDataCache[categoryIndex]
                    if (pageData == null) {
                        pageData = try {
                            val result = BilibiliApi.httpGet(10000, "https://api.bilibili.com/pgc/page/web/v2?name=" + cat.pageName, HttpHeaders.build(true, false))
                            // The "data" object is used only when the response code is 0.
                            if (result != null) { val root = JSONObject(result); if (root.optInt("code") == 0) root.optJSONObject("data") else null } else null
                        } catch (e: Exception) { Log.e("BilibiliApi", "getPgcPageData error", e); null }
                        // Successful page data is cached per category and reused until a RECOMMEND
                        // reload drops it.
                        if (pageData != null) pageDataCache[categoryIndex] = pageData
                    }
                    if (pageData != null) {
                        val items = aggregateModules(pageData)
                        // When aggregation yields nothing, the code falls through to the season
                        // index request.
                        if (items.isNotEmpty()) {
                            pageCounters[key] = 0; hasMoreFlags[key] = true
                            return items
                        }
                    }
                }
                // Pure season-index API (BANGUMI/GUOCHUANG use this directly)
                val page = if (loadMore) (pageCounters[key] ?: 0) + 1 else 1
                // The page number is stored before the request: after pages 1 and 2, load-more
                // asks for 3, and the counter keeps that number even if the request fails.
                pageCounters[key] = page
                val resp = BilibiliApi.getPgcSeasonIndex(
                    cat.seasonType, page, 0)
                if (resp != null) {
                    // More pages exist only when the response's has_next is 1.
                    hasMoreFlags[key] = resp.optInt("has_next", 0) == 1
                    parseSeasonList(resp)
                } else null
            }
            // The timeline is never loaded through this method; loadTimeline handles it.
            ListQuery.TIMELINE -> null
            ListQuery.HOT -> {
                val spec = enabledCategories.getOrNull(categoryIndex) ?: return null
                val cat = spec.category
                val key = cacheKey(categoryIndex, ListQuery.HOT)
                val page = if (loadMore) (pageCounters[key] ?: 0) + 1 else 1
                pageCounters[key] = page
                val resp = BilibiliApi.getPgcSeasonIndex(cat.seasonType, page, spec.sortOrder)
                if (resp != null) { hasMoreFlags[key] = resp.optInt("has_next", 0) == 1; parseSeasonList(resp) } else null
            }
            ListQuery.RANK -> {
                // The rank list has a single page, so load-more returns null.
                if (loadMore) return null
                val spec = enabledCategories.getOrNull(categoryIndex) ?: return null
                val seasonType = spec.category.seasonType
                var dataObj: JSONObject? = null
                var found = false
                try {
                    // The first rank endpoint is accepted only when its "data" holds a non-empty
                    // "list"; otherwise the second endpoint is tried, and its "result" object is
                    // read.
                    val result = BilibiliApi.httpGet(10000, "https://api.bilibili.com/pgc/season/rank/web/list?season_type=$seasonType&day=3", HttpHeaders.build(true, false))
                    if (result != null) {
                        val root = JSONObject(result)
                        dataObj = if (root.optInt("code") == 0) root.optJSONObject("data") else null
                        if (dataObj != null && (dataObj.optJSONArray("list")?.length() ?: 0) > 0) found = true
                    }
                } catch (e: Exception) { Log.w("BilibiliApi", "getPgcRankList new API failed, trying fallback", e) }
                if (!found) {
                    dataObj = try {
                        val result = BilibiliApi.httpGet(10000, "https://api.bilibili.com/pgc/web/rank/list?season_type=$seasonType&day=3", HttpHeaders.build(true, false))
                        if (result != null) { val root = JSONObject(result); if (root.optInt("code") == 0) root.optJSONObject("result") else null } else null
                    } catch (e: Exception) { Log.e("BilibiliApi", "getPgcRankList fallback error", e); null }
                }
                // Null when both endpoints failed.
                if (dataObj != null) rankList(dataObj, categoryIndex) else null
            }
            ListQuery.FILTER -> {
                val spec = enabledCategories.getOrNull(categoryIndex) ?: return null
                val cat = spec.category
                val key = cacheKey(categoryIndex, ListQuery.FILTER)
                val page = if (loadMore) (pageCounters[key] ?: 0) + 1 else 1
                pageCounters[key] = page
                val data = selectedFilters[categoryIndex] ?: emptyMap()
                // Filter values come from the chosen filters. A missing or non-numeric value
                // becomes -1, and text fields default to empty. The keys must match the "field"
                // values of the filter JSON, plus "order".
                val order = data["order"]?.toIntOrNull() ?: -1
                val styleId = data["style_id"]?.toIntOrNull() ?: -1
                val area = data["area"] ?: ""
                val year = data["year"] ?: ""
                val releaseDate = data["release_date"] ?: ""
                val producerId = data["producer_id"]?.toIntOrNull() ?: -1
                val seasonStatus = data["season_status"] ?: ""
                val isFinish = data["is_finish"]?.toIntOrNull() ?: -1
                val spokenLang = data["spoken_language_type"]?.toIntOrNull() ?: -1
                val resp = BilibiliApi.getPgcSeasonIndex(cat.seasonType, page, order,
                    styleId, area, year, releaseDate,
                    seasonStatus, producerId, isFinish, spokenLang)
                if (resp != null) { hasMoreFlags[key] = resp.optInt("has_next", 0) == 1; parseSeasonList(resp) } else null
            }
        }
    }

    /**
     * Keeps only items with a positive season_id and marks RANK as having no more pages. It
     * returns null when there is no "list" array.
     */
    private fun rankList(dataObj: JSONObject, categoryIndex: Int): List<VideoItem>? {
        val arr = dataObj.optJSONArray("list") ?: return null
        val list = ArrayList<VideoItem>()
        for (j in 0 until arr.length()) { val item = arr.getJSONObject(j); if (item.optLong("season_id", 0L) > 0L) list.add(parseSeason(item)) }
        hasMoreFlags[cacheKey(categoryIndex, ListQuery.RANK)] = false
        return list
    }

    /**
     * Modules whose style contains "index" or "banner" are skipped. Items and their sub_items are
     * taken in order, and a season seen before is skipped by season_id, so a season appearing in
     * two modules is listed once.
     */
    private fun aggregateModules(data: JSONObject): List<VideoItem> {
        val modules = data.optJSONArray("modules") ?: return emptyList()
        val categories = ArrayList<VideoItem>(); val seenIds = LinkedHashSet<Long>()
        for (i in 0 until modules.length()) {
            val module = modules.getJSONObject(i)
            val style = module.optString("style", "")
            if (style.contains("index") || style.contains("banner")) continue
            val modItems = module.optJSONArray("items") ?: continue
            for (j in 0 until modItems.length()) {
                val item = modItems.getJSONObject(j)
                val sid = item.optLong("season_id", 0L)
                if (sid > 0L && seenIds.add(sid)) categories.add(parseSeason(item))
                // Also extract sub_items
                item.optJSONArray("sub_items")?.let { subArr ->
                    for (k in 0 until subArr.length()) {
                        val sub = subArr.getJSONObject(k)
                        val subSid = sub.optLong("season_id", 0L)
                        if (subSid > 0L && seenIds.add(subSid)) categories.add(parseSeason(sub))
                    }
                }
            }
        }
        return categories
    }

    fun showTimeline(days: List<JSONObject>) {
        // Needs timelineLayout, which updateTimelineVisibility creates; without it, nothing is
        // built.
        val tl = timelineLayout ?: return
        // Views and the parallel item, card, label and row lists are cleared together, so card
        // indices start again at 0.
        tl.removeAllViews(); timelineItems.clear(); timelineCards.clear()
        timelineDayLabels.clear(); timelineRows.clear()
        if (days.isEmpty()) return
        // Position of the day flagged is_today, or 0 when no day carries the flag.
        val todayIdx = days.indexOfFirst { it.optInt("is_today", 0) == 1 }.coerceAtLeast(0)
        // Weekday names run Monday to Sunday and are indexed by day_of_week 1 to 7.
        val dayNames = arrayOf(context.getString(R.string.pgc_weekday_mon), context.getString(R.string.pgc_weekday_tue), context.getString(R.string.pgc_weekday_wed), context.getString(R.string.pgc_weekday_thu),
            context.getString(R.string.pgc_weekday_fri), context.getString(R.string.pgc_weekday_sat), context.getString(R.string.pgc_weekday_sun))
        val s = scale
        val sidePadding = (12 * s).toInt(); val bottomPadding = (AppPrefs.gridBottomPadding() * s).toInt()
        val scroll = ScrollView(context).apply { isScrollbarFadingEnabled = true; isFocusable = false }
        timelineScroll = scroll
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL; setPadding(sidePadding, (4 * s).toInt(), (8 * s).toInt(), bottomPadding)
        }
        timelineColumn = column
        val labelW = (72 * s).toInt()
        var todayDayRow: LinearLayout? = null
        for ((di, day) in days.withIndex()) {
            val dow = day.optInt("day_of_week", 0); val date = day.optString("date", "")
            val isToday = day.optInt("is_today", 0) == 1; val episodes = day.optJSONArray("episodes")
            // A day_of_week outside 1 to 7 gives an empty name, and the label then shows only the
            // date.
            val count = episodes?.length() ?: 0; val name = if (dow >= 1 && dow <= 7) dayNames[dow - 1] else ""
            val hasEps = count > 0
            // Only days with episodes get top padding.
            val rowPadding = ((if (hasEps) 2 else 0) * s).toInt()
            val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding(0, rowPadding, 0, 0) }
            // The label joins the weekday name and the date with a space and adds the today suffix
            // when the day is flagged.
            val labelText = buildString { append(name); if (date.isNotEmpty()) { if (isNotEmpty()) append(" "); append(date) }; if (isToday) append(context.getString(R.string.pgc_timeline_today_suffix)) }
            val label = TextView(context).apply {
                text = labelText; val color = if (isToday) (if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor())
                    else if (hasEps) (if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()) else (if (AppPrefs.isLightTheme()) 0x42000000 else 0x5CFFFFFF)
                // Today's label uses 16 scaled by the font setting, days without episodes a fixed
                // 9, and other days 14 scaled by the font setting.
                setTextColor(color); val sz = if (isToday) (16.0 * AppPrefs.appFontScale()).toFloat() else if (!hasEps) 9f else (14.0 * AppPrefs.appFontScale()).toFloat()
                ViewUtils.setTextSizeSp(sz, this); typeface = if (isToday) Typeface.DEFAULT_BOLD else Typeface.DEFAULT; maxLines = 1
            }
            timelineDayLabels.add(label)
            row.addView(label, LinearLayout.LayoutParams(labelW, LinearLayout.LayoutParams.WRAP_CONTENT))
            if (isToday) todayDayRow = row
            if (hasEps) {
                val epRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                // Not null here, since count is above 0 only when the episodes array exists.
                val rArr = episodes!!
                for (j in 0 until count) {
                    val ep = rArr.getJSONObject(j)
                    // The next index in timelineItems and timelineCards; the card listeners use it
                    // to reach this episode.
                    val itemIndex = timelineItems.size
                    // The square cover is preferred for the small card; the info panel prefers the
                    // regular cover.
                    var coverUrl = ep.optString("square_cover", ep.optString("cover", ""))
                    val epTitle = ep.optString("title", "")
                    ep.optString("pub_index", "")
                    ep.optString("pub_time", "")
                    val card = LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL; setPadding((3 * s).toInt(), (2 * s).toInt(), (3 * s).toInt(), (2 * s).toInt())
                        background = GradientDrawable().apply { cornerRadius = 4 * s; setColor(Color.TRANSPARENT) }; isFocusable = true
                    }
                    val img = ImageView(card.context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP; Assertions.setRoundedOutline(this, 4 * s); setBackgroundColor(if (AppPrefs.isLightTheme()) Color.WHITE else 0xFF2D2D2D.toInt())
                        if (coverUrl.startsWith("//")) coverUrl = "https:$coverUrl"
                        if (coverUrl.isNotEmpty()) (Glide.with(this).load("$coverUrl@96w_96h_1c.webp").overrideSize(Int.MIN_VALUE, Int.MIN_VALUE).centerCrop() as ImageRequest2).into(this)
                    }
                    card.addView(img, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (40 * s).toInt()))
                    val epLabel = TextView(card.context).apply {
                        text = epTitle; setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()); ViewUtils.setTextSizeSp(9f, this)
                        maxLines = 1; ellipsize = TextUtils.TruncateAt.END; setPadding(0, (1 * s).toInt(), 0, 0)
                    }
                    card.addView(epLabel)
                    card.onFocusChangeListener = FocusHighlightListener2(card, this, itemIndex, epLabel)
                    card.setOnClickListener(ItemClickListener4(this, itemIndex, card))
                    card.setOnKeyListener(KeyNavigationListener2(itemIndex, 3, this))
                    // The marker pairs the day index and the episode index with the episode JSON.
                    timelineItems.add(ItemMarker(di, j, ep))
                    timelineCards.add(card)
                    epRow.addView(card, LinearLayout.LayoutParams((64 * s).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT).apply { rightMargin = (3 * s).toInt() })
                }
                // Rows with more than three episodes get a horizontal scroll that fills the rest
                // of the width; shorter rows are added directly.
                if (count > 3) {
                    val epScroll = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false; isFocusable = false; addView(epRow) }
                    row.addView(epScroll, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                } else { row.addView(epRow) }
            }
            row.background = GradientDrawable().apply { cornerRadius = 4 * s; setColor(Color.TRANSPARENT) }
            timelineRows.add(row); timelineColumn?.addView(row)
        }
        timelineScroll?.addView(timelineColumn)
        // Scrolling to today's row is posted to run after the current pass.
        todayDayRow?.let { tr -> timelineScroll?.post(WorkerTask(tr, this, 29)) }
        val divider = View(context).apply { setBackgroundColor(if (AppPrefs.isLightTheme()) 0x14000000 else 0x1AFFFFFF) }
        val infoSpacing = (16 * s).toInt(); val infoVSpacing = (8 * s).toInt(); val infoGap = (6 * s).toInt()
        val infoPanel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL; setPadding(infoSpacing, infoVSpacing, sidePadding, infoVSpacing)
        }
        // The info panel cover is 140 scaled units wide with a 3:2 height; at scale 2.0 that is
        // 280x420.
        val panelW = (140 * s).toInt(); val panelH = (panelW * 3f / 2f).toInt()
        val cover = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP; Assertions.setRoundedOutline(this, 8 * s)
            setBackgroundColor(if (AppPrefs.isLightTheme()) Color.WHITE else 0xFF2D2D2D.toInt())
        }
        coverView = cover
        infoPanel.addView(cover, LinearLayout.LayoutParams(panelW, panelH))
        infoPanel.addView(View(context), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, infoGap))
        val title = TextView(context).apply {
            setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
            ViewUtils.setTextSizeSp((18.0 * AppPrefs.appFontScale()).toFloat(), this); typeface = Typeface.DEFAULT_BOLD; maxLines = 2; ellipsize = TextUtils.TruncateAt.END
        }
        titleView = title
        infoPanel.addView(title)
        val subtitle = TextView(context).apply {
            setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt()); ViewUtils.setTextSizeSp((14.0 * AppPrefs.appFontScale()).toFloat(), this); setPadding(0, (3 * s).toInt(), 0, 0)
        }
        subtitleView = subtitle
        infoPanel.addView(subtitle)
        val follows = TextView(context).apply {
            setTextColor(if (AppPrefs.isLightTheme()) 0x61000000 else 0x85FFFFFF.toInt()); ViewUtils.setTextSizeSp((14.0 * AppPrefs.appFontScale()).toFloat(), this); setPadding(0, (2 * s).toInt(), 0, 0)
        }
        followsView = follows
        infoPanel.addView(follows)
        // The timeline and the info panel split the width 6:4, with a divider one scaled pixel
        // wide between them.
        tl.addView(scroll, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 6f))
        tl.addView(divider, LinearLayout.LayoutParams((1 * s).toInt(), LinearLayout.LayoutParams.MATCH_PARENT))
        tl.addView(infoPanel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f))
        // The first card whose groupKey equals today's day index becomes the start card, or card 0
        // when none matches.
        val focusIdx = timelineItems.indexOfFirst { it.groupKey == todayIdx }.coerceAtLeast(0)
        todayItemIndex = focusIdx; pendingFocusIndex = focusIdx
        // The info panel shows the start card's episode before any card takes focus.
        if (timelineItems.isNotEmpty()) bindTimelineItem(pendingFocusIndex)
    }

    // ─── UI Helpers ───

    fun refreshCategoryStyles() {
        for ((index, tv) in categoryViews.withIndex()) {
            // A focused tab keeps the focus style from onTabFocusChanged; only unfocused tabs are
            // restyled.
            if (!tv.hasFocus()) {
                (tv.background as GradientDrawable).run {
                    setColor(if (index == categoryIndex) MediaUtils.getOverlayColor(active) else Color.TRANSPARENT)
                }
                tv.setTextColor(if (index == categoryIndex) {
                    if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                } else {
                    if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
                })
            }
        }
    }

    fun refreshEntryStyles() {
        for ((index, tv) in entryViews.withIndex()) {
            // Each tab's list is looked up by its position in currentEntries.
            val entry = currentEntries[index]
            if (!tv.hasFocus()) {
                (tv.background as GradientDrawable).run {
                    setColor(if (entry == currentEntry) {
                        if (AppPrefs.isLightTheme()) 0x14000000 else 0x33FFFFFF
                    } else Color.TRANSPARENT)
                }
                tv.setTextColor(if (entry == currentEntry) {
                    if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                } else {
                    if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
                })
            }
        }
    }

    /**
     * Order matters here: scroll state and the last list are saved under the old index before
     * categoryIndex changes, because cacheKey() reads the current fields. The list bar is rebuilt
     * before the new list is picked, and the old view is captured before updateTimelineVisibility
     * changes which view is visible.
     */
    fun selectCategory(index: Int) {
        if (index == categoryIndex) return
        focusHelper.finishLoading(false)
        // The animation direction is 1 when moving right and -1 when moving left.
        val dir = if (index > categoryIndex) 1 else -1
        val oldEntry = currentEntry
        scrollStates[cacheKey()] = contentGrid.layoutManager?.onSaveInstanceState()
        lastEntryByCategory[categoryIndex] = currentEntry
        categoryIndex = index
        buildEntryBar()
        // Returns to the list last used in that category if it still exists, else the first
        // non-FILTER list.
        currentEntry = lastEntryByCategory[index]?.takeIf { it in currentEntries } ?: (currentEntries.firstOrNull { it != ListQuery.FILTER } ?: ListQuery.RECOMMEND)
        refreshCategoryStyles()
        refreshEntryStyles()
        val oldView: ViewGroup? = if (oldEntry == ListQuery.TIMELINE) timelineLayout else contentGrid
        updateTimelineVisibility()
        val newView: ViewGroup? = if (currentEntry == ListQuery.TIMELINE) timelineLayout else contentGrid
        animateContentSwitch(oldView, newView, dir)
        showCurrentContent()
        checkPendingRefresh()
    }

    /** Smoothly scroll a horizontal tab bar so the given tab view is fully visible. */
    fun scrollTabIntoView(scroll: HorizontalScrollView, tab: TextView) {
        val scrollLeft = scroll.scrollX
        val scrollRight = scrollLeft + scroll.width
        val tabLeft = tab.left
        val tabRight = tab.right
        if (tabLeft < scrollLeft) scroll.smoothScrollTo(tabLeft - (20 * scale).toInt(), 0)
        else if (tabRight > scrollRight) scroll.smoothScrollTo(tabRight - scroll.width + (20 * scale).toInt(), 0)
    }

    /**
     * Switches lists inside the current category. The direction comes from the two positions, so
     * moving from position 1 to 3 gives 1. Scroll state is saved under the old key before
     * currentEntry changes.
     */
    fun selectEntry(entry: ListQuery) {
        if (entry == currentEntry) return
        focusHelper.finishLoading(false)
        val oldIdx = currentEntries.indexOf(currentEntry)
        val dir = if (currentEntries.indexOf(entry) > oldIdx) 1 else -1
        val oldEntry = currentEntry
        val oldView: ViewGroup? = if (oldEntry == ListQuery.TIMELINE) timelineLayout else contentGrid
        scrollStates[cacheKey()] = contentGrid.layoutManager?.onSaveInstanceState()
        currentEntry = entry
        refreshEntryStyles()
        updateTimelineVisibility()
        val newView: ViewGroup? = if (currentEntry == ListQuery.TIMELINE) timelineLayout else contentGrid
        animateContentSwitch(oldView, newView, dir)
        showCurrentContent()
        checkPendingRefresh()
    }

    fun showCurrentContent() {
        // The timeline has its own loading path.
        if (currentEntry == ListQuery.TIMELINE) { loadTimeline(); return }
        val k = cacheKey()
        val cached = listCache[k]
        // An empty cached list counts as missing and triggers a request. A cached list restores
        // its saved scroll state, or scrolls to the top when none is saved.
        if (!cached.isNullOrEmpty()) {
            contentAdapter.replaceItems(cached)
            val state = scrollStates[k]
            if (state != null) contentGrid.layoutManager?.onRestoreInstanceState(state)
            else contentGrid.scrollToPosition(0)
        } else {
            contentAdapter.replaceItems(emptyList<Any>())
            requestContent()
        }
    }

    /**
     * Both views are reset first so an interrupted transition leaves no partial alpha, offset or
     * scale. The same view on both sides uses the shared switch animation. Otherwise mode 0 skips
     * animation, 1 crossfades, 2 slides, and 3 fades in from 95% scale.
     */
    fun animateContentSwitch(oldView: ViewGroup?, newView: ViewGroup?, dir: Int) {
        if (oldView == null || newView == null) return
        contentGrid.run { animate().cancel(); alpha = 1f; translationX = 0f; scaleX = 1f; scaleY = 1f }; timelineLayout?.run { animate().cancel(); alpha = 1f; translationX = 0f; scaleX = 1f; scaleY = 1f }
        if (oldView === newView) { MediaUtils.animateViewSwitch(newView, dir); return }
        val mode = AppPrefs.transitionAnimationMode(); if (mode == 0) return
        val duration = AppPrefs.transitionFadeInMs().toLong()
        oldView.visibility = View.VISIBLE; oldView.bringToFront()
        // The header is brought to the front last so the animating views stay under it.
        newView.visibility = View.VISIBLE; headerLayout.bringToFront()
        when (mode) {
            1 -> { newView.alpha = 0f; oldView.animate().alpha(0f).setDuration(duration).withEndAction(ViewAnimator(oldView, 6)).start(); newView.animate().alpha(1f).setDuration(duration).start() }
            // With dir 1, the old view slides left by its own width and the new view enters from
            // the right.
            2 -> { val shift = oldView.width.toFloat() * dir; oldView.animate().translationX(-shift).setDuration(duration).withEndAction(ViewAnimator(oldView, 7)).start(); newView.translationX = shift; newView.animate().translationX(0f).setDuration(duration).start() }
            3 -> { newView.alpha = 0f; newView.scaleX = 0.95f; newView.scaleY = 0.95f; oldView.animate().alpha(0f).setDuration(duration).withEndAction(ViewAnimator(oldView, 8)).start(); newView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).start() }
        }
    }

    /**
     * The timeline container is created lazily the first time TIMELINE is shown and reused after
     * that; the grid and the timeline are never visible together.
     */
    fun updateTimelineVisibility() {
        val grid: View = contentGrid
        if (currentEntry == ListQuery.TIMELINE) {
            grid.visibility = View.GONE
            if (timelineLayout == null) {
                val layout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; visibility = View.GONE }
                timelineLayout = layout
                addView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                headerLayout.viewTreeObserver.addOnGlobalLayoutListener(PaddingLayoutListener(this, 0))
            }
            timelineLayout!!.visibility = View.VISIBLE
        } else {
            grid.visibility = View.VISIBLE
            timelineLayout?.visibility = View.GONE
        }
    }

    fun focusEntryIfNeeded(index: Int) {
        // The shake starts only when nothing is loading, the tab is the current list, and that
        // list is not FILTER.
        if (loading || index != currentEntries.indexOf(currentEntry) || currentEntry == ListQuery.FILTER) return
        entryFocus.startShake()
    }

    /**
     * Fills the info panel from the episode at this index; an index out of range is ignored. The
     * subtitle joins the non-empty pub_index and pub_time, and a follows value of "-" is hidden.
     */
    fun bindTimelineItem(itemIndex: Int) {
        val marker = timelineItems.getOrNull(itemIndex) ?: return
        val ep = marker.json
        titleView?.text = ep.optString("title", "")
        subtitleView?.text = listOf(ep.optString("pub_index", ""), ep.optString("pub_time", "")).filter { it.isNotEmpty() }.joinToString("  ·  ")
        val follows = ep.optString("follows", "")
        followsView?.text = if (follows.isNotEmpty() && follows != "-") context.getString(R.string.pgc_timeline_follows, follows) else ""
        var coverUrl = ep.optString("cover", ep.optString("square_cover", ""))
        if (coverUrl.startsWith("//")) coverUrl = "https:$coverUrl"
        coverView?.let { img -> if (coverUrl.isNotEmpty()) (Glide.with(img).load("$coverUrl@280w_420h_1c.webp").overrideSize(Int.MIN_VALUE, Int.MIN_VALUE).centerCrop() as ImageRequest2).into(img) }
    }

    // ─── Cache Keys ───

    fun cacheKey(index: Int = categoryIndex, entry: ListQuery = currentEntry): String {
        // For example, "2:HOT:". The trailing colon is part of the key, so swapCategoryKeys can
        // match prefixes like "2:".
        return "$index:${entry.name}:"
    }

    fun ensureContent() {
        // 分类列表为空时跳过
        if (enabledCategories.isEmpty()) return
        // 当前交互项不在允许列表中时，回退到第一个可用 entry
        if (currentEntry !in currentEntries) {
            currentEntry = currentEntries.firstOrNull { it != ListQuery.FILTER }
                ?: currentEntries.firstOrNull()
                ?: ListQuery.RECOMMEND
        }
        updateTimelineVisibility()
        if (currentEntry == ListQuery.TIMELINE) { loadTimeline(); return }
        val key = cacheKey()
        // Requests only when the key has no cached entry at all; an empty cached list counts as
        // loaded here, unlike in showCurrentContent.
        if (listCache[key] == null) requestContent()
    }
}
