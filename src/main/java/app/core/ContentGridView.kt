/*
 * Shows the active account's collections as a grid of cards, with a centered progress bar, a
 * login-required message and an empty-content message stacked over the grid in one FrameLayout.
 * attach checks the stored session first: it shows the login message, rebuilds cards from already
 * fetched items, or calls loadFirstPage, which starts a background AsyncJob thread. Once
 * currentRequest is set, loadMore pages through it on a ResultRunnable thread, and
 * loadMoreIfNeeded triggers it near the end of the grid. The shared loading flag keeps both
 * loaders from starting a second request, and hasMore is the flag handleBack checks before it
 * returns to the collection list.
 */
package app.core

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R

class ContentGridView(
    activity: NativeMainActivity,
    @JvmField val onRequestSidebarFocus: MainActivityAction,
    @JvmField val loadMoreListener: LoginActionTask
) : FrameLayout(activity), ResultCallback6, ContentView {

    companion object {
        @JvmStatic
        fun loadMoreIfNeeded(dm: ContentGridView, i: Int) {
            // Fires only for a position in the last row's worth of items, e.g. 40 items and 5
            // columns gives a threshold of 35, and only while hasMore and canLoadMore are set and
            // no load is running.
            if (dm.hasMore && i >= dm.adapter.getItemCount() - dm.getGridColumns() && dm.canLoadMore && !dm.loading) {
                dm.loadMore(false)
            }
        }

        @JvmStatic
        fun normalizeUrl(s: String): String {
            // A value that starts with two slashes gets the https: scheme in front; any other
            // value is returned unchanged.
            return if (StringUtils3.startsWith(s, "//", false)) "https:$s" else s
        }
    }

    @JvmField val gridView: ScreenGridView
    val adapter: SelectionAdapter
    val progressBar: ProgressBar
    val loginRequiredView: TextView
    val emptyView: TextView
    val sidebarHelper: OverlayLoader

    /**
     * Source list for showItems; reset and refreshContent clear it before new data arrives.
     */
    val items = ArrayList<CollectionInfo>()

    /**
     * Set by loadFirstPage and loadMore before their thread starts; while it is true both return
     * at once and refreshContent starts no new load.
     */
    var loading = false

    var page = 1

    val selectedItems = ArrayList<Any>()

    /**
     * Page number handed to ResultRunnable; loadMore resets it to 1 when called with refresh.
     */
    var nextPage = 1
    var canLoadMore = true
    var currentRequest: CollectionInfo? = null
    /**
     * Stored by deliver; refreshContent invokes and drops it immediately if a load is already
     * running.
     */
    var pendingCallback: ItemSource? = null

    var hasMore = false
    /**
     * When true, attach rebuilds the cards from items instead of fetching again; reset and
     * refreshContent clear it.
     */
    var sessionChecked = false
    var pendingFocusPosition = 0
    /**
     * One-shot focus target that isPlaying reads and clears.
     */
    var pendingFocus: Int? = null
    /**
     * release removes every pending callback and message on this handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    init {
        val density = resources.displayMetrics.density
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())
        val grid = ScreenGridView(activity)
        this.gridView = grid
        grid.setBackgroundColor(0)
        // Sides are 12dp and the top 60dp, so density 2.0 gives 24px and 120px; the bottom comes
        // from a preference, and setContentTopPadding can replace the top later.
        grid.setPadding(
            (12 * density).toInt(),
            (60 * density).toInt(),
            (12 * density).toInt(),
            (AppPrefs.gridBottomPadding() * density).toInt()
        )
        // The column count feeds the grid, the layout setup, the spacing decoration and the
        // adapter, so all four agree at construction.
        grid.setColumns(getGridColumns())
        grid.setHasFixedSize(true)
        ViewUtils.configureGrid(grid, getGridColumns())
        grid.addItemDecoration(
            SpacingDecoration(
                (20 * density).toInt(),
                (10 * density).toInt(),
                getGridColumns()
            )
        )
        grid.setOnLeftEdge(StateDispatcher(this, 0))
        grid.setOnTopEdge(StateDispatcher(this, 1))
        val gridAdapter = SelectionAdapter(
            ItemCallback(this, 0),
            ItemCallback(this, 1),
            StateDispatcher(this, 2),
            StateDispatcher(this, 3),
            columns = getGridColumns()
        )
        this.adapter = gridAdapter
        grid.setAdapter(gridAdapter)
        addView(grid, FrameLayout.LayoutParams(-1, -1))
        val bar = ProgressBar(activity)
        this.progressBar = bar
        bar.visibility = View.GONE
        // 48dp square, so density 2.0 gives a 96px indicator centered over the grid.
        val indicatorSize = (48 * density).toInt()
        addView(bar, FrameLayout.LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER))
        val textView = TextView(activity)
        this.loginRequiredView = textView
        textView.text = activity.getString(R.string.common_login_required)
        textView.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
        textView.textSize = (AppPrefs.appFontScale() * 24.0).toFloat()
        textView.gravity = Gravity.CENTER
        textView.visibility = View.GONE
        addView(textView, FrameLayout.LayoutParams(-1, -1))
        val emptyText = TextView(activity)
        this.emptyView = emptyText
        emptyText.text = activity.getString(R.string.common_no_content)
        emptyText.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
        emptyText.textSize = (AppPrefs.appFontScale() * 20.0).toFloat()
        emptyText.gravity = Gravity.CENTER
        emptyText.visibility = View.GONE
        addView(emptyText, FrameLayout.LayoutParams(-1, -1))
        this.sidebarHelper = OverlayLoader(
            this,
            gridView,
            StateDispatcher(this, 4)
        )
    }

    /**
     * Read from preferences on every call, so loadMoreIfNeeded uses the current value rather than
     * the one the grid was built with.
     */
    private fun getGridColumns(): Int = AppPrefs.videoGridColumns()

    override fun refresh() {
        refreshContent()
    }

    override fun reset() {
        // Clears every cached list and hides both messages, so the next attach cannot reuse old
        // data.
        sidebarHelper.finishLoading(false)
        sessionChecked = false
        hasMore = false
        items.clear()
        selectedItems.clear()
        adapter.replaceItems(emptyList<Any>())
        loginRequiredView.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    override fun attach() {
        val account = AccountStore.getActivePrefs()
        val sessdata = account?.getString("sessdata", null)

        // A missing, empty or expired session shows the login message with an empty grid and
        // starts no load.
        if (sessdata == null || sessdata.isEmpty() || AccountStore.isActiveSessionExpired()) {
            loginRequiredView.visibility = View.VISIBLE
            adapter.replaceItems(emptyList<Any>())
            return
        }

        loginRequiredView.visibility = View.GONE
        hasMore = false

        // Items were already fetched for this session, so the cards are rebuilt from them and the
        // grid scrolls to the top.
        if (sessionChecked) {
            showItems(true)
            return
        }
        loadFirstPage()
    }

    // Leaves an opened collection and shows the collection list again.
    override fun handleBack(): Boolean {
        if (hasMore) {
            hasMore = false
            currentRequest = null
            selectedItems.clear()
            showItems(false)
            // Posted to the grid so it runs after the collection cards just set by showItems.
            val action = DispatchAction(29, this)
            gridView.post(action)
            return true
        }
        return false
    }

    override fun release() {
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun getView(): View = this

    override fun getState(): OverlayLoader = sidebarHelper

    override fun setContentTopPadding(i: Int) {
        // Returns early when the value is unchanged, avoiding a layout pass for a padding that
        // stays the same.
        if (gridView.getPaddingTop() == i) return
        gridView.setPadding(
            gridView.getPaddingLeft(),
            i,
            gridView.getPaddingRight(),
            gridView.getPaddingBottom()
        )
    }

    override fun requestInitialFocus(): Boolean {
        val gridView = gridView
        gridView.realignSelection()
        // Realigns the selection first, then reports whether there is any item that can take
        // focus.
        return adapter.getItemCount() > 0
    }

    // Moves focus to the remembered position unless an item already holds focus.
    override fun isPlaying(): Boolean {
        // The target is cleared before any check, so a position that cannot be applied now,
        // because the view is detached or the position is out of range, is dropped for good.
        val pendingFocus = pendingFocus
        if (pendingFocus != null) {
            val position: Int = pendingFocus
            this.pendingFocus = null
            if (isAttachedToWindow) {
                val focused = findFocus()
                if (focused != null) {
                    val itemView = gridView.findContainingItemView(focused)
                    if ((if (itemView != null) gridView.getChildViewHolder(itemView) else null) != null) {
                        return false
                    }
                }
                val holder = gridView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    holder.itemView.requestFocus()
                    return true
                }
                // The holder is not laid out yet, so the grid scrolls there and posts
                // TaskRunnable4 to retry after layout; positions at or beyond the item count
                // return false.
                if (position < adapter.getItemCount()) {
                    gridView.scrollToPosition(position)
                    gridView.post(TaskRunnable4(position, 14, this))
                    return true
                }
            }
        }
        return false
    }

    /**
     * The callback is kept before refreshing, so a load that is already running makes
     * refreshContent invoke it right away.
     */
    override fun deliver(onComplete: ItemSource) {
        pendingCallback = onComplete
        refreshContent()
    }

    override fun isLoading(): Boolean = false
    override fun isVisible(): Boolean = false

    fun loadFirstPage() {
        if (loading) return
        loading = true

        // The progress bar appears only when sidebarHelper is not visible.
        if (!sidebarHelper.visible) {
            progressBar.visibility = View.VISIBLE
        }
        page = 1
        val c = AccountStore.getActiveAccountId()
        Thread(AsyncJob(c, 1, this)).start()
    }

    fun showItems(scrollToTop: Boolean) {
        hasMore = false
        // Each CollectionInfo becomes a folder-card VideoItem whose id gets the "_col_" prefix,
        // and the original id and total are carried along.
        val converted = ArrayList<VideoItem>(CollectionUtils.sizeOrDefault(items, 10))
        items.forEach { cm ->
            converted.add(
                VideoItem(
                    StringUtils.withPrefix(cm.id, "_col_"), cm.name,
                    cm.cover, "", "",
                    AccountStore.getActiveAccountId(),
                    0L, 0L, 0,
                    0L, 0L, cm.id,
                    isFavoriteFolderCard = true,
                    collectionMediaCount = cm.total
                )
            )
        }
        adapter.replaceItems(converted)
        // An empty list shows the no-content message in place of the grid.
        emptyView.visibility = if (converted.isEmpty()) View.VISIBLE else View.GONE
        if (scrollToTop) {
            gridView.scrollToPosition(0)
        }
    }

    fun loadMore(refresh: Boolean) {
        if (loading) return
        // Without a currentRequest there is nothing to page, so the call does nothing and loading
        // stays false.
        val req = currentRequest ?: return
        loading = true
        progressBar.visibility = View.VISIBLE

        // A refresh restarts at page 1 and re-enables paging before the page number is read.
        if (refresh) {
            nextPage = 1
            canLoadMore = true
        }
        val pageToLoad = nextPage
        val c = AccountStore.getActiveAccountId()
        Thread(ResultRunnable(req, c, pageToLoad, this, refresh)).start()
    }

    fun refreshContent() {
        if (loading) {
            pendingCallback?.invoke()
            pendingCallback = null
            return
        }
        // Clears the cached session state and shows the sidebarHelper indicator before fetching
        // the first page again.
        sessionChecked = false
        hasMore = false
        items.clear()
        sidebarHelper.showIndicator()
        emptyView.visibility = View.GONE
        loadFirstPage()
    }
}
