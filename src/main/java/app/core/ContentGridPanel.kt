/*
 * Builds a full-screen panel that stacks a video grid, a centred progress bar and two full-size
 * hint texts (login required, no content), all toggled through visibility. attach, deliver, reload
 * and refresh all lead into load. load checks for an unexpired session, marks the panel busy and
 * starts a FeedFetchTask on a new thread with the cursor and account id of that moment. The paging
 * fields and the item list are public fields, so the helper objects built with this panel
 * (FeedFetchTask, PanelBinding, VideoOpener, OverlayLoader) can reach them. Paging continues
 * through maybeLoadMore as the selection nears the last row.
 */
package app.core

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R

class ContentGridPanel(
    context: NativeMainActivity,
    @JvmField internal val sidebarListener: MainActivityAction,
    @JvmField internal val dataSource: LoginActionTask,
) : FrameLayout(context), Refreshable, ContentView {

    @JvmField internal val grid: ScreenGridView
    @JvmField val adapter: SelectionAdapter
    @JvmField val progressBar: ProgressBar
    private val loginHint: TextView
    @JvmField val emptyHint: TextView
    @JvmField val loadController: OverlayLoader
    /**
     * Set by load. While it is true, non-reset loads, reload and maybeLoadMore do nothing.
     */
    @JvmField var loading = false
    /**
     * Reset to true on every reset load, reload and reset. maybeLoadMore only pages while it is
     * true.
     */
    @JvmField var hasMore = true
    /**
     * When true, attach redraws the cached items instead of fetching. reload and reset clear it so
     * the next attach or load fetches again.
     */
    @JvmField var listLoaded = false
    /**
     * Paging position handed to the fetch task. It returns to 0 for any reset load.
     */
    @JvmField var cursor = 0L
    @JvmField val items = ArrayList<VideoItem>()
    /**
     * One-shot callback. It is invoked and cleared right away when reload finds a load in progress
     * or load finds no session. Otherwise it stays stored on the panel.
     */
    @JvmField var completionCallback: ItemSource? = null
    @JvmField internal val handler = Handler(Looper.getMainLooper())
    /**
     * Index to restore focus to. isLoading reads it once and clears it.
     */
    @JvmField internal var pendingFocusIndex: Int? = null

    private fun getGridColumns(): Int = AppPrefs.videoGridColumns()

    init {
        val d = context.resources.displayMetrics.density
        // The light theme uses a fixed pale grey. Other themes use the configured main background.
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        grid = ScreenGridView(context)
        grid.setBackgroundColor(Color.TRANSPARENT)
        val gridPad = (12 * d).toInt()
        // Top padding starts at 60dp. setContentTopPadding later replaces only this value.
        grid.setPadding(gridPad, (60 * d).toInt(), gridPad, (AppPrefs.gridBottomPadding() * d).toInt())
        // The column count is read from preferences separately for the grid, the layout helper,
        // the spacing decoration and the adapter, so all four get the same value only if the
        // preference does not change in between.
        grid.setColumns(getGridColumns())
        grid.setHasFixedSize(true)
        ViewUtils.applyColumns(grid, getGridColumns())
        grid.addItemDecoration(SpacingDecoration((20 * d).toInt(), (10 * d).toInt(), getGridColumns()))
        grid.setOnLeftEdge(PanelBinding(this, 0))
        grid.setOnTopEdge(PanelBinding(this, 1))
        adapter = SelectionAdapter(
            VideoOpener(this, 0),
            VideoOpener(this, 1),
            PanelBinding(this, 2),
            PanelBinding(this, 3),
            spanCount = getGridColumns()
        )
        grid.setAdapter(adapter)
        addView(grid, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        progressBar = ProgressBar(context).apply { visibility = View.GONE }
        val pbSize = (48 * d).toInt()
        addView(progressBar, FrameLayout.LayoutParams(pbSize, pbSize, Gravity.CENTER))

        loginHint = TextView(context).apply {
            text = context.getString(R.string.common_login_required)
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            textSize = (24f * AppPrefs.appFontScale()).toFloat()
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        addView(loginHint, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        emptyHint = TextView(context).apply {
            text = context.getString(R.string.common_no_content)
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            textSize = (20f * AppPrefs.appFontScale()).toFloat()
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        addView(emptyHint, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        // Created last so the grid and the panel already exist when the loader is handed them.
        loadController = OverlayLoader(this, grid, PanelBinding(this, 4))
    }

    override fun getView(): View = this
    /**
     * Always false here, whatever the panel's real visibility.
     */
    override fun isVisible(): Boolean = false

    override fun attach() {
        // A login counts only when the active account's "sessdata" string is non-empty and the
        // session is not expired. load repeats the same test.
        val hasLogin = AccountStore.getActivePrefs()?.getString("sessdata", null)?.isNotEmpty() == true
                && !AccountStore.isActiveSessionExpired()
        if (hasLogin) {
            loginHint.visibility = View.GONE
            if (listLoaded) {
                // A copy of the list is passed, so later changes to items do not reach the adapter
                // until it is replaced again. The empty hint shows only when the cached list is
                // empty.
                adapter.replaceItems(items.toList())
                emptyHint.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            } else {
                load(true)
            }
            return
        }
        loginHint.visibility = View.VISIBLE
        // Without a login the grid is emptied, but items and listLoaded are kept for the next
        // attach.
        adapter.replaceItems(emptyList<Any>())
    }

    /**
     * The callback is stored before reload so that reload or load can fire it on their early-exit
     * paths.
     */
    override fun deliver(onComplete: ItemSource) {
        completionCallback = onComplete
        reload()
    }

    fun load(reset: Boolean) {
        // Only non-reset requests are dropped while busy. A reset load starts another fetch thread
        // even if one is still running.
        if (!reset && loading) return
        val hasLogin = AccountStore.getActivePrefs()?.getString("sessdata", null)?.isNotEmpty() == true
                && !AccountStore.isActiveSessionExpired()
        if (!hasLogin) {
            loginHint.visibility = View.VISIBLE
            adapter.replaceItems(emptyList<Any>())
            // With no login, the overlay is finished and any stored callback is fired and cleared.
            // No thread starts and loading stays as it was.
            loadController.finishLoading(true)
            completionCallback?.invoke()
            completionCallback = null
            return
        }
        loading = true
        // The centre spinner is shown only when the overlay indicator is not already visible.
        if (!loadController.visible) progressBar.visibility = View.VISIBLE
        if (reset) {
            cursor = 0L
            hasMore = true
        }

        // Cursor and account id are captured on the main thread before the thread starts. The task
        // therefore gets the values of this request even if a reset or account switch changes the
        // fields afterwards.
        val requestCursor = cursor
        val requestAccountId = AccountStore.getActiveAccountId()
        Thread(FeedFetchTask(requestAccountId, requestCursor, this, reset)).start()
    }

    fun reload() {
        // A reload during a load does not queue another fetch. It only completes the caller's
        // callback at once.
        if (loading) {
            completionCallback?.invoke()
            completionCallback = null
            return
        }
        cursor = 0L
        hasMore = true
        listLoaded = false
        items.clear()
        // The overlay indicator is shown first, so load's check on loadController.visible keeps
        // the centre spinner hidden.
        loadController.showIndicator()
        emptyHint.visibility = View.GONE
        load(true)
    }

    /**
     * Clears all list state and both hints without fetching. Because listLoaded is false, the next
     * attach starts a fresh load.
     */
    override fun reset() {
        loadController.finishLoading(false)
        cursor = 0L
        hasMore = true
        listLoaded = false
        items.clear()
        adapter.replaceItems(emptyList<Any>())
        loginHint.visibility = View.GONE
        emptyHint.visibility = View.GONE
    }

    override fun isPlaying(): Boolean = false
    override fun handleBack(): Boolean = false

    override fun refresh() { reload() }

    /**
     * Drops every runnable and message posted to this panel's handler.
     */
    override fun release() { handler.removeCallbacksAndMessages(null) }

    override fun requestInitialFocus(): Boolean {
        grid.realignSelection()
        // Realigns first, then reports success only if the adapter holds at least one item.
        return adapter.itemCount > 0
    }

    override fun getState(): OverlayLoader = loadController

    override fun setContentTopPadding(topPadding: Int) {
        // An unchanged value returns early, which avoids a needless setPadding and relayout.
        if (grid.paddingTop == topPadding) return
        grid.setPadding(
            grid.paddingLeft,
            topPadding,
            grid.paddingRight,
            grid.paddingBottom,
        )
    }

    /**
     * Restores focus to pendingFocusIndex and consumes that index once. It returns false when no
     * index is set, the panel is detached, or focus already sits inside a grid item. It returns
     * true when focus was requested or a retry was scheduled.
     */
    override fun isLoading(): Boolean {
        val focusIndex = pendingFocusIndex ?: return false
        pendingFocusIndex = null
        if (!isAttachedToWindow) return false

        val focus = findFocus()
        if (focus != null) {
            val focusedItem = grid.findContainingItemView(focus)
            if (focusedItem != null && grid.getChildViewHolder(focusedItem) != null) return false
        }

        // Takes the direct path when the target row is already laid out, so focus can be requested
        // immediately.
        val holder = grid.findViewHolderForAdapterPosition(focusIndex)
        if (holder != null) {
            holder.itemView.requestFocus()
            return true
        }

        // Scrolls an off-screen target into view, then posts a TaskRunnable4 for that index to run
        // after the scroll.
        if (focusIndex < adapter.itemCount) {
            grid.scrollToPosition(focusIndex)
            val targetIndex = focusIndex
            grid.post(TaskRunnable4(targetIndex, 15, this))
            return true
        }
        return false
    }

    companion object {
        @JvmStatic fun maybeLoadMore(mm: ContentGridPanel, i: Int) {
             // Loads more once index i reaches the last row. For example, with 24 items and 4
             // columns, any i of 20 or more triggers a non-reset load if more pages exist and no
             // load is running.
             if (i >= mm.adapter.getItemCount() - mm.getGridColumns() && mm.hasMore && !mm.loading) {
                 mm.load(false)
             }
        }
    }
}
