/*
 * A four-tab feed page (sourceIndex 0 to 3) that loads cards page by page on background threads,
 * caches them per account in preferences and shows them in a grid, with an optional side list of
 * authors (the rail) beside the grid on tab 0. The constructor builds the views, then calls
 * rebuildTabs, updateLayout and bindTabNavigation in that order. After that, selectTab, loadTab
 * and refresh decide for each tab whether to show in-memory items, restore the preference cache or
 * call fetchPage. Per-tab state lives in itemsByTab, scrollStates and the four offset strings, all
 * keyed by sourceIndex, and the loading flag gates fetches that are not refreshes. The parse
 * methods turn feed JSON entries into VideoItem cards, and the companion adds static helpers that
 * take the view as an argument.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.FocusFinder
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * deliver, onResult and getState near the end are the overrides for the two listener interfaces.
 * Construction fails at once if no positive screen width was recorded, because every size below is
 * derived from scale.
 */
class DynamicFeedView(
    activity: NativeMainActivity,
    @JvmField val backHandler: MainActivityAction,
    @JvmField val eventSink: ClickAction2
) : FrameLayout(activity), ResultListener2, ResultCallback6 {
    /**
     * Uid of the rail entry that filters tab 0. The value 0 means no single author and matches
     * rail position 0 in selectedItemIdAt. Leaving tab 0 resets it and drops the tab-0 items.
     */
    @JvmField var selectedItemId = 0L
    /**
     * Set true as soon as loadRail starts. It is set false again when a load returns no entries,
     * on detach and in refreshIfStale. updateLayout, loadTab and ensureRailLoaded start no new
     * load while it is true.
     */
    var railLoaded = false
    @JvmField var railToggle: ImageView? = null
    /**
     * Counts the delayed retries after an empty rail result. onRailLoaded stops retrying at 5 and
     * resets the count to 0 on success.
     */
    var railRetryCount = 0
    var pendingTabIndex: Int? = null
    /**
     * Holds a sourceIndex, not a position in tabDefs. With the video tab disabled, the first
     * visible tab can have sourceIndex 1 while sitting at position 0.
     */
    @JvmField var currentTab = 0
    /**
     * The first rebuildTabs picks the first enabled tab. Later rebuilds keep currentTab unless its
     * tab was disabled.
     */
    var tabsInitialized = false
    /**
     * Set by fetchPage. While it is true, a fetchPage that is not a refresh returns at once with
     * onDone(false), and refresh cancels instead of fetching. In this class it is cleared only on
     * the no-login path of fetchPage.
     */
    @JvmField var loading = false
    /**
     * Handle stored by deliver. refresh invokes and drops it while a load is running, and the
     * no-login path of fetchPage does the same.
     */
    @JvmField var cancelable: ItemSource? = null
    /** Adapter position of the card last opened from the grid (DynamicItemAction sets it). */
    @JvmField var lastFocusedPosition = -1

    /**
     * The sourceIndex of each entry selects its offset string, cache keys and refresh-time key in
     * the when blocks below. The key is what enabledTabs matches against the enabled-tabs and
     * order preferences.
     */
    val tabs: List<DynamicCategory> = listOf(
        DynamicCategory(R.string.dynamic_tab_video, 0, "video"),
        DynamicCategory(R.string.dynamic_tab_gallery, 1, "gallery"),
        DynamicCategory(R.string.dynamic_tab_column, 2, "column"),
        DynamicCategory(R.string.dynamic_tab_misc, 3, "misc")
    )

    /**
     * Ratio of the screen width to a 960 px baseline; every pixel size in this class is a baseline
     * value times scale. Example: a 1920 px wide screen gives 2.0, so a spacing of 20 becomes 40
     * px.
     */
    @JvmField val scale: Float

    init {
        val screenWidth = AppContextHolder.screenWidthPx.takeIf { it > 0 }
            ?: error("ScreenAdapter not initialized — call init(context) first")
        scale = screenWidth / 960f
    }

    /**
     * Carries the rail retries posted by onRailLoaded. onDetachedFromWindow removes all its
     * callbacks, so no retry runs after detach.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    var activeRegion: ActiveRegion = ActiveRegion.SIDEBAR

    /**
     * Pagination cursor per tab. Empty means the next fetch starts at the first page, and
     * hasCachedTab reads a non-empty cursor as more pages being available. cacheItems saves the
     * cursors with the items and loadOffset restores them.
     */
    @JvmField var videoOffset: String = ""
    @JvmField var drawOffset: String = ""
    @JvmField var articleOffset: String = ""
    @JvmField var miscOffset: String = ""

    /**
     * Cards in memory per sourceIndex. A present key makes loadTab skip both the cache and the
     * network, so code that wants a reload removes the key first.
     */
    @JvmField val itemsByTab = LinkedHashMap<Int, MutableList<VideoItem>>()
    /**
     * Layout-manager state saved when a tab is left. selectTab restores it when the tab's items
     * are still in memory, and it is cleared together with itemsByTab.
     */
    val scrollStates = LinkedHashMap<Int, Parcelable?>()
    /**
     * Tabs whose cache age reportFreshness has already sent. Nothing in this class clears it, so
     * each tab reports at most once per view instance.
     */
    val reportedTabs = LinkedHashSet<Int>()
    /**
     * Each URL here is evicted from PlayUrlCache when the view is detached.
     */
    @JvmField val cachedImageUrls = ArrayList<String>()
    /**
     * tabViews and tabDefs are parallel: index i of one belongs to index i of the other.
     * rebuildTabs refills both together, and updateTabStyles and tabFocusables rely on that
     * pairing.
     */
    @JvmField val tabViews = ArrayList<TextView>()
    @JvmField val tabDefs = ArrayList<DynamicCategory>()
    /**
     * Rail adapter position p maps to railItems[p - 1]. Position 0 stands for id 0, as
     * selectedItemIdAt shows.
     */
    @JvmField val railItems = ArrayList<DynUpItem>()
    /**
     * Mids with pending updates, copied from the badge controller in bindRailBadges. selectUp
     * removes a mid once that author is opened.
     */
    @JvmField val railBadgeIds = LinkedHashSet<Long>()
    @JvmField val railAdapter = MultiTypeAdapter(0, this)
    /**
     * Reused by tabFocusables, which replaces its contents on every call.
     */
    val focusables = ArrayList<View>()
    @JvmField val focusController = RotatingFocusController(
        EdgeAction(this, 0),
        EdgeAction(this, 2),
        NavigateAction(this, 1),
        MainActivityAction(activity, 0)
    )

    /**
     * Replaced by updateLayout whenever the column count changes, because the decoration keeps the
     * count it was built with.
     */
    lateinit var gridSpacing: SpacingDecoration
    @JvmField val gridView: ScreenGridView
    @JvmField val gridAdapter: SelectionAdapter
    lateinit var railView: FadingRecyclerView
    lateinit var contentRow: LinearLayout
    @JvmField val loadingSpinner: ProgressBar
    val emptyView: TextView
    lateinit var categoryBar: LinearLayout
    @JvmField val scrollHelper: OverlayLoader

    init {
        // Children are added in z-order: the content row first, then the spinner and empty text,
        // and the tab bar last so that it draws over the top of both lists.
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        // Built for the full column count. updateLayout swaps it out when the rail takes a column
        // away.
        gridSpacing = SpacingDecoration((20 * scale).toInt(), (10 * scale).toInt(), videoGridColumns)
        val sidePadding = (12 * scale).toInt()
        // Temporary top inset. Once the tab bar exists, its measured height replaces this value
        // for both lists.
        val topPadding = (60 * scale).toInt()
        gridView = ScreenGridView(activity).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(
                sidePadding, topPadding,
                sidePadding, (AppPrefs.gridBottomPadding() * scale).toInt()
            )
            setColumns(videoGridColumns)
            setHasFixedSize(true)
            ViewUtils.configureAdaptiveGrid(this, videoGridColumns)
            addItemDecoration(gridSpacing)
            onLeftEdge = EdgeAction(this@DynamicFeedView, 3)
            onTopEdge = EdgeAction(this@DynamicFeedView, 4)
        }

        gridAdapter = SelectionAdapter(
            DynamicItemAction(this, 0),
            DynamicItemAction(this, 1),
            EdgeAction(this, 5),
            EdgeAction(this, 6),
            NavigateAction(this, 0),
            columns = videoGridColumns
        )
        gridView.adapter = gridAdapter

        // The rail shares the grid's top padding so both lists start under the tab bar. It starts
        // GONE and updateLayout shows it only for tab 0 with the rail preference on.
        val railPadding = (8 * scale).toInt()
        railView = FadingRecyclerView(activity).apply {
            setBackgroundColor(Color.TRANSPARENT)
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = railAdapter
            // With clipToPadding off, rail rows scroll through the padded area under the tab bar
            // instead of being cut at the padding edge.
            clipToPadding = false
            setPadding(
                railPadding, topPadding,
                railPadding, (AppPrefs.gridBottomPadding() * scale).toInt()
            )
            visibility = GONE
            setTag(R.id.content_grid_exempt, true)
        }

        contentRow = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // The rail has weight 1 and the grid has columns - 1. With 4 columns and the rail visible,
        // the rail gets a quarter of the row. While the rail is GONE, the grid is the only visible
        // weighted child and takes the full width.
        contentRow.addView(railView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        contentRow.addView(gridView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, videoGridColumns - 1f))
        addView(contentRow, FrameLayout.LayoutParams(-1, -1))

        loadingSpinner = ProgressBar(activity).apply {
            visibility = GONE
        }
        val spinnerSize = (48 * scale).toInt()
        addView(loadingSpinner, FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER))

        emptyView = TextView(activity).apply {
            text = activity.getString(R.string.common_login_required)
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), this)
            gravity = Gravity.CENTER
            visibility = GONE
        }
        addView(emptyView, FrameLayout.LayoutParams(-1, -1))

        val topBar = FrameLayout(activity).apply {
            setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFF1F2F4.toInt() else AppPrefs.mainBackgroundColor())
        }
        val scrollView = HorizontalScrollView(activity).apply {
            isHorizontalScrollBarEnabled = false
        }
        categoryBar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(sidePadding, railPadding, sidePadding, 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        // The order matters. rebuildTabs fills categoryBar and sets currentTab, updateLayout then
        // reads currentTab to pick the columns and rail visibility, and bindTabNavigation needs
        // the finished tab views.
        rebuildTabs()
        updateLayout()
        bindTabNavigation()
        scrollView.addView(categoryBar)
        topBar.addView(scrollView, FrameLayout.LayoutParams(-1, -2))

        addView(topBar, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))

        // The bar is measured only after its tabs are added, and 4 * scale leaves a gap below it.
        // Example: an 80 px bar at scale 2 gives a top padding of 88 px for both lists.
        val tabBarHeight = BiliUtil.measureHeight(topBar) + (4 * scale).toInt()
        gridView.setPadding(gridView.paddingLeft, tabBarHeight, gridView.paddingRight, gridView.paddingBottom)
        railView.setPadding(railView.paddingLeft, tabBarHeight, railView.paddingRight, railView.paddingBottom)

        topBar.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(topBar, this, 0))

        // Created last because it needs the finished grid.
        scrollHelper = OverlayLoader(this, gridView, EdgeAction(this, 1))
        updateTabStyles()
    }

    /**
     * These properties are declared after both init blocks. Kotlin runs initializers in
     * declaration order, so they are still unset while the constructor code above runs.
     */
    val pageSize = 100
    @JvmField val keyHandler = CardOptionsHelper(this)

    /**
     * Loads a page of the given tab in the background.
     * [withTopId] passes the id of the first cached item along; [silent] keeps the spinner hidden.
     */
    fun fetchPage(
        tab: Int,
        refresh: Boolean,
        withTopId: Boolean = false,
        silent: Boolean = false,
        onDone: ValueTransform? = null
    ) {
        // A fetch that is not a refresh never overlaps a running load; the caller's callback still
        // gets false so it can finish its own state.
        if (!refresh && loading) {
            onDone?.invoke(false)
            return
        }
        // Counts as logged in only with a non-empty sessdata preference and a session that is not
        // expired. The same test is repeated in loadRail, onTabsChanged, loadTab and selectTab.
        val hasLogin = AccountStore.getActivePrefs()
            ?.getString("sessdata", null)
            ?.isNotEmpty() == true && !AccountStore.isActiveSessionExpired()
        if (hasLogin) {
            loading = true
            // The spinner stays hidden for silent fetches and while the scroll helper's own
            // indicator is visible, so two loading indicators never show at once.
            if (!silent && !scrollHelper.visible) {
                loadingSpinner.visibility = VISIBLE
            }
            // A refresh starts the tab from its first page by clearing the cursor that the loader
            // reads.
            if (refresh) {
                when (tab) {
                    0 -> videoOffset = ""
                    1 -> drawOffset = ""
                    2 -> articleOffset = ""
                    3 -> miscOffset = ""
                }
            }
            // The id of the first card in memory is read here, on the calling thread, before
            // refresh removes the tab's items.
            var topId: String? = null
            if (withTopId) {
                topId = itemsByTab[tab]?.firstOrNull()?.bvid
            }
            Thread(FeedLoader(this, tab, silent, onDone, refresh, withTopId, topId)).start()
            return
        }
        // Without a login the tab is emptied: the prompt is shown, the cards are dropped and every
        // loading indicator is reset. Any pending cancel handle runs, and onDone gets false.
        emptyView.visibility = VISIBLE
        itemsByTab.remove(tab)
        gridAdapter.replaceItems(emptyList<Any>())
        loading = false
        loadingSpinner.visibility = GONE
        scrollHelper.finishLoading(true)
        cancelable?.invoke()
        cancelable = null
        onDone?.invoke(false)
    }

    /**
     * Null when the context is not a NativeMainActivity, so every caller goes through a safe call.
     */
    private val badgeController: BadgeUpdater?
        get() = (context as? NativeMainActivity)?.liveState()

    /**
     * One column fewer while the rail shows, but never below 1. Example: 4 columns become 3; 1
     * column stays 1.
     */
    private val effectiveColumns: Int
        get() = if (railVisibleNow) (videoGridColumns - 1).coerceAtLeast(1) else videoGridColumns

    private val videoGridColumns: Int
        get() = AppPrefs.videoGridColumns()

    /**
     * True only on tab 0 with the rail preference switched on; the tab bar's toggle flips that
     * preference.
     */
    private val railVisibleNow: Boolean
        get() = currentTab == 0 && AppPrefs.getBoolPref("dynamic_up_rail_enabled", false)

    /**
     * Works only when the alternate tab-switching preference is on. The search is limited to
     * contentRow, so focus can move between grid and rail. It returns false when no view is found
     * or the found view refuses focus.
     */
    fun focusNext(view: View, direction: Int): Boolean {
        if (!AppPrefs.isTabSwitchAlternate()) return false
        return FocusFinder.getInstance().findNextFocus(contentRow, view, direction)?.requestFocus() ?: false
    }

    fun scrollRailToSelection() {
        // The +1 turns a railItems index into an adapter position, and a missing id gives 0.
        // Example: the selected uid at index 2 gives position 3. With 3 adapter items that is
        // capped at 2, and with an empty adapter the -1 falls back to 0.
        val position = railItems.indexOfFirst { it.uid == selectedItemId } + 1
        val safePosition = position.coerceAtMost(railAdapter.itemCount - 1)
        railView.focusItem(if (safePosition >= 0) safePosition else 0)
    }

    fun focusRail(): Boolean {
        // Focus moves to the rail only when it is shown and has entries; a false result leaves the
        // caller to choose another target.
        if (railVisibleNow && railAdapter.itemCount != 0) {
            scrollRailToSelection()
            return true
        }
        return false
    }

    fun handleBack() {
        // Without the rail, back goes straight to the host's back action. With the rail, back
        // first tries to move left inside the content row and otherwise jumps to the rail's
        // selected entry.
        if (!railVisibleNow) {
            backHandler()
            return
        }
        val focused = gridView.findFocus()
        if (focused != null && focusNext(focused, View.FOCUS_LEFT)) return
        scrollRailToSelection()
    }

    fun hasCachedTab(tab: Int) = when (tab) {
        // True when the tab has a non-empty pagination cursor, meaning a further page can be
        // requested; tabs outside 0 to 3 give false.
        0 -> videoOffset.isNotEmpty()
        1 -> drawOffset.isNotEmpty()
        2 -> articleOffset.isNotEmpty()
        3 -> miscOffset.isNotEmpty()
        else -> false
    }

    fun bindTabNavigation() {
        // Has to run again after each rebuildTabs, because the tab views and the toggle in the
        // focus list are new objects then.
        BindingHelper.bindFocusHandlers(
            tabFocusables(),
            EdgeAction(this, 8),
            DynamicItemAction(this, 3),
            DynamicItemAction(this, 4),
            onSelect = DynamicItemAction(this, 5),
            focusController = focusController
        )
    }

    fun loadRail() {
        val hasLogin = AccountStore.getActivePrefs()?.getString("sessdata", null)?.isNotEmpty() == true && !AccountStore.isActiveSessionExpired()
        if (!hasLogin) return
        railLoaded = true
        // Cached names and avatars are shown at once only when the rail is still empty, then a
        // background task loads fresh data.
        if (railItems.isEmpty()) {
            val cached = loadCachedRail()
            if (cached.isNotEmpty()) railAdapter.replaceItems(cached)
        }
        Thread(RailTask(this, 1)).start()
    }

    private fun loadCachedRail(): List<DynUpItem> {
        // Entries without an object or a positive uid are dropped, and every restored entry starts
        // without an update mark. Unreadable JSON yields an empty list instead of an error.
        val raw = AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_rail"), null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            val list = mutableListOf<DynUpItem>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i)
                val uid = o?.optLong("uid", 0) ?: 0L
                val item: DynUpItem? = if (o != null && uid > 0) {
                    val name = o.optString("name", "")
                    val face = o.optString("face", "")
                    DynUpItem(uid, name, face, false)
                } else {
                    null
                }
                item?.let { list.add(it) }
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun onTabNearEnd(tab: Int, count: Int) {
        // Fills short tabs without user scrolling: only the visible tab is fetched, and only while
        // it holds fewer cards than max(columns * 4, 12) and a cursor remains. Example: 5 columns
        // target 20 cards, 2 columns target 12.
        if (count <= 0) return
        if (tab != currentTab) return
        val targetSize = (videoGridColumns * 4).coerceAtLeast(12)
        val currentSize = itemsByTab[tab]?.size ?: 0
        if (currentSize < targetSize && hasCachedTab(tab)) {
            fetchPage(tab, false, silent = true, onDone = ToggleAction3(this, tab, count))
        }
    }

    fun focusRailItem(position: Int, direction: Int) {
        // When the target row is already laid out, the rail scrolls just far enough to show it
        // fully between the paddings, then gives it focus.
        val target = position + direction
        val layoutManager = railView.layoutManager as LinearLayoutManager
        val view = railView.findViewHolderForAdapterPosition(target)?.itemView
        if (view != null) {
            val top = layoutManager.getDecoratedTop(view)
            val bottom = layoutManager.getDecoratedBottom(view)
            val start = railView.paddingTop
            val end = railView.height - railView.paddingBottom
            // A negative value scrolls up. Example: top at 10 with padding start 60 scrolls by
            // -50; a row already inside the bounds gives 0 and no scroll.
            val scrollBy = if (top < start) top - start else if (bottom > end) bottom - end else 0
            if (scrollBy != 0) railView.scrollBy(0, scrollBy)
            view.requestFocus()
            return
        }
        // The target has no view yet, so the rail scrolls by position: moving up puts the target
        // at the top, moving down puts it where the current row's height would end at the bottom.
        val currentView = railView.findViewHolderForAdapterPosition(position)?.itemView ?: return
        val offset = when {
            direction < 0 -> 0
            else -> railView.height - railView.paddingTop - railView.paddingBottom - layoutManager.getDecoratedMeasuredHeight(currentView)
        }
        layoutManager.scrollToPositionWithOffset(target, if (offset >= 0) offset else 0)
        // Posted so it runs after the scroll request above.
        railView.post(TaskRunnable4(target, 3, railView))
    }

    fun parseArticle(item: JSONObject): VideoItem? {
        // A missing modules, module_dynamic or major object gives null, and so does any major type
        // other than article or opus.
        val modules = item.optJSONObject("modules") ?: return null
        val dynamic = modules.optJSONObject("module_dynamic") ?: return null
        val major = dynamic.optJSONObject("major") ?: return null
        val type = major.optString("type")
        val author = modules.optJSONObject("module_author")
        val stat = modules.optJSONObject("module_stat")
        val likes = stat?.optJSONObject("like")?.optLong("count", 0L) ?: 0L
        val comments = stat?.optJSONObject("comment")?.optLong("count", 0L) ?: 0L
        val descText = dynamic.optJSONObject("desc")?.optString("text", "") ?: ""
        if (type == "MAJOR_TYPE_ARTICLE") {
            val article = major.optJSONObject("article") ?: return null
            val covers = article.optJSONArray("covers")
            // Protocol-relative cover URLs get a scheme through normalizeUrl; an article without
            // covers gets an empty cover.
            val cover = if (covers != null && covers.length() > 0) normalizeUrl(covers.getString(0)) else ""
            val articleId = article.optLong("id", 0L)
            // The card id is the article id with a cv prefix, and the same number is the comment
            // target with type 12.
            val id = "cv$articleId"
            val title = article.optString("title", context.getString(R.string.dynamic_article_default_title))
            val authorName = author?.optString("name", "") ?: ""
            val face = normalizeUrl(author?.optString("face", "") ?: "")
            val mid = author?.optLong("mid", 0L) ?: 0L
            val pubTs = author?.optLong("pub_ts", 0L) ?: 0L
            val label = article.optString("label", "")
            return VideoItem(
                id, title, cover, authorName, face, mid, likes, comments, 0, pubTs,
                badge = label,
                dynamicDesc = descText,
                dynamicCommentOid = articleId,
                dynamicCommentType = 12
            )
        } else if (type == "MAJOR_TYPE_OPUS") {
            val opus = major.optJSONObject("opus") ?: return null
            var title = opus.optString("title", "")
            val summaryText = opus.optJSONObject("summary")?.optString("text", "") ?: ""
            val images = ArrayList<String>()
            var width = 0
            var height = 0
            val pics = opus.optJSONArray("pics")
            if (pics != null) {
                for (i in 0 until pics.length()) {
                    val pic = pics.optJSONObject(i) ?: continue
                    val url = normalizeUrl(pic.optString("url", ""))
                    if (url.isNotEmpty()) images.add(url)
                    // Width and height come from the first pic entry only, as the cover's aspect
                    // ratio.
                    if (i == 0) {
                        width = pic.optInt("width", 0)
                        height = pic.optInt("height", 0)
                    }
                }
            }
            val cover = images.firstOrNull() ?: normalizeUrl(author?.optString("face", "") ?: "")
            if (title.isEmpty()) {
                // An untitled opus takes its summary as title, cut to 60 characters plus "...".
                // Example: a 75-character summary gives a 63-character title. Without a summary,
                // the localized default title is used.
                title = if (summaryText.isNotEmpty()) {
                    if (summaryText.length > 60) summaryText.substring(0, 60) + "..." else summaryText
                } else {
                    context.getString(R.string.dynamic_article_default_title)
                }
            }
            val id = item.optString("id_str", "")
            val basic = item.optJSONObject("basic")
            // The comment id is read as a string and parsed, so a value that is missing or not
            // numeric gives 0. The comment type defaults to 12 here.
            val commentOid = basic?.optString("comment_id_str", "0")?.toLongOrNull() ?: 0L
            val authorName = author?.optString("name", "") ?: ""
            val face = normalizeUrl(author?.optString("face", "") ?: "")
            val mid = author?.optLong("mid", 0L) ?: 0L
            val pubTs = author?.optLong("pub_ts", 0L) ?: 0L
            val description = if (summaryText.isNotEmpty()) summaryText else descText
            val commentType = basic?.optInt("comment_type", 12) ?: 12
            return VideoItem(
                id, title, cover, authorName, face, mid, likes, comments, 0, pubTs,
                badge = "",
                dynamicDesc = description,
                dynamicImages = images,
                dynamicCommentOid = commentOid,
                dynamicCommentType = commentType,
                dynamicImageWidth = width,
                dynamicImageHeight = height
            )
        }
        return null
    }

    fun parseGallery(index: Int, item: JSONObject): VideoItem? {
        // Only draw-type posts are accepted, and their pictures come from either a draw or an opus
        // major; text-only posts are left to parseMiscPost.
        if (item.optString("type") != "DYNAMIC_TYPE_DRAW") return null
        val modules = item.optJSONObject("modules") ?: return null
        val dynamic = modules.optJSONObject("module_dynamic") ?: return null
        val major = dynamic.optJSONObject("major") ?: return null
        val type = major.optString("type")
        val images = ArrayList<String>()
        val text: String
        var width = 0
        var height = 0
        var commentOid: Long
        // Draw majors list their pictures as items with src and take the comment id from draw.id.
        // Opus majors use pics with url and fall back to basic.comment_id_str further down.
        if (type == "MAJOR_TYPE_DRAW") {
            val draw = major.optJSONObject("draw") ?: return null
            val drawItems = draw.optJSONArray("items")
            if (drawItems != null) {
                for (i in 0 until drawItems.length()) {
                    val pic = drawItems.optJSONObject(i) ?: continue
                    val url = normalizeUrl(pic.optString("src", ""))
                    if (url.isNotEmpty()) images.add(url)
                    if (i == 0) {
                        width = pic.optInt("width", 0)
                        height = pic.optInt("height", 0)
                    }
                }
            }
            text = dynamic.optJSONObject("desc")?.optString("text", "") ?: ""
            commentOid = draw.optLong("id", 0L)
        } else {
            if (type != "MAJOR_TYPE_OPUS") return null
            val opus = major.optJSONObject("opus") ?: return null
            text = opus.optJSONObject("summary")?.optString("text", "") ?: ""
            val pics = opus.optJSONArray("pics")
            if (pics != null) {
                for (i in 0 until pics.length()) {
                    val pic = pics.optJSONObject(i) ?: continue
                    val url = normalizeUrl(pic.optString("url", ""))
                    if (url.isNotEmpty()) images.add(url)
                    if (i == 0) {
                        width = pic.optInt("width", 0)
                        height = pic.optInt("height", 0)
                    }
                }
            }
            commentOid = 0L
        }
        // A gallery card needs at least one picture, because the first one becomes the cover.
        if (images.isEmpty()) return null
        val author = modules.optJSONObject("module_author")
        val stat = modules.optJSONObject("module_stat")
        val likes = stat?.optJSONObject("like")?.optLong("count", 0L) ?: 0L
        val comments = stat?.optJSONObject("comment")?.optLong("count", 0L) ?: 0L
        val id = item.optString("id_str", "dyn_$index")
        val basic = item.optJSONObject("basic")
        if (commentOid == 0L) {
            commentOid = basic?.optString("comment_id_str", "0")?.toLongOrNull() ?: 0L
        }
        // The comment type defaults to 11 here, unlike 12 for articles.
        val commentType = basic?.optInt("comment_type", 11) ?: 11
        val authorName = author?.optString("name", "") ?: ""
        // Same 60-character cut as in parseArticle. With no text at all, the title is built from
        // the author's name.
        var title = if (text.length > 60) text.substring(0, 60) + "..." else text
        val count = images.size
        // The count label appears only for two or more pictures; a single picture gets no badge.
        val countLabel = if (count > 1) context.getString(R.string.dynamic_gallery_image_count, count) else ""
        if (title.isEmpty()) {
            title = context.getString(R.string.dynamic_gallery_owner_title, authorName)
        }
        val cover = images.first()
        val face = normalizeUrl(author?.optString("face", "") ?: "")
        val mid = author?.optLong("mid", 0L) ?: 0L
        val pubTs = author?.optLong("pub_ts", 0L) ?: 0L
        return VideoItem(
            id, title, cover, authorName, face, mid, likes, comments, 0, pubTs,
            badge = countLabel,
            dynamicDesc = text,
            dynamicImages = images,
            dynamicCommentOid = commentOid,
            dynamicCommentType = commentType,
            dynamicImageWidth = width,
            dynamicImageHeight = height
        )
    }

    fun parseVideo(item: JSONObject): VideoItem? {
        val modules = item.optJSONObject("modules") ?: return null
        val dynamic = modules.optJSONObject("module_dynamic") ?: return null
        val major = dynamic.optJSONObject("major") ?: return null
        val season = major.optJSONObject("ugc_season")
        // archive is read first and ugc_season is the fallback. isCollection follows the presence
        // of ugc_season even when archive exists and is the object read.
        val archive = major.optJSONObject("archive") ?: season ?: return null
        val isCollection = season != null
        val author = modules.optJSONObject("module_author")
        val stat = archive.optJSONObject("stat")
        val badgeJson = archive.optJSONObject("badge")
        var badge = badgeJson?.optString("text", "") ?: ""
        // Two specific badge texts are blanked. An empty badge on a collection becomes the
        // localized collection label.
        if (badge == "\u6295\u7a3f\u89c6\u9891" || badge == "\u6295\u7a3f") {
            badge = ""
        } else if (badge.isEmpty()) {
            badge = if (isCollection) context.getString(R.string.video_detail_collection) else ""
        }
        val badgeColorText = badgeJson?.optString("bg_color", "") ?: ""
        var badgeColor = 0
        // Only strings starting with # and at least 7 characters long are parsed. A parse failure
        // leaves 0, which means no badge color.
        if (badgeColorText.startsWith("#") && badgeColorText.length >= 7) {
            try {
                badgeColor = Color.parseColor(badgeColorText)
            } catch (e: Exception) {
            }
        }
        // icon_url wins and icon is the fallback.
        var badgeIcon = badgeJson?.optString("icon_url", "") ?: ""
        if (badgeIcon.isEmpty()) {
            badgeIcon = badgeJson?.optString("icon", "") ?: ""
        }
        val jumpUrl = archive.optString("jump_url", "")
        val pubAction = author?.optString("pub_action", "") ?: ""
        val authorName = author?.optString("name", "") ?: ""
        val collectionTitle = if (isCollection) {
            // The first non-blank of four possible collection name fields, with the author's name
            // as the last resort.
            arrayOf(
                archive.optString("season_title", ""),
                archive.optString("season_name", ""),
                archive.optString("collection_title", ""),
                archive.optString("collection_name", ""),
                authorName
            ).firstOrNull { !it.isNullOrBlank() } ?: ""
        } else ""
        var bvid = archive.optString("bvid", "")
        if (bvid.isEmpty()) {
            // Without a bvid field, the first BV-prefixed token in jump_url is used, or an empty
            // id when none matches.
            bvid = Regex("BV[0-9A-Za-z]+").find(jumpUrl)?.value ?: ""
        }
        val title = archive.optString("title", "")
        val cover = normalizeUrl(archive.optString("cover", ""))
        // For collections, the pub_action text replaces the author name when present.
        val owner = if (isCollection) (if (pubAction.isEmpty()) authorName else pubAction) else authorName
        val face = normalizeUrl(author?.optString("face", "") ?: "")
        val mid = author?.optLong("mid", 0L) ?: 0L
        val plays = parseCount(stat?.optString("play", "0"))
        val danmaku = parseCount(stat?.optString("danmaku", "0"))
        // Example: "12:34" gives 754 seconds and "1:02:03" gives 3723. Any other shape gives 0,
        // and a part that is not numeric counts as 0.
        val parts = archive.optString("duration_text", "").split(":")
        val duration = when (parts.size) {
            2 -> (parts[0].toIntOrNull() ?: 0) * 60 + (parts[1].toIntOrNull() ?: 0)
            3 -> (parts[0].toIntOrNull() ?: 0) * 3600 + (parts[1].toIntOrNull() ?: 0) * 60 + (parts[2].toIntOrNull() ?: 0)
            else -> 0
        }
        val pubTs = author?.optLong("pub_ts", 0L) ?: 0L
        // aid may come as a string or a number. The string form is tried first and the numeric
        // read is the fallback.
        val aid = archive.optString("aid", "").toLongOrNull() ?: archive.optLong("aid", 0L)
        return VideoItem(
            bvid, title, cover, owner, face, mid, plays, danmaku, duration, pubTs,
            aid = aid,
            badge = badge,
            badgeColor = badgeColor,
            badgeIcon = badgeIcon,
            cornerLabel = collectionTitle
        )
    }

    fun attachRailToggle() {
        // The toggle is built once and kept in railToggle, then moved between bars on each
        // rebuild.
        val toggle = railToggle ?: ImageView(context).apply {
            setImageResource(R.drawable.ic_view_list)
            contentDescription = context.getString(R.string.dynamic_up_rail_toggle)
            scaleType = ImageView.ScaleType.CENTER
            val pad = (5 * scale).toInt()
            setPadding(pad, pad, pad, pad)
            isClickable = true
            ViewUtils.makeFocusable(this)
            setOnClickListener(ClickAction3(3, this@DynamicFeedView))
            onFocusChangeListener = FocusChangeHandler2(this@DynamicFeedView, this, 1)
            styleRailToggle(this, false)
            layoutParams = LinearLayout.LayoutParams((34 * scale).toInt(), (30 * scale).toInt()).apply {
                rightMargin = (14 * scale).toInt()
                // The negative left margin pulls the toggle against the video tab it follows.
                leftMargin = (-8 * scale).toInt()
            }
        }.also { railToggle = it }
        (toggle.parent as? LinearLayout)?.removeView(toggle)
        val videoTabIndex = tabDefs.indexOfFirst { it.sourceIndex == 0 }
        // With the video tab disabled, the toggle is not placed in the bar at all.
        if (videoTabIndex < 0) return
        categoryBar.addView(toggle, videoTabIndex + 1)
    }

    fun selectedItemIdAt(position: Int): Long {
        // Position 0 is the all-authors entry with id 0, and position p is railItems[p - 1].
        // Positions past the end give 0.
        return if (position == 0) 0L else railItems.getOrNull(position - 1)?.uid ?: 0L
    }

    fun rebuildTabs() {
        tabDefs.clear()
        tabDefs.addAll(enabledTabs())
        tabViews.clear()
        categoryBar.removeAllViews()
        // Each tab view keeps its sourceIndex in its focus and click listeners, not its position
        // in the bar.
        for (tab in tabDefs) {
            val label = context.getString(tab.labelRes)
            val index = tab.sourceIndex
            val horizontalPadding = (10 * scale).toInt()
            val verticalPadding = (3 * scale).toInt()
            val tabView = RotatedTextView(context)
            tabView.text = label
            ViewUtils.setTextSizeSp((20.0 * AppPrefs.appFontScale()).toFloat(), tabView)
            tabView.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            tabView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            tabView.gravity = Gravity.CENTER
            ViewUtils.makeFocusable(tabView)
            tabView.tag = "category_tab"
            val background = GradientDrawable()
            background.cornerRadius = 8f * scale
            background.setColor(0)
            tabView.background = background
            tabView.onFocusChangeListener = TabFocusListener(tabView, this, index, 0)
            tabView.setOnClickListener(TabClickListener(this, tabView, index, 0))
            tabView.layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                rightMargin = (14 * scale).toInt()
            }
            tabViews.add(tabView)
            categoryBar.addView(tabView)
        }
        attachRailToggle()
        // The first build picks the first enabled tab, or 0 when none is enabled. Later builds
        // keep the user's tab unless it was just disabled.
        if (!tabsInitialized) {
            currentTab = tabDefs.firstOrNull()?.sourceIndex ?: 0
            tabsInitialized = true
            return
        }
        if (tabDefs.none { it.sourceIndex == currentTab }) {
            currentTab = tabDefs.firstOrNull()?.sourceIndex ?: 0
        }
    }

    fun onTabsChanged() {
        val enabled = enabledTabs()
        // Nothing happens unless the enabled list differs by equals from the shown one. A change
        // rebuilds the bar and drops every tab's cards and scroll positions, since positions and
        // the active tab may have moved.
        if (enabled != tabDefs) {
            rebuildTabs()
            updateLayout()
            bindTabNavigation()
            itemsByTab.clear()
            scrollStates.clear()
            gridAdapter.replaceItems(emptyList<Any>())
            updateTabStyles()
            val hasLogin = AccountStore.getActivePrefs()
                ?.getString("sessdata", null)
                ?.isNotEmpty() == true && !AccountStore.isActiveSessionExpired()
            if (hasLogin && tabDefs.isNotEmpty()) {
                loadTab()
            }
        }
    }

    fun refresh() {
        // A second refresh while a load runs cancels the load through the stored handle instead of
        // starting another one.
        if (loading) {
            cancelable?.invoke()
            cancelable = null
            return
        }
        // The tab's offset is cleared so the fetch below starts from the first page. Its items are
        // dropped once the fetch has read the top id.
        when (currentTab) {
            0 -> videoOffset = ""
            1 -> drawOffset = ""
            2 -> articleOffset = ""
            3 -> miscOffset = ""
        }
        scrollHelper.showIndicator()
        fetchPage(currentTab, true, withTopId = true)
        itemsByTab.remove(currentTab)
    }

    fun reloadVideos() {
        // Used when the author filter or the rail changes: tab 0 is emptied and loaded again from
        // its first page.
        videoOffset = ""
        itemsByTab.remove(0)
        gridAdapter.replaceItems(emptyList<Any>())
        fetchPage(0, true)
    }

    fun loadOffset(tab: Int) {
        // Restores the cursor saved by cacheItems for the same account; a missing value gives an
        // empty cursor, so the next fetch starts from the top.
        when (tab) {
            0 -> videoOffset = AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_video_offset"), null) ?: ""
            1 -> drawOffset = AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_draw_offset"), null) ?: ""
            2 -> articleOffset = AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_article_offset"), null) ?: ""
            3 -> miscOffset = AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_misc_offset"), null) ?: ""
        }
    }

    fun cacheItems(tab: Int, items: List<VideoItem>) {
        // Each tab writes three keys together: the card list, the current time as refresh time and
        // the tab's current cursor. Tabs outside 0 to 3 write nothing, and a serialization error
        // writes nothing further.
        try {
            val arr = JSONArray()
            items.forEach { arr.put(it.toJson()) }
            when (tab) {
                0 -> AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_videos"), arr.toString())
                    .also { AppPrefs.putLongPref(TimeUtils.now(), AppPrefs.accountScopedKey("last_dynamic_refresh_time")); AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_video_offset"), videoOffset) }
                1 -> AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_draws"), arr.toString())
                    .also { AppPrefs.putLongPref(TimeUtils.now(), AppPrefs.accountScopedKey("last_dynamic_draw_refresh_time")); AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_draw_offset"), drawOffset) }
                2 -> AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_articles"), arr.toString())
                    .also { AppPrefs.putLongPref(TimeUtils.now(), AppPrefs.accountScopedKey("last_dynamic_article_refresh_time")); AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_article_offset"), articleOffset) }
                3 -> AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_misc"), arr.toString())
                    .also { AppPrefs.putLongPref(TimeUtils.now(), AppPrefs.accountScopedKey("last_dynamic_misc_refresh_time")); AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_misc_offset"), miscOffset) }
            }
        } catch (e: Exception) { }
    }

    fun reportFreshness(tab: Int) {
        // Sends at most one notice per tab. A tab without a stored refresh time, or with an empty
        // label, sends nothing and is not marked as reported. Example: tab 2 with time 5000 sends
        // the key "dynamic:2:5000".
        if (reportedTabs.contains(tab)) return
        val time = getRefreshTime(tab)
        if (time <= 0L) return
        val timeInfo = AppPrefs.cacheUpdatedLabel(time)
        if (timeInfo.isEmpty()) return
        reportedTabs.add(tab)
        eventSink.send(StatusNotice("dynamic:" + tab + ":" + time, timeInfo))
    }

    fun loadTab() {
        val hasLogin = AccountStore.getActivePrefs()
            ?.getString("sessdata", null)
            ?.isNotEmpty() == true && !AccountStore.isActiveSessionExpired()
        // The login prompt doubles as the empty state.
        emptyView.visibility = if (hasLogin) GONE else VISIBLE
        if (!hasLogin) {
            return
        }
        // The rail is started here too, so it appears when tab 0 is first shown with the rail
        // already switched on.
        if (railVisibleNow && !railLoaded) loadRail()
        // Any in-memory entry counts, so this does not refetch a tab that is already shown.
        if (itemsByTab[currentTab] != null) return
        val items = loadCachedItems(currentTab)
        // A cache hit restores the cards and their cursor without any network call and reports how
        // old they are.
        if (items != null && items.isNotEmpty()) {
            val itemsList = itemsByTab.getOrPut(currentTab) { ArrayList() }
            itemsList.clear()
            itemsList.addAll(items)
            loadOffset(currentTab)
            gridAdapter.replaceItems(itemsList.toList())
            reportFreshness(currentTab)
            return
        }
        fetchPage(currentTab, true)
    }

    fun selectTab(tab: Int) {
        if (tab == currentTab) return
        scrollHelper.finishLoading(false)
        // The switch animation moves in the direction of the higher or lower sourceIndex.
        val direction = if (tab > currentTab) 1 else -1
        scrollStates[currentTab] = gridView.layoutManager?.onSaveInstanceState()
        currentTab = tab
        updateTabStyles()
        // Leaving tab 0 while an author is selected clears the filter and tab 0's cards and
        // cursor, so returning loads the full feed again.
        if (tab != 0 && selectedItemId != 0L) {
            selectedItemId = 0L
            itemsByTab.remove(0)
            videoOffset = ""
        }
        // Animates only when the new tab keeps the same column count; a tab that changes the
        // rail's visibility relayouts without animation.
        if (gridView.columnCount == effectiveColumns) {
            MediaUtils.animateViewSwitch(gridView, direction)
        }
        updateLayout()
        val hasLogin = AccountStore.getActivePrefs()
            ?.getString("sessdata", null)
            ?.isNotEmpty() == true && !AccountStore.isActiveSessionExpired()
        if (hasLogin) {
            val items = itemsByTab[tab]
            // Order of preference: cards in memory with their saved scroll position, then the
            // cache scrolled to the top, then a network fetch on an empty grid.
            if (items != null && items.isNotEmpty()) {
                gridAdapter.replaceItems(items)
                val state = scrollStates[tab]
                if (state != null) {
                    gridView.layoutManager?.onRestoreInstanceState(state)
                } else {
                    gridView.scrollToPosition(0)
                }
            } else {
                val cached = loadCachedItems(tab)
                if (cached != null && cached.isNotEmpty()) {
                    val itemsList = itemsByTab.getOrPut(tab) { ArrayList() }
                    itemsList.clear()
                    itemsList.addAll(cached)
                    loadOffset(tab)
                    gridAdapter.replaceItems(itemsList.toList())
                    gridView.scrollToPosition(0)
                    reportFreshness(tab)
                } else {
                    gridAdapter.replaceItems(emptyList<Any>())
                    fetchPage(tab, true)
                }
            }
            // After any of those, the tab may still refresh if its auto-refresh interval has
            // passed.
            refreshIfStale()
            return
        }
        // Without a login, fetchPage shows the prompt and clears the tab.
        gridAdapter.replaceItems(emptyList<Any>())
        fetchPage(tab, true)
    }

    fun updateLayout() {
        val columns = effectiveColumns
        // A grid that is not usable is treated as mismatched, so the adapter and spacing are still
        // updated.
        val grid: ScreenGridView? = if (UiHelper.isUsable(gridView)) gridView else null
        if (grid == null || grid.columnCount != columns) {
            grid?.setColumns(columns)
            gridAdapter.columns = columns
            gridView.removeItemDecoration(gridSpacing)
            gridSpacing = SpacingDecoration((20 * scale).toInt(), (10 * scale).toInt(), columns)
            gridView.addItemDecoration(gridSpacing)
            gridView.invalidateItemDecorations()
            (gridView.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                params.weight = (videoGridColumns - 1).coerceAtLeast(1).toFloat()
                gridView.layoutParams = params
            }
        }
        railView.visibility = if (railVisibleNow) VISIBLE else GONE
        railToggle?.let { styleRailToggle(it, it.hasFocus()) }
        if (railVisibleNow) {
            bindRailBadges()
            if (!railLoaded) loadRail()
        }
    }

    fun toggleRail() {
        // Flips the stored preference that railVisibleNow reads. Hiding the rail drops the author
        // filter, and on tab 0 the grid reloads with the new column count.
        AppPrefs.putBoolPref("dynamic_up_rail_enabled", !AppPrefs.getBoolPref("dynamic_up_rail_enabled", false))
        if (!railVisibleNow) selectedItemId = 0L
        updateLayout()
        if (currentTab == 0) reloadVideos()
    }

    fun updateTabStyles() {
        tabViews.forEachIndexed { i, view ->
            val tab = tabDefs.getOrNull(i) ?: return@forEachIndexed
            // Focused tabs are skipped and keep the style they were given when they took focus.
            // The selected tab is filled with the overlay color of the active region.
            if (!view.hasFocus()) {
                val selected = tab.sourceIndex == currentTab
                (view.background as GradientDrawable).setColor(if (selected) MediaUtils.getOverlayColor(activeRegion) else 0)
                val textColor = if (selected) {
                    if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                } else {
                    if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
                }
                view.setTextColor(textColor)
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While the card options overlay is open, it takes every key and the views below see none.
        if (keyHandler.isShowing) return keyHandler.handleKeyEvent(event)
        if (super.dispatchKeyEvent(event)) return true
        // Back (or Escape) that no card took goes to handleBack while the grid has the focus.
        val back = event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_ESCAPE
        if (!back || event.action != KeyEvent.ACTION_DOWN || event.repeatCount != 0 || !gridView.hasFocus()) return false
        handleBack()
        return true
    }

    override fun deliver(focusHandler: ItemSource) {
        cancelable = focusHandler
        // Stores the cancel handle before calling refresh. If a load is running, refresh then
        // invokes that handle at once and clears it. When the rail shows and hints are on, the
        // badge data is also refreshed.
        if (railVisibleNow && AppPrefs.getRailHintsOn() >= 0) badgeController?.refreshIfDue(true, false)
        refresh()
    }

    override fun onResult(region: ActiveRegion) {
        // Restyling is only needed when the region actually changes, because the selected tab's
        // color depends on it.
        if (activeRegion == region) return
        activeRegion = region
        updateTabStyles()
    }

    override fun getState(): OverlayLoader = scrollHelper

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The tabs switched on or moved in the settings since the page was last shown.
        if (changedView == this && visibility == View.VISIBLE) onTabsChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending rail retries are dropped first, then both adapters are detached and all
        // in-memory feed and rail state is cleared. The next attach loads everything again.
        mainHandler.removeCallbacksAndMessages(null)
        gridView.adapter = null
        railView.adapter = null
        railItems.clear()
        railBadgeIds.clear()
        railLoaded = false
        railRetryCount = 0
        itemsByTab.clear()
        scrollStates.clear()
        cachedImageUrls.forEach { PlayUrlCache.evict(it) }
        cachedImageUrls.clear()
    }

    fun bindRailBadges() {
        // Only rows with a laid-out holder are updated. Position 0 is skipped because it stands
        // for id 0, and a row shows its divider when its author's mid is among the badge entries.
        railBadgeIds.clear()
        (badgeController?.entries as List<FollowUpdate>?)?.forEach { railBadgeIds.add(it.mid) }
        for (i in 1 until railAdapter.itemCount) {
            val holder = railView.findViewHolderForAdapterPosition(i) as? ItemViewHolder
            holder?.divider?.visibility = if (railBadgeIds.contains(selectedItemIdAt(i))) VISIBLE else GONE
        }
    }

    fun styleRailToggle(toggle: ImageView, selected: Boolean) {
        // The icon shows the state that a click would switch away from: module while the rail is
        // on, list while it is off.
        val toggleOn = AppPrefs.getBoolPref("dynamic_up_rail_enabled", false)
        toggle.setImageResource(if (toggleOn) R.drawable.ic_view_module else R.drawable.ic_view_list)
        val iconTint = if (selected) 0xF5FFFFFF.toInt() else if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
        toggle.setColorFilter(iconTint)
        val bg = GradientDrawable().apply {
            // A radius far beyond the view's size rounds the background into a pill.
            cornerRadius = 999f * scale
            val themeBoost = if (selected) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                // In the light theme the selected fill uses a darkened theme color at 0.88
                // opacity, which is alpha 224 (0.88 * 255 = 224.4, truncated). The dark theme
                // takes the card alpha preference.
                val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()
                Color.argb((alpha * 255).toInt(), Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor))
            } else 0x00000000
            setColor(themeBoost)
        }
        toggle.background = bg
    }

    fun refreshIfStale() {
        // The auto-refresh check uses a per-tab key. When it fires, the rail is reloaded too, with
        // a fresh retry budget.
        if (!AppPrefs.shouldAutoRefresh("dynamic:$currentTab")) return
        refresh()
        if (railVisibleNow) {
            railLoaded = false
            railRetryCount = 0
            loadRail()
        }
    }

    fun enabledTabs(): ArrayList<DynamicCategory> {
        // The saved order decides the sequence and the enabled set filters it; keys that match no
        // tab are dropped. Example: order gallery, video, misc with video and misc enabled gives
        // video, misc.
        val enabled = AppPrefs.filteredSet("enabled_dynamic_tabs", AppPrefs.videoTabIds.toSet())
        val byKey = tabs.associateBy { it.key }
        val order = (AppPrefs.orderedList("dynamic_tab_order", AppPrefs.videoTabIds) as List<String>)
            .filter { enabled.contains(it) }
        val result = ArrayList<DynamicCategory>()
        for (key in order) {
            byKey[key]?.let { result.add(it) }
        }
        return result
    }

    fun tabFocusables(): List<View> {
        focusables.clear()
        // Mirrors the bar's order, with the toggle right after the video tab, so focus steps
        // through the tabs in the same order the user sees them.
        tabViews.forEachIndexed { i, view ->
            focusables.add(view)
            val tab = tabDefs.getOrNull(i)
            if (tab != null && tab.sourceIndex == 0) {
                railToggle?.let { focusables.add(it) }
            }
        }
        return focusables
    }

    // Drops duplicate entries by id and joins the authors of collaborative posts.
    fun mergeCollabAuthors(items: ArrayList<VideoItem>): ArrayList<VideoItem> {
        val seen = LinkedHashSet<String>()
        val authorsById = HashMap<String, LinkedHashSet<String>>()
        val unique = ArrayList<VideoItem>()
        for (item in items) {
            val id = item.bvid
            val author = item.ownerName
            // Cards without an id are always kept and are never merged.
            if (id.isEmpty()) {
                unique.add(item)
                continue
            }
            if (author.isNotEmpty()) {
                authorsById.getOrPut(id) { LinkedHashSet() }.add(author)
            }
            // The first card for an id stays, but the author names of every later duplicate are
            // still collected.
            if (seen.add(id)) unique.add(item)
        }
        val result = ArrayList<VideoItem>(unique.size)
        for (item in unique) {
            val names = authorsById[item.bvid]
            var author = ""
            if (names != null) {
                val nameList = names.toList()
                if (nameList.isNotEmpty()) {
                    // One distinct name is used as is. Two or more become a localized label built
                    // from the first name.
                    author = if (nameList.size == 1) {
                        nameList[0]
                    } else {
                        context.getString(R.string.dynamic_collab_author_more, nameList[0])
                    }
                }
            }
            // A copy is made only when the label differs from the kept card's owner. Example: id A
            // by x, id A by y and id B by z give A with the label built from x, and B unchanged.
            result.add(if (author.isNotEmpty() && author != item.ownerName) VideoItem.copy(item, author, 0, 0, 0L, 0x3000100) else item)
        }
        return result
    }

    fun onPageAppended(tab: Int, added: Int) {
        // Keeps filling the visible tab after a page was appended, as long as the append added
        // cards and a cursor remains; the callback gets the size from before the fetch.
        if (added <= 0 || tab != currentTab) return
        if (!hasCachedTab(tab)) return
        val oldSize = itemsByTab[tab]?.size ?: 0
        fetchPage(tab, false, silent = true, onDone = AppendPageCallback(this, tab, oldSize, added))
    }

    fun focusCurrentTab() {
        // Falls back to the first tab view when the current tab is not in the bar.
        val index = tabDefs.indexOfFirst { it.sourceIndex == currentTab }
        tabViews.getOrNull(if (index >= 0) index else 0)?.requestFocus()
    }

    companion object {
        @JvmField
        val LOCK = Any()

        // D-pad key codes: left, right, up, down.
        @JvmField
        val DPAD_KEY_CODES = intArrayOf(21, 22, 19, 20)

        /**
         * Reads the refresh times written by cacheItems; any other tab gives 0, which
         * reportFreshness treats as unknown.
         */
        @JvmStatic
        fun getRefreshTime(tab: Int): Long = when (tab) {
            0 -> AppPrefs.getLongPref(AppPrefs.accountScopedKey("last_dynamic_refresh_time"))
            1 -> AppPrefs.getLongPref(AppPrefs.accountScopedKey("last_dynamic_draw_refresh_time"))
            2 -> AppPrefs.getLongPref(AppPrefs.accountScopedKey("last_dynamic_article_refresh_time"))
            3 -> AppPrefs.getLongPref(AppPrefs.accountScopedKey("last_dynamic_misc_refresh_time"))
            else -> 0L
        }

        @JvmStatic
        fun loadCachedItems(tab: Int): ArrayList<VideoItem>? {
            // Null means no cache for this account and tab, or cached text that cannot be parsed.
            val cached = when (tab) {
                0 -> AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_videos"), null)
                1 -> AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_draws"), null)
                2 -> AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_articles"), null)
                3 -> AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_dynamic_misc"), null)
                else -> null
            }
            return if (cached == null) null else {
                try {
                    val arr = JSONArray(cached)
                    // One element that is not an object makes getJSONObject throw, and the whole
                    // cache is then ignored.
                    ArrayList((0 until arr.length()).map { ViewUtils.parseVideoItem(arr.getJSONObject(it)) })
                } catch (e: Exception) { null }
            }
        }

        // Parses counts such as "1.2\u4e07" or "3\u4ebf".
        @JvmStatic
        fun parseCount(text: String?): Long {
            // Example: "1.5" with the 10000 suffix gives 15000, "123" gives 123, and "1,234" or a
            // suffix without a number gives 0.
            if (text == null || text.isBlank()) return 0L
            return if (text.endsWith("\u4ebf")) {
                ((text.removeSuffix("\u4ebf").toDoubleOrNull() ?: 0.0) * 100000000).toLong()
            } else if (text.endsWith("\u4e07")) {
                ((text.removeSuffix("\u4e07").toDoubleOrNull() ?: 0.0) * 10000).toLong()
            } else {
                text.toLongOrNull() ?: 0L
            }
        }

        @JvmStatic
        fun parseMiscPost(index: Int, item: JSONObject): VideoItem? {
            // Only text posts are handled here: draw posts without pictures, and forwards. Other
            // types give null.
            val type = item.optString("type")
            val modules = item.optJSONObject("modules") ?: return null
            val dynamic = modules.optJSONObject("module_dynamic") ?: return null
            val author = modules.optJSONObject("module_author")
            val basic = item.optJSONObject("basic")
            val id = item.optString("id_str", "dyn_$index")
            val commentOid = basic?.optString("comment_id_str", "0")?.toLongOrNull() ?: 0L
            val text: String
            val emotes: JSONObject?
            val commentType: Int
            val forwardTitle: String
            if (type == "DYNAMIC_TYPE_DRAW") {
                val major = dynamic.optJSONObject("major")
                if (major == null || major.optString("type") != "MAJOR_TYPE_OPUS") return null
                val opus = major.optJSONObject("opus") ?: return null
                // A draw post with pictures is skipped here because parseGallery turns it into a
                // gallery card.
                if ((opus.optJSONArray("pics")?.length() ?: 0) > 0) return null
                val title = opus.optString("title", "")
                val summary = opus.optJSONObject("summary")
                val summaryText = summary?.optString("text", "") ?: ""
                // Title and summary are joined by a newline, and blank parts are left out. A post
                // with neither gives null.
                text = listOf(title, summaryText).filter { !it.isBlank() }.joinToString("\n")
                if (text.isBlank()) return null
                emotes = parseEmotes(summary?.optJSONArray("rich_text_nodes"))
                commentType = basic?.optInt("comment_type", 11) ?: 11
                forwardTitle = ""
            } else {
                if (type != "DYNAMIC_TYPE_FORWARD") return null
                val desc = dynamic.optJSONObject("desc")
                val descText = desc?.optString("text", "") ?: ""
                val orig = item.optJSONObject("orig")
                // A forwarded video contributes its title, which is also stored on the card as the
                // forwarded video title.
                forwardTitle = if (orig != null && orig.optString("type") == "DYNAMIC_TYPE_AV") {
                    orig.optJSONObject("modules")?.optJSONObject("module_dynamic")?.optJSONObject("major")
                        ?.optJSONObject("archive")?.optString("title", "") ?: ""
                } else ""
                text = if (orig == null) {
                    descText.trim()
                } else {
                    val origText = if (forwardTitle.isNotEmpty()) {
                        val bvid = orig.optJSONObject("modules")?.optJSONObject("module_dynamic")
                            ?.optJSONObject("major")?.optJSONObject("archive")?.optString("bvid", "") ?: ""
                        // Adds a video link made from the bvid under the title; without a bvid
                        // only the title is used.
                        if (bvid.isNotEmpty()) forwardTitle + "\nhttps://www.bilibili.com/video/" + bvid else forwardTitle
                    } else {
                        val origDynamic = orig.optJSONObject("modules")?.optJSONObject("module_dynamic")
                        val origMajor = origDynamic?.optJSONObject("major")
                        // For other forwarded posts, the opus summary is preferred. The desc text
                        // is used only when no summary object exists, even if the summary's text
                        // is empty.
                        origMajor?.optJSONObject("opus")?.optJSONObject("summary")?.optString("text", "")
                            ?: origDynamic?.optJSONObject("desc")?.optString("text", "")
                            ?: ""
                    }
                    // The forwarder's own text and the forwarded part are joined by a blank line;
                    // a forward without either gives null.
                    listOf(descText, origText).filter { !it.isBlank() }.joinToString("\n\n").trim()
                }
                if (text.isBlank()) return null
                emotes = parseEmotes(desc?.optJSONArray("rich_text_nodes"))
                // Forwards default to comment type 17, and their emotes come from the forwarder's
                // text only.
                commentType = basic?.optInt("comment_type", 17) ?: 17
            }
            val stat = modules.optJSONObject("module_stat")
            val likes = stat?.optJSONObject("like")?.optLong("count", 0L) ?: 0L
            val comments = stat?.optJSONObject("comment")?.optLong("count", 0L) ?: 0L
            // Cut to 60 characters plus "..."; misc cards have no cover.
            val title = if (text.length > 60) text.substring(0, 60) + "..." else text
            val authorName = author?.optString("name", "") ?: ""
            val face = normalizeUrl(author?.optString("face", "") ?: "")
            val mid = author?.optLong("mid", 0L) ?: 0L
            val pubTs = author?.optLong("pub_ts", 0L) ?: 0L
            val emoteJson = emotes?.toString() ?: ""
            return VideoItem(
                id, title, "", authorName, face, mid, likes, comments, 0, pubTs,
                dynamicDesc = text,
                dynamicCommentOid = commentOid,
                dynamicCommentType = commentType,
                dynamicEmoteMap = emoteJson,
                dynamicForwardVideoTitle = forwardTitle
            )
        }

        // Collects emoji nodes into a map of text -> {url, gif_url}.
        @JvmStatic
        fun parseEmotes(nodes: JSONArray?): JSONObject? {
            if (nodes == null) return null
            // Stays null until the first emoji is found, so text without emotes stores an empty
            // string. A repeated emoji text keeps the last entry.
            var result: JSONObject? = null
            for (i in 0 until nodes.length()) {
                val node = nodes.optJSONObject(i)
                if (node != null && node.optString("type") == "RICH_TEXT_NODE_TYPE_EMOJI") {
                    val emoji = node.optJSONObject("emoji") ?: continue
                    val text = emoji.optString("text", "")
                    if (text.isNotEmpty()) {
                        val entry = JSONObject()
                            .put("url", emoji.optString("icon_url", ""))
                            .put("gif_url", emoji.optString("gif_url", ""))
                        val target = result ?: JSONObject().also { result = it }
                        target.put(text, entry)
                    }
                }
            }
            return result
        }

        @JvmStatic
        fun normalizeUrl(url: String): String = if (url.startsWith("//")) "https:$url" else url

        @JvmStatic
        fun ensureRailLoaded(view: DynamicFeedView) {
            // Starts the rail only when it is shown and no load is running or finished.
            if (view.railVisibleNow && !view.railLoaded) {
                view.loadRail()
            }
        }

        @JvmStatic
        fun loadMoreIfNeeded(view: DynamicFeedView, position: Int) {
            // Fires once the position reaches the last row. Example: 40 cards in 4 columns trigger
            // from position 36. No fetch starts while one is running.
            if (position >= view.gridAdapter.itemCount - view.effectiveColumns && !view.loading) {
                view.fetchPage(view.currentTab, false)
            }
        }

        @JvmStatic
        fun focusRailOrGrid(view: DynamicFeedView) {
            if (view.railVisibleNow) {
                view.scrollRailToSelection()
                return
            }
            // An empty tab keeps the focus on the tab row: the empty grid would take it and hand LEFT to another sidebar entry.
            if (view.gridAdapter.itemCount > 0) view.gridView.requestFocus()
        }

        @JvmStatic
        fun onRailLoaded(items: ArrayList<DynUpItem>, view: DynamicFeedView, updates: List<DynUpItem>?) {
            // A non-empty result resets the retry count and passes authors with updates to the
            // badge controller, if badge hints are on. It then shows the list and saves uid, name
            // and face for the next cold start.
            if (items.isNotEmpty()) {
                view.railRetryCount = 0
                if (updates != null && updates.isNotEmpty()) {
                    val badgeController = view.badgeController
                    if (badgeController != null && AppPrefs.isBadgeHintsEnabled() && AppPrefs.getRailHintsOn() >= 0) {
                        badgeController.updateEntries(
                            updates.filter { it.hasUpdate }
                                .map { FollowUpdate(it.uid, it.name, BadgeUpdater.normalizeFace(it.face)) }
                        )
                    }
                }
                view.railAdapter.replaceItems(items)
                try {
                    val array = JSONArray()
                    for (item in items) {
                        array.put(JSONObject().put("uid", item.uid).put("name", item.name).put("face", item.face))
                    }
                    AppPrefs.putStringPref(AppPrefs.accountScopedKey("cached_dynamic_rail"), array.toString())
                } catch (e: Exception) {
                }
                return
            }
            // An empty result allows another load, retried every 1.2 s for at most 5 attempts
            // while the rail is still shown.
            view.railLoaded = false
            if (view.railVisibleNow && view.railRetryCount < 5) {
                view.railRetryCount++
                view.mainHandler.postDelayed(RailTask(view, 0), 1200L)
            }
        }

        @JvmStatic
        fun selectUp(view: DynamicFeedView, uid: Long) {
            // Opening an author with a badge clears the mark locally, in the badge controller and
            // through a background task.
            if (uid > 0L && view.railBadgeIds.remove(uid)) {
                view.badgeController?.clearEntry(uid)
                Thread(ClearUpBadgeTask(0, uid)).start()
            }
            // Picking the selected author again just refreshes the feed.
            if (uid == view.selectedItemId) {
                view.refresh()
                return
            }
            // The old row's adapter position is computed before the id changes, so that row can be
            // redrawn without its selection; tab 0 then reloads filtered by the new author.
            val previous = view.railItems.indexOfFirst { it.uid == view.selectedItemId } + 1
            view.selectedItemId = uid
            view.railAdapter.notifyItemChanged(if (previous >= 0) previous else 0)
            view.reloadVideos()
        }
    }
}
