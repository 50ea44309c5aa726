/*
 * Full-screen panel that shows VideoItems in a ScreenGridView under a header with a single manage
 * button, serving either local favorites or offline cache depending on type. Loading runs on a new
 * thread started by reload with UiTask3. The items list and the SelectionAdapter are kept
 * index-aligned, so removals must go through removeAt. The ContentView callbacks drive its
 * lifecycle: attach and refresh reload, reset empties both lists, and release drops pending
 * handler work. The manage button opens one of two overlay dialogs, again chosen by panel type.
 */
package app.core

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.elvetix.bt.NativeMainActivity
import com.elvetix.bt.R

class ManagerPanelView(
    context: NativeMainActivity,
    type: String,
    @JvmField val sidebarFocusCallback: MainActivityAction,
    @JvmField val callback: ItemSource
) : FrameLayout(context), ResultCallback6, ContentView {

    /**
     * This is the adapter position to restore focus to; isLoading consumes it once and clears it.
     */
    @JvmField var pendingPosition: Int? = null
    /**
     * Main-looper handler; release removes everything posted to it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Grid contents, index-aligned with the adapter; removeAt and reset change both together.
     */
    @JvmField val items = ArrayList<VideoItem>()

    /**
     * The column count is read from preferences on each access, so the grid, the decoration and
     * the adapter each take the value current during construction.
     */
    private val columns get() = AppPrefs.videoGridColumns()
    @JvmField val grid: ScreenGridView
    @JvmField internal val adapter: SelectionAdapter
    private val focusHelper: OverlayLoader

    private val headerLayout: LinearLayout
    private val headerHeight: Int
    @JvmField val manageButton: TextView

    @JvmField internal val menu = CardOptionsHelper(this)

    /**
     * True only for the exact type local_fav; any other type is treated as offline cache by the
     * button text and by showActionDialog.
     */
    @JvmField val isLocalFavorites = type == "local_fav"

    init {
        val screenWidth = AppContextHolder.screenWidthPx
        // All sizes derive from screen width, so construction fails at once if the width is not
        // yet known.
        if (screenWidth <= 0) {
            throw IllegalStateException("ScreenAdapter not initialized — call init(context) first")
        }
        // This is the scale against a 960 px reference: a 1920 px screen gives s = 2, a 68 px
        // header and 24 px side padding.
        val s = screenWidth / 960f
        headerHeight = (34 * s).toInt()
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        grid = ScreenGridView(context).apply {
            setBackgroundColor(Color.TRANSPARENT)
            // The initial top padding is replaced by setContentTopPadding with topMargin plus
            // headerHeight.
            setPadding((12 * s).toInt(), (60 * s).toInt(), (12 * s).toInt(), (AppPrefs.gridBottomPadding() * s).toInt())
            setColumns(columns)
            setHasFixedSize(true)
            ViewUtils.setupGrid(this, columns)
            addItemDecoration(SpacingDecoration((20 * s).toInt(), (10 * s).toInt(), columns))
            onLeftEdge = ActionTask3(this@ManagerPanelView, 4)
            onTopEdge = ActionTask3(this@ManagerPanelView, 5)
        }
        adapter = SelectionAdapter(
            CardActionHandler(this@ManagerPanelView, 2),
            // The whole list loads at once: a focused card never asks for more.
            ValueTransform { Unit },
            ActionTask3(this@ManagerPanelView, 6),
            ActionTask3(this@ManagerPanelView, 7),
            ItemBinder(5, this@ManagerPanelView),
            columns = columns
        )
        grid.setAdapter(adapter)
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // 标题栏
        headerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding((12 * s).toInt(), (3 * s).toInt(), 0, (3 * s).toInt())
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFF1F2F4.toInt() else AppPrefs.mainBackgroundColor())
        }
        manageButton = TextView(context).apply {
            setText(if (isLocalFavorites) R.string.local_fav_manage else R.string.offline_cache_manage)
            ViewUtils.setTextSizeSp((16.0 * AppPrefs.appFontScale()).toFloat(), this)
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            setPadding((10 * s).toInt(), (3 * s).toInt(), (10 * s).toInt(), (3 * s).toInt())
            gravity = Gravity.CENTER
            ViewUtils.applyTextStyle(this)
            background = GradientDrawable().also { DrawableUtils.setRoundedFill(4, s, it, 0) }
            onFocusChangeListener = FocusStyleListener2(7, this)
            setOnClickListener(ClickAction3(8, this@ManagerPanelView))
            setOnKeyListener(KeyDispatchListener(7, this@ManagerPanelView))
        }
        headerLayout.addView(manageButton)
        // The header is added after the grid, so the FrameLayout draws it above the grid's top
        // area.
        addView(headerLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))

        // Built last because it needs the grid that was created above.
        focusHelper = OverlayLoader(this, grid, ActionTask3(this, 0))
    }

    override fun attach() {
        // The first attach loads without showing the loading indicator.
        reload(false)
    }

    override fun deliver(onComplete: ItemSource) {
        // onComplete runs right after the loader thread starts, not when the data arrives.
        reload(true)
        onComplete.invoke()
    }

    fun removeFavorite(item: VideoItem) {
        // Removal is keyed by offlineId; a null or blank id shows a failure toast before storage
        // is touched.
        val itemKey = item.offlineId
        if (itemKey.isNullOrBlank()) {
            Toast.makeText(context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
            return
        }

        // The stored entry is deleted first, and the list only changes if that delete succeeds.
        val removed = OfflineCache.deleteEntry(context, itemKey)
        if (!removed) {
            Toast.makeText(context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
            return
        }

        // The item is looked up by id instead of by a position, so an item already gone from the
        // list is skipped while the success toast still shows.
        val index = items.indexOfFirst { it.offlineId == itemKey }
        if (index >= 0) {
            removeAt(index)
        }
        Toast.makeText(context, R.string.card_option_removed, Toast.LENGTH_SHORT).show()
    }

    override fun isVisible(): Boolean = handleBack()

    /** 正在回填焦点 */
    override fun isLoading(): Boolean {
        // Each stored position is tried at most once, because it is cleared before any check runs.
        val pos = pendingPosition ?: return false
        pendingPosition = null
        if (!isAttachedToWindow) return false
        val focused = findFocus()
        // If focus already sits inside a grid card, nothing is restored.
        if (focused != null && grid.findContainingItemView(focused)?.let { grid.getChildViewHolder(it) } != null) return false
        grid.findViewHolderForAdapterPosition(pos)?.let { it.itemView.requestFocus(); return true }
        // An unbound but valid position is scrolled into view, and TaskRunnable4 is posted on the
        // grid to follow up. A position past the end, such as 30 with 25 items, is dropped.
        if (pos < adapter.itemCount) {
            grid.scrollToPosition(pos)
            grid.post(TaskRunnable4(pos, 6, this))
            return true
        }
        return false
    }

    override fun isPlaying(): Boolean {
        // An open card menu is dismissed, and the call reports the event handled.
        if (menu.isShowing) { menu.dismiss(); return true }
        return false
    }

    override fun getView(): View = this

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While the menu shows, it gets every key event and the grid gets none.
        if (menu.isShowing) return menu.handleKeyEvent(event)
        return super.dispatchKeyEvent(event)
    }

    fun showActionDialog() {
        // Without an Activity context, no dialog is shown.
        val act = context as? Activity ?: return
        if (isLocalFavorites) {
            // For local favorites, the method returns early if the panel's stored overlay is
            // already showing.
            val fav = DownloadDetailPanel(act, ActionTask3(this, 2))
            val existing = fav.activityRef as OverlayDismisser?
            if (existing != null && existing.isShowing()) return

            val scale = fav.scale
            val textScale = AppPrefs.appFontScale().toFloat()
            val content = LinearLayout(act).apply {
                orientation = LinearLayout.VERTICAL
                isClickable = true
                background = android.graphics.drawable.GradientDrawable().apply {
                    setColor(if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt())
                    cornerRadius = 16 * scale
                    setStroke((1 * scale).toInt(), if (AppPrefs.isLightTheme()) 0x1F000000 else 0x33FFFFFF)
                }
                setPadding((24 * scale).toInt(), (20 * scale).toInt(), (24 * scale).toInt(), (20 * scale).toInt())
            }

            val title = TextView(act).apply {
                setText(R.string.local_fav_manage)
                setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
                ViewUtils.setTextSizeSp(20f * textScale, this)
            }
            content.addView(title)

            val countView = TextView(act).apply {
                // Nodes are counted across all local favorite folders: folders with 3 and 5 nodes
                // show 8.
                var nodeCount = 0
                for (folder in LocalFavorites.entries) {
                    nodeCount += folder.nodes.size
                }
                text = context.getString(R.string.local_fav_node_count, nodeCount)
                setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                ViewUtils.setTextSizeSp(16f * textScale, this)
                setPadding(0, (4 * scale).toInt(), 0, (12 * scale).toInt())
            }
            content.addView(countView)

            val exportBtn = fav.createActionButton(act.getString(R.string.local_fav_export_file), FavoritesAction(fav, 0))
            val importBtn = fav.createActionButton(act.getString(R.string.local_fav_import_file), FavoritesAction(fav, 1))
            val qrBtn = fav.createActionButton(act.getString(R.string.local_fav_qr_transfer), FavoritesAction(fav, 2))
            content.addView(exportBtn)
            content.addView(importBtn)
            content.addView(qrBtn)

            // The overlay is 380 scaled units wide, and its handle is kept in activityRef for the
            // showing check above.
            val dialog = MediaHelper2.showOverlay(
                fav.activity,
                content,
                FrameLayout.LayoutParams((380 * scale).toInt(), LayoutParams.WRAP_CONTENT, Gravity.CENTER),
                0f, false, null, FavoritesAction(fav, 3), null, 376
            )
            fav.activityRef = dialog
            // Initial focus goes to the export button once the overlay's target runs its queued
            // task.
            dialog.target?.post(ViewTask(3, exportBtn))
            return
        }

        // For offline cache, the card uses the same layout but is wider, with four stat rows
        // filled by TextViewAssigner modes 0 to 3.
        val cache = CacheDialog(act, ActionTask3(this, 3))
        val existing = cache.dialog
        if (existing != null && existing.isShowing()) return

        val scale = cache.scale
        val textScale = AppPrefs.appFontScale().toFloat()
        val content = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt())
                cornerRadius = 16 * scale
                setStroke((1 * scale).toInt(), if (AppPrefs.isLightTheme()) 0x1F000000 else 0x33FFFFFF)
            }
            setPadding((24 * scale).toInt(), (20 * scale).toInt(), (24 * scale).toInt(), (20 * scale).toInt())
        }

        val title = TextView(act).apply {
            setText(R.string.offline_cache_manage)
            setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
            ViewUtils.setTextSizeSp(20f * textScale, this)
        }
        content.addView(title)

        val countView = TextView(act).apply {
            setText(R.string.settings_playback_cache_storage_sub)
            setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
            ViewUtils.setTextSizeSp(16f * textScale, this)
            setPadding(0, (4 * scale).toInt(), 0, (12 * scale).toInt())
        }
        content.addView(countView)

        content.addView(cache.createRow(act.getString(R.string.offline_cache_manage_storage), TextViewAssigner(cache, 0)))
        content.addView(cache.createRow(act.getString(R.string.offline_cache_manage_video_count), TextViewAssigner(cache, 1)))
        content.addView(cache.createRow(act.getString(R.string.offline_cache_manage_completed), TextViewAssigner(cache, 2)))
        content.addView(cache.createRow(act.getString(R.string.offline_cache_manage_unfinished), TextViewAssigner(cache, 3)))

        val clearIncompleteBtn = cache.createButton(act.getString(R.string.offline_cache_manage_clear_incomplete), OfflineCacheAction2(cache, 0))
        // Both buttons are stored on the CacheDialog so its own code can reach them. The WebDAV
        // button is laid out above the two clearing buttons.
        cache.deleteAllBtn = cache.createButton(act.getString(R.string.offline_cache_manage_delete_all), OfflineCacheAction2(cache, 1))
        cache.webdavBtn = cache.createButton(cache.webdavLabel(), OfflineCacheAction2(cache, 2))

        content.addView(cache.webdavBtn)
        content.addView(clearIncompleteBtn)
        content.addView(cache.deleteAllBtn)

        cache.refreshList()
        val dialog = MediaHelper2.showOverlay(
            act,
            content,
            FrameLayout.LayoutParams((560 * scale).toInt(), LayoutParams.WRAP_CONTENT, Gravity.CENTER),
            0f, false, null, OfflineCacheAction2(cache, 3), null, 376
        )
        // The handle is stored so the isShowing check above can block a second dialog on the same
        // CacheDialog.
        cache.dialog = dialog
        // Initial focus goes to the clear-incomplete button, not to the first button in the
        // layout.
        dialog.target?.post(ViewTask(8, clearIncompleteBtn))
    }

    override fun getState(): OverlayLoader? {
        return focusHelper
    }

    override fun refresh() {
        reload(true)
    }

    override fun handleBack(): Boolean {
        return menu.isShowing
    }

    override fun release() {
        // A null token removes every callback and message this handler holds.
        handler.removeCallbacksAndMessages(null)
    }

    override fun requestInitialFocus(): Boolean {
        return manageButton.requestFocus()
    }

    override fun setContentTopPadding(topMargin: Int) {
        headerLayout.layoutParams.let { lp ->
            val params = lp as LayoutParams
            // Layout params are only reassigned when the margin differs, which avoids a layout
            // request on every call.
            if (params.topMargin != topMargin) {
                params.topMargin = topMargin; headerLayout.layoutParams = params
            }
        }
        // Grid content starts below the header: a topMargin of 40 with a headerHeight of 68 gives
        // a top padding of 108.
        val gridPadding = topMargin + headerHeight
        if (grid.paddingTop != gridPadding) grid.setPadding(
            grid.paddingLeft,
            gridPadding,
            grid.paddingRight,
            grid.paddingBottom
        )
    }

    fun reload(refresh: Boolean) {
        if (refresh) {
            // Only refreshes show the loading indicator.
            focusHelper.showIndicator()
        }
        // Each call starts a new thread running UiTask3 mode 15 with this panel.
        Thread(UiTask3(15, this)).start()
    }

    override fun reset() {
        // Ends the loading state, then empties the list and the adapter together.
        focusHelper.finishLoading(false)
        items.clear()
        adapter.replaceItems(emptyList<Any>())
    }

    fun removeAt(position: Int) {
        // Focus moves before the removal. If no items remain, it goes to the manage button;
        // otherwise it goes to the next position, or to the previous one for the last index. With
        // 5 items, removing index 4 selects 3 and removing index 1 selects 2.
        val newCount = items.size - 1
        if (newCount <= 0) {
            manageButton.requestFocus()
        } else {
            grid.selectPosition(if (position < newCount) position + 1 else position - 1, false)
        }
        // The list and the adapter are updated together so their positions stay aligned.
        items.removeAt(position)
        adapter.removeItem(position)
    }

    companion object { const val version = 0 }
}
