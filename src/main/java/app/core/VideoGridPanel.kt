/*
 * Shows the videos of one list kind as a focusable grid, with a progress spinner and a login hint;
 * the watch-later kind also gets a page bar at the bottom and a selection bar at the top. Series
 * kinds load page after page on background threads as focus nears the end of the grid, through
 * loadMoreIfNeeded and loadContent. The watch-later kind instead jumps between pages of twenty
 * through loadPage. The paging counters, the loading flag and requestId are shared by both paths,
 * reset clears them all, and release bumps requestId and drops queued handler work. Back and key
 * events go to the card options popup first, then to selection mode, then to the grid.
 */
package app.core

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R
import org.json.JSONObject
import kotlin.math.abs

/**
 * Video grid panel for a single list kind (bangumi, drama, watch later, ...).
 *
 * It provides:
 * - Infinite-scroll grid loading for series lists
 * - Watch-later list with page bar pagination
 * - Multi-select mode with a selection bar
 * - Card options popup
 */
class VideoGridPanel(
    activity: NativeMainActivity,
    @JvmField val listKind: String,
    internal val onRequestSidebarFocus: MainActivityAction,
    @JvmField internal val exitListener: Action,
) : FrameLayout(activity), Refreshable, ContentView {

    // ── Derived flags ──
    private val isSeriesType = listKind == "bangumi" || listKind == "drama"
    /**
     * Selecting, the page bar, the selection bar and bottom-edge navigation exist only for this
     * kind.
     */
    @JvmField internal val isWatchLater = listKind == "watch_later"

    /**
     * Only bangumi maps to 1; drama, watch later and every other kind map to 2.
     */
    @JvmField internal val pageType = if (listKind == "bangumi") 1 else 2  // 1 for bangumi, 2 for other list kinds

    // ── Screen scale ──
    private val scale = AppContextHolder.screenWidthPx.let { width ->
        if (width <= 0) throw IllegalStateException("ScreenAdapter not initialized — call init(context) first")
        // The width is measured against 960 px, so a 1920 px wide screen gives a scale of 2.0 and
        // every size below doubles.
        width / 960f
    }

    /**
     * Series kinds get one extra column when the preference is 3 or 4, so 4 becomes 5, while 2 or
     * 5 stay as they are.
     */
    private fun getGridColumns(): Int {
        val base = AppPrefs.videoGridColumns()
        // The grid, the adapter, the spacing decoration and scrollToNearestItem all take their
        // column count from here, so they stay in step.
        return if (isSeriesType && base in 3..4) base + 1 else base
    }

    // ── Content state ──
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * For series kinds this is the next page to fetch. Watch-later page steps are taken from it,
     * and loadPage ignores a request for the same number.
     */
    @JvmField internal var nextPage = 1
    /**
     * Cleared only by the loaders; loadMoreIfNeeded won't fetch more while it is false.
     */
    @JvmField internal var hasMore = true
    /**
     * Set before a worker thread starts. Non-forced loads and reloadFromStart refuse to start
     * while it is true.
     */
    @JvmField internal var loading = false
    /**
     * reset, release and loadPage each increment this, so any rid captured before the bump no
     * longer equals it.
     */
    @JvmField internal var requestId = 0
    /**
     * Total number of watch-later entries; loadPage turns it into a page count of 20 per page.
     */
    @JvmField internal var totalCount = 0

    // ── Section marker ──
    // Whether to preserve cached items on next attach() instead of reloading
    @JvmField internal var useCachedItems = false

    // Cached items restored on attach() when useCachedItems is set
    @JvmField internal val cachedItems = mutableListOf<VideoItem>()
    /**
     * A position that resumePendingFocus focuses once and then clears.
     */
    @JvmField internal var pendingFocusPosition: Int? = null

    // ── Selection state ──
    @JvmField internal var selectionMode = false
    /**
     * Keys are built as bvid and cid joined by an underscore; the selection bar's delete matches
     * adapter items against them.
     */
    @JvmField internal val selectedKeys = mutableSetOf<String>() // "bvid_cid"
    /**
     * Set by deliver and called at most once before being cleared, either by a login failure or by
     * reloadFromStart while a load is running.
     */
    @JvmField internal var completionListener: ItemSource? = null
    /**
     * release evicts every key in this set from PlayUrlCache and then empties it.
     */
    @JvmField internal val pendingKeys = mutableSetOf<String>()

    // ── Layout parameters (screen-scale aware) ──
    private val selectionBarHeight = (34 * scale).toInt()
    /**
     * The page bar's owner can change this through setContentTopPadding; applyTopPadding adds the
     * selection bar height when selecting.
     */
    private var contentTopPadding = (60 * scale).toInt()

    // ── Sub-views ──
    @JvmField internal val keyHandler = CardOptionsHelper(this)
    @JvmField internal val gridView: ScreenGridView
    @JvmField internal val header: PageBar?
    @JvmField internal val gridAdapter: SelectionAdapter
    @JvmField internal val loadingBar: ProgressBar
    private val loginHint: TextView
    @JvmField internal val selectionBar: SelectionBar?

    /** Per-view loading state overlay. */
    @JvmField val state: OverlayLoader

    /**
     * Lets the owner drive the overlay loader through the ContentView interface.
     */
    override fun getState(): OverlayLoader = state

    init {
        // The light theme uses a fixed light grey; other themes take the user's background colour.
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        // ── Grid ──
        gridView = ScreenGridView(activity).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(
                (12 * scale).toInt(),
                contentTopPadding,
                (12 * scale).toInt(),
                (AppPrefs.gridBottomPadding() * scale).toInt(),
            )
            // getGridColumns is read again for the adapter and the decoration below, so all of
            // them start with the same count.
            setColumns(getGridColumns())
            setHasFixedSize(true)
            ViewUtils.setupGrid(this, getGridColumns())
            addItemDecoration(SpacingDecoration(hSpacing = (20 * scale).toInt(), vSpacing = (10 * scale).toInt(), columns = getGridColumns()))
            // Left of the first column: the sidebar; up from the first row: selecting, the cancel
            // button, else out of the panel (exitListener, the page's tabs).
            setOnLeftEdge(MenuActionRunner(this@VideoGridPanel, 0))
            setOnTopEdge(MenuActionRunner(this@VideoGridPanel, 2))
            if (isWatchLater) {
                // Bottom-edge navigation needs the live item count, so a lambda is passed instead
                // of a fixed number.
                setNavigationItemCount { gridAdapter.itemCount }
                // The grid runs this for a key down in its last row only: the page bar's first
                // focusable button (DispatchTask2 kind 6, once no load runs).
                setOnBottomEdge(DispatchTask2(this@VideoGridPanel, this, 6))
            }
        }
        // The grid fills the panel; the loading bar, hint and bars are added after it, so they sit
        // above it.
        addView(gridView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // ── Header bar (watch later only) ──
        header = if (isWatchLater) {
            // Page steps and the Go button use non-forced loads, so loadPage's range and busy
            // checks apply to them.
            PageBar(
                activity,
                onPageStep = { delta -> loadPage(nextPage + delta, false) },
                onEnterSelection = {
                    if (!selectionMode && gridAdapter.itemCount > 0) {
                        // Entering selection mode starts from an empty selection and shows the bar
                        // with a count of 0.
                        selectionMode = true
                        selectedKeys.clear()
                        selectionBar?.updateCount(0)
                        selectionBar?.visibility = VISIBLE
                        gridAdapter.setSelection(true, selectedKeys)
                        // Pushes the grid down by the selection bar height so that the bar doesn't
                        // cover the first row.
                        applyTopPadding()
                    }
                },
                onGoClicked = { pageNum -> loadPage(pageNum, false) },
                onFocusChanged = onRequestSidebarFocus,
            ).also { h ->
                // The leanback grid has no full-width rows, so the bar sits under the grid and up
                // from it returns to the nearest card of the last row.
                addView(h, LayoutParams(LayoutParams.MATCH_PARENT, (42 * scale).toInt(), Gravity.BOTTOM))
                // The anchor is the page bar view that lost focus; the unit value only satisfies
                // the transform's return type.
                h.onDown = ValueTransform { anchor -> scrollToNearestItem(anchor as View); MediaHelper.UNIT }
                // Adds the bar's 42-unit height to the grid's bottom padding so that the last row
                // can scroll clear of the bar.
                gridView.setPadding(gridView.paddingLeft, gridView.paddingTop, gridView.paddingRight, gridView.paddingBottom + (42 * scale).toInt())
            }
        } else null

        // ── Adapter ──
        // The main screen's grid adapter: a click opens the card's options (or, selecting, picks
        // it), a bound or focused last-row card loads more, left of the first column and up from
        // the first row lead where the grid's edges do.
        gridAdapter = SelectionAdapter(
            loader = { item ->
                if (selectionMode) toggleSelection(item as VideoItem) else CardOptionsHelper.show2(keyHandler, item as VideoItem, gridView.focusedChild ?: gridView, null, 4)
            },
            onNeedMore = { loadMoreIfNeeded(it as Int) },
            onItemClick = MenuActionRunner(this, 1),
            onItemLongClick = MenuActionRunner(this, 7),
            columns = getGridColumns(),
        )
        // The adapter is attached only after the header exists, because the adapter and header
        // lambdas refer to fields assigned in this block.
        gridView.adapter = gridAdapter

        // ── Loading indicator ──
        loadingBar = ProgressBar(activity).apply { visibility = GONE }
        // At a scale of 2.0 the spinner is 96 px square, centred in the panel.
        val loadSize = (48 * scale).toInt()
        addView(loadingBar, LayoutParams(loadSize, loadSize, Gravity.CENTER))

        // ── Login hint ──
        loginHint = TextView(activity).apply {
            text = activity.getString(R.string.common_login_required)
            // A translucent black on light themes and a translucent white otherwise.
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            ViewUtils.setTextSize((24.0 * AppPrefs.appFontScale()).toFloat(), this)
            gravity = Gravity.CENTER
            visibility = GONE
        }
        // The hint covers the whole panel and is centred, shown only while no usable session
        // exists.
        addView(loginHint, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // ── Selection bar (watch later only) ──
        selectionBar = if (isWatchLater) {
            // Cancel leaves selection mode, delete takes the picked cards off the list; down goes
            // back to the grid, left of cancel to the sidebar.
            SelectionBar(
                activity,
                { exitSelectionMode() },
                {
                    // Deletes only the adapter items whose bvid and cid key is selected; items
                    // that have dropped out of the adapter are skipped.
                    queueKeysForSync(gridAdapter.items.filter { "${it.bvid}_${it.cid}" in selectedKeys })
                },
                { gridView.realignSelection() },
                onRequestSidebarFocus,
            ).apply { this.visibility = GONE }.also {
                // Anchored at the top; applyTopPadding then moves it down to contentTopPadding
                // through its top margin.
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, selectionBarHeight, Gravity.TOP))
            }
        } else null

        // The overlay's retry action restarts loading from the first page.
        state = OverlayLoader(this, gridView) { reloadFromStart() }
    }

    // ── ContentView ──

    override fun getView(): View = this

    /**
     * Reports true while the options popup or selection mode is active, which are the two states
     * handleBack undoes.
     */
    override fun isVisible(): Boolean = keyHandler.isShowing || selectionMode

    /**
     * Stores the listener before reloading, so a reload that finds a load already running or no
     * session can call it right away.
     */
    override fun deliver(onComplete: ItemSource) {
        this.completionListener = onComplete
        // The listener is stored before this call because reloadFromStart may invoke and clear it
        // before any thread starts.
        reloadFromStart()
    }

    /**
     * Runs the login check before showing cached items or loading. Unlike loadContent, it doesn't
     * call completionListener when the session is missing.
     */
    override fun attach() {
        // Posted so that the column sync runs after the views queued ahead of it, picking up any
        // change to the preference.
        gridView.post { syncColumnCount() }
        val sessdata = AccountStore.getActivePrefs()?.getString("sessdata", null)
        // A missing or empty sessdata, or an expired session, shows the hint and empties the grid.
        if (sessdata.isNullOrEmpty() || AccountStore.isActiveSessionExpired()) {
            loginHint.visibility = VISIBLE
            gridAdapter.replaceItems(emptyList<Any>())
            return
        }
        loginHint.visibility = GONE
        // Restore cached items when switching back via section marker
        if (useCachedItems && cachedItems.isNotEmpty()) {
            // A copy is passed so later edits to cachedItems don't reach the adapter's list.
            gridAdapter.replaceItems(cachedItems.toList())
        } else {
            loadContent(true)
        }
    }

    /**
     * Back first closes the popup, then leaves selection mode, and only otherwise reports the
     * event as unhandled.
     */
    override fun handleBack(): Boolean {
        if (keyHandler.isShowing) { keyHandler.dismiss(); return true }
        if (selectionMode) { exitSelectionMode(); return true }
        return false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While the popup is showing, it receives every key and the grid gets none.
        if (keyHandler.isShowing) return keyHandler.handleKeyEvent(event)
        return super.dispatchKeyEvent(event)
    }

    /**
     * Returns true only when it moved focus or scheduled a move. The pending position is consumed
     * even when it returns false.
     */
    fun resumePendingFocus(): Boolean {
        val pos = pendingFocusPosition ?: return false
        pendingFocusPosition = null
        // A detached panel can't take focus, so the position is dropped.
        if (!isAttachedToWindow) return false
        // Leave focus alone if a grid item already holds it
        val current = findFocus()
        if (current != null) {
            val itemView = gridView.findContainingItemView(current)
            if (itemView != null && gridView.findContainingViewHolder(itemView) != null) {
                return false  // already focused, no need to handle
            }
        }
        // A bound view holder exists only when the item is laid out, and then it can take focus at
        // once.
        val vh = gridView.findViewHolderForAdapterPosition(pos)
        if (vh != null) {
            vh.itemView.requestFocus()
            return true
        }
        // A position at or past itemCount has no item to scroll to.
        if (pos < gridAdapter.itemCount) {
            // Item exists but isn't laid out yet — scroll first, then refocus
            gridView.scrollToPosition(pos)
            // TaskRunnable4 runs after the scroll on the grid's queue, with the position and kind
            // 2.
            gridView.post(TaskRunnable4(pos, 2, this))
            return true
        }
        return false
    }

    /**
     * Returns the panel to a blank first-page state: it cancels the current request by bumping
     * requestId and clears every cache, selection and count.
     */
    override fun reset() {
        state.finishLoading(false)
        requestId++
        loading = false
        loadingBar.visibility = GONE
        totalCount = 0
        nextPage = 1
        hasMore = true
        useCachedItems = false
        cachedItems.clear()
        selectionMode = false
        selectedKeys.clear()
        selectionBar?.visibility = GONE
        // Hides the selection marks and passes an empty set, so no card stays marked.
        gridAdapter.setSelection(false, emptySet<Any>())
        gridAdapter.setHasMore(true)
        applyTopPadding()

        // The adapter is emptied last, after its selection and has-more flags are reset.
        gridAdapter.replaceItems(emptyList<Any>())
        loginHint.visibility = GONE
    }

    /**
     * Stops further work from this panel: it bumps requestId and removes every callback and
     * message queued on mainHandler.
     */
    override fun release() {
        requestId++
        mainHandler.removeCallbacksAndMessages(null)
        // Each key queued for sync is evicted from PlayUrlCache before the set is emptied.
        for (key in pendingKeys) PlayUrlCache.evict(key)
        pendingKeys.clear()
    }

    override fun refresh() {
        reloadFromStart()
    }

    /**
     * While selecting, focus goes to the cancel button; otherwise the grid realigns its selection
     * and reports success only if it has items.
     */
    override fun requestInitialFocus(): Boolean {
        return if (selectionMode) {
            selectionBar?.cancelButton?.requestFocus() == true
        } else {
            gridView.realignSelection()
            gridAdapter.itemCount > 0
        }
    }

    override fun isPlaying(): Boolean = keyHandler.isShowing

    override fun isLoading(): Boolean = loading

    /**
     * Skips the re-layout when the value hasn't changed.
     */
    override fun setContentTopPadding(top: Int) {
        if (contentTopPadding == top) return
        contentTopPadding = top
        applyTopPadding()
    }

    // ── Content loading ──

    private fun loadContent(clearAdapter: Boolean) {
        // The watch-later kind always forces a reload of page 1, whatever the arguments.
        if (isWatchLater) { loadPage(1, true); return }
        // A fresh load goes ahead even during a running load, while a load-more request waits for
        // it.
        if (!clearAdapter && loading) return

        // A missing or expired session ends the load at once, finishes the overlay and calls and
        // clears the completion listener.
        val sessdata = AccountStore.getActivePrefs()?.getString("sessdata", null)
        if (sessdata.isNullOrEmpty() || AccountStore.isActiveSessionExpired()) {
            loginHint.visibility = VISIBLE
            gridAdapter.replaceItems(emptyList<Any>())
            state.finishLoading(true)
            completionListener?.invoke()
            completionListener = null
            return
        }

        loading = true
        // The spinner is shown only when the overlay isn't already indicating progress, so the two
        // never both show.
        if (!state.visible) loadingBar.visibility = VISIBLE
        if (clearAdapter) { nextPage = 1; hasMore = true }

        // The page is read on this thread before the worker starts, so a later change to nextPage
        // doesn't alter this request.
        val page = nextPage
        Thread(ActionTask2(this, page, clearAdapter, 0)).start()
    }

    /**
     * A forced load skips every check except selection mode. Otherwise the target must differ from
     * nextPage and lie in 1..pageCount, e.g. totalCount 41 gives (41 + 19) / 20 = 3 pages.
     */
    fun loadPage(target: Int, forceReload: Boolean) {
        if (selectionMode) return
        if (!forceReload && loading) return
        if (!forceReload && target == nextPage) return
        if (!forceReload) {
            if (target < 1) return
            // With no known total, only page 1 is in range.
            val total = if (totalCount > 0) (totalCount + 19) / 20 else 1
            if (target > total) return
        }
        loading = true
        if (!state.visible) loadingBar.visibility = VISIBLE
        // The incremented id is captured and handed to the worker; any later bump makes it stale
        // against requestId.
        val rid = ++requestId
        Thread(NetworkTask(this, target, rid)).start()
    }

    /**
     * Does nothing unless selecting. exitListener runs after the state is cleared but before the
     * bar is hidden and the padding is restored.
     */
    internal fun exitSelectionMode() {
        if (!selectionMode) return
        selectionMode = false
        selectedKeys.clear()
        exitListener.invoke()
        gridAdapter.setHasMore(true)
        selectionBar?.visibility = GONE
        gridAdapter.setSelection(false, emptySet<Any>())
        applyTopPadding()
    }

    /**
     * add returns false when the key is already present, and that case removes it, so a second
     * call undoes the first.
     */
    fun toggleSelection(item: VideoItem) {
        val key = "${item.bvid}_${item.cid}"
        if (!selectedKeys.add(key)) selectedKeys.remove(key)
        gridAdapter.setSelection(true, selectedKeys)
        selectionBar?.updateCount(selectedKeys.size)
    }

    /**
     * Only changes what differs. notifyDataSetChanged rebinds every card only when the adapter's
     * column count moves.
     */
    internal fun syncColumnCount() {
        val target = getGridColumns()
        if (gridView.columnCount != target) gridView.setColumns(target)
        if (gridAdapter.columns != target) {
            gridAdapter.columns = target
            gridAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Moves the selection bar to sit at contentTopPadding. At a scale of 2.0 the grid's top
     * padding is 120 normally, and 120 + 68 = 188 while selecting.
     */
    fun applyTopPadding() {
        selectionBar?.let { bar ->
            val lp = bar.layoutParams as LayoutParams
            if (lp.topMargin != contentTopPadding) {
                lp.topMargin = contentTopPadding
                bar.layoutParams = lp
            }
        }
        val target = contentTopPadding + if (selectionMode) selectionBarHeight else 0
        if (gridView.paddingTop != target) {
            gridView.setPadding(gridView.paddingLeft, target, gridView.paddingRight, gridView.paddingBottom)
        }
    }

    /**
     * Items with an aid of 0 or below are dropped, and an empty result starts no thread.
     */
    fun queueKeysForSync(items: List<VideoItem>) {
        val aids = items.map { it.aid }
        val keys = aids.filter { it > 0 }.map { it }
        if (keys.isEmpty()) return
        // TaskRunner is given the aids, this panel and kind 24 on a new thread.
        Thread(TaskRunner(keys, this, 24)).start()
    }

    /**
     * If a load is running, it only releases the completion listener and returns without
     * reloading.
     */
    private fun reloadFromStart() {
        if (loading) { completionListener?.invoke(); completionListener = null; return }
        if (isWatchLater) {
            // Leaving selection first is needed, because loadPage refuses to run in selection
            // mode.
            if (selectionMode) exitSelectionMode()
            state.showIndicator()
            loadPage(1, true)
            return
        }

        nextPage = 1
        hasMore = true
        // The cache is cleared so a later attach can't restore the items from before the reload.
        cachedItems.clear()
        state.showIndicator()
        loadContent(true)
    }


    /**
     * Called when moving up out of the page bar. It selects the last-row card whose horizontal
     * centre is nearest the anchor's centre.
     */
    fun scrollToNearestItem(anchor: View) {
        val rv = gridView
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        val targetCenterX = loc[0] + anchor.width / 2

        // Search the last row for the item horizontally nearest to the anchor
        val columns = getGridColumns()
        val lastIndex = gridAdapter.items.size - 1
        val safeLastIndex = if (lastIndex < 0) 0 else lastIndex
        // Integer division finds where the last row starts: 23 items in 5 columns give last index
        // 22 and a start of 20. An empty list gives 0.
        val lastRowStart = safeLastIndex / columns * columns

        var bestIndex = lastRowStart
        var bestDistance = Int.MAX_VALUE

        for (i in lastRowStart until gridAdapter.items.size) {
            // Cards that aren't laid out have no view holder and are skipped; if none are laid
            // out, the row's first index is used.
            val vh = rv.findViewHolderForAdapterPosition(i) ?: continue
            vh.itemView.getLocationOnScreen(loc)
            val centerX = loc[0] + vh.itemView.width / 2
            val dist = abs(centerX - targetCenterX)
            // The comparison is strict, so on a tie the leftmost card wins.
            if (dist < bestDistance) {
                bestDistance = dist
                bestIndex = i
            }
        }
        // With an empty list the loop never runs and position 0 is selected.
        rv.selectPosition(bestIndex, true)
    }

    // ── Companion ──

    companion object {
        /** The static form ActionHandler kind 1 calls: [VideoGridPanel.scrollToNearestItem] on panel. */
        @JvmStatic
        fun scrollToNearestItem(panel: VideoGridPanel, anchor: View) = panel.scrollToNearestItem(anchor)

        /** Fetch one page of watch-later data from the API. Returns null on failure. */
        @JvmStatic
        fun fetchWatchLaterPage(pn: Int): SearchPage? {
            // Any exception, a null response or a non-zero code makes data null, and the method
            // then returns null.
            val data = try {
                // The page size of 20 here matches the 20 per page loadPage uses to count pages.
                val response = BilibiliApi.httpGet(
                    10000,
                    "https://api.bilibili.com/x/v2/history/toview/web?pn=$pn&ps=20&viewed=0&asc=0&need_split=1",
                    HttpHeaders.build(true, false)
                )
                response?.let {
                    val json = JSONObject(it)
                    if (json.optInt("code") == 0) json.optJSONObject("data") else null
                }
            } catch (e: Exception) {
                Log.e("BilibiliApi", "getWatchLaterVideos error", e)
                null
            }
            return data?.let { d ->
                d.optJSONArray("list")?.let { list ->
                    val total = d.optInt("count", -1).takeIf { it >= 0 } ?: return@let null
                    val items = mutableListOf<VideoItem>()
                    for (i in 0 until list.length()) {
                        val item = list.getJSONObject(i)
                        // Entries without a positive aid are skipped, so the page can hold fewer
                        // than 20 items.
                        item.optLong("aid").takeIf { it > 0 }?.let {
                            val vi = Preconditions.parseVideoCard(item)
                            // The card is copied with the entry's progress value, defaulting to 0.
                            items.add(VideoItem.copy(vi, "", 0, item.optInt("progress", 0), 0L, 0x2000108))
                        }
                    }
                    // The total is the full entry count across every page, not the number of items
                    // on this page.
                    SearchPage(total, items)
                }
            }
        }

        /** Load the next page of a series list once a position in the last row is reached. */
        @JvmStatic
        fun VideoGridPanel.loadMoreIfNeeded(position: Int) {
            // Only series kinds load more. Any position within the last column-count items
            // triggers it, so 23 items in 5 columns trigger from position 18.
            if (isSeriesType && position >= gridAdapter.itemCount - getGridColumns() && hasMore && !loading) loadContent(false)
        }
    }
}
