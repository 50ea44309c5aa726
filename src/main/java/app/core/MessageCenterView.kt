package app.core

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.R
import org.json.JSONObject

/**
 * Hosts a four-tab message list: a header row with title and tab strip, then a stack holding the
 * RecyclerView, an empty-state label, a centre spinner and an OverlayLoader. The embedded flag
 * sets the header padding, hides the title when false and decides whether construction fetches
 * data. onRequestSidebarFocus and onKeyDown are invoked from key handling, and the result of
 * onKeyDown is cast to Boolean.
 */
class MessageCenterView @JvmOverloads constructor(
    activity: Activity,
    initialTab: Int = DEFAULT_TAB,
    private val embedded: Boolean = true,
    private val onRequestSidebarFocus: ItemSource = RequestValueProvider(18),
    private val onKeyDown: ItemSource = RequestValueProvider(19)
) : FrameLayout(activity) {

    /**
     * Lazy, so the density is read on first use. Every dp size below is multiplied by it and
     * truncated; for example 16 dp at density 2.0 becomes 32 px.
     */
    private val dp by lazy { resources.displayMetrics.density }
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /**
     * tabViews and tabTitles are filled in the same loop, in tab-index order 0..3, so entry i of
     * each list describes the same tab; updateTabStyles depends on that pairing.
     */
    @JvmField val tabViews = ArrayList<TextView>()
    @JvmField val tabTitles = ArrayList<String>()
    /**
     * A true entry makes updateTabStyles pass badge value 1 for that tab; selectTab clears it when
     * the tab is visited.
     */
    @JvmField val tabDirty = BooleanArray(4)
    /**
     * One list per tab. The adapter is handed the current tab's list object itself, not a copy
     * made here.
     */
    @JvmField val tabItems = Array(4) { ArrayList<MessageItem>() }
    /**
     * newestIds and oldestIds are the paging cursors given to MessageFeedFetcher on non-fresh
     * loads; fresh loads pass 0 for both.
     */
    @JvmField val newestIds = LongArray(4)
    @JvmField val oldestIds = LongArray(4)
    /**
     * Starts true for all four tabs.
     */
    @JvmField val tabFresh = BooleanArray(4) { true }
    /**
     * selectTab fetches a tab only while its entry is still false.
     */
    @JvmField val tabLoaded = BooleanArray(4)
    /**
     * Per-tab in-flight flag: loadItems and reloadIfEmpty return early while it is set, and
     * updateEmptyView keeps the empty label hidden during a load.
     */
    @JvmField val tabLoading = BooleanArray(4)

    /**
     * Clamped to a valid tab, so an initialTab of 7 becomes 3 and -1 becomes 0.
     */
    @JvmField var currentTab = initialTab.coerceIn(0, 3)
    /**
     * Non-null while a private conversation is shown. selectTab clears it, handleBack uses it to
     * return to the list, and reloadIfEmpty does nothing while it is set.
     */
    @JvmField var pendingJump: PrivateConversation? = null
    @JvmField var pendingData: JSONObject? = null

    @JvmField val emptyView: TextView
    @JvmField val loadingIndicator: ProgressBar
    @JvmField val adapter: ListAdapter
    @JvmField val recyclerView: RecyclerView
    @JvmField val root: LinearLayout
    @JvmField val titleView: TextView
    @JvmField val tabBar: LinearLayout
    /**
     * loadItems reads its visible flag so the centre spinner is not shown on top of this overlay's
     * own indicator.
     */
    @JvmField val refreshGap: OverlayLoader

    init {
        root = UiHelper.newLinearLayout(activity, 1, 0).apply {
            setBackgroundColor(if (AppPrefs.isLightTheme()) -1184016 else AppPrefs.mainBackgroundColor())
        }
        
        // Embedded layouts get 16/16/16/8 dp padding; otherwise the header is compacted to
        // 12/3/12/3 dp.
        val headerRow = UiHelper.newGravityLayout(activity, 0, 16).apply {
            if (embedded) {
                setPadding((16 * dp).toInt(), (16 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
            } else {
                setPadding((12 * dp).toInt(), (3 * dp).toInt(), (12 * dp).toInt(), (3 * dp).toInt())
            }
        }
        titleView = TextView(activity).apply {
            text = activity.getString(R.string.msg_center_title)
            setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
            visibility = if (embedded) View.VISIBLE else View.GONE
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 24.0).toFloat(), this)
            typeface = Typeface.DEFAULT_BOLD
        }
        headerRow.addView(titleView, LinearLayout.LayoutParams(-2, -2).apply {
            rightMargin = (24 * dp).toInt()
        })
        
        tabBar = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // The order of these pairs fixes the index that each tab's click, focus and key handlers
        // use, and must match the tab meaning parseItem assumes for types 1 to 3.
        val tabs = listOf(
            Pair(0, R.string.msg_tab_private),
            Pair(1, R.string.msg_tab_reply),
            Pair(2, R.string.msg_tab_at),
            Pair(3, R.string.msg_tab_like)
        )
        tabs.forEach { (index, resId) ->
            tabTitles.add(activity.getString(resId))
            val tab = activity.getString(resId)
            val tabView = TextView(context).apply {
                text = tab
                setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                ViewUtils.setTextSizeSp((16.0 * AppPrefs.appFontScale()).toFloat(), this)
                gravity = Gravity.CENTER
                val padH = (8 * dp).toInt()
                val padV = (3 * dp).toInt()
                // updateTabStyle later casts each tab background to GradientDrawable, so the
                // drawable set here has to be of that type.
                val tabBackground = DrawableUtils.paddedDrawable(this, padH, padV, padH, padV)
                DrawableUtils.roundCorners(4, dp, tabBackground, 0)
                background = tabBackground
                // Tabs must take focus so that dispatchKeyEvent can move between them with the
                // D-pad.
                ViewUtils.makeFocusable(this)
                isClickable = true

                // Set click listener
                setOnClickListener { selectTab(index, true) }

                // Set focus listener
                onFocusChangeListener = TabFocusListener2(this@MessageCenterView, index, 1)

                // Set key listener
                setOnKeyListener(KeyNavigationListener2(index, 2, this@MessageCenterView))
            }
            tabBar.addView(tabView, LinearLayout.LayoutParams(-2, -2).apply {
                rightMargin = (10 * dp).toInt()
            })
            tabViews.add(tabView)
        }
        // Weight 1 with zero width lets the tab strip take whatever width the title leaves.
        headerRow.addView(tabBar, LinearLayout.LayoutParams(0, -2, 1f))
        root.addView(headerRow, LinearLayout.LayoutParams(-1, -2))
        
        val contentStack = FrameLayout(activity)
        adapter = ListAdapter(this)
        recyclerView = RecyclerView(activity, null).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@MessageCenterView.adapter
            val padH = (16 * dp).toInt()
            val padV = (8 * dp).toInt()
            val padBottom = (16 * dp).toInt()
            setPadding(padH, padV, padH, padBottom)
            // With clipping off, items scroll through the padding area instead of being cut at the
            // padded edge.
            setClipToPadding(false)
            addItemDecoration(BottomSpacingDecoration(this@MessageCenterView))
            addOnScrollListener(ScrollStateListener(2, this@MessageCenterView))
        }
        contentStack.addView(recyclerView, FrameLayout.LayoutParams(-1, -1))
        
        emptyView = TextView(activity).apply {
            text = activity.getString(R.string.msg_empty)
            setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
            ViewUtils.setTextSizeSp((18.0 * AppPrefs.appFontScale()).toFloat(), this)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        contentStack.addView(emptyView, FrameLayout.LayoutParams(-1, -1))
        
        loadingIndicator = ProgressBar(activity).apply {
            visibility = View.GONE
        }
        contentStack.addView(loadingIndicator, FrameLayout.LayoutParams(-2, -2, 17))
        // Built after the list and spinner are in contentStack, so it is given the finished stack
        // and the list it covers.
        refreshGap = OverlayLoader(contentStack, recyclerView, DimensionProvider(this, 0))
        
        // Zero height with weight 1 makes the content stack fill everything below the header.
        root.addView(contentStack, LinearLayout.LayoutParams(-1, 0, 1f))
        addView(root, FrameLayout.LayoutParams(-1, -1))
        
        // Only an embedded view fetches on construction; a non-embedded one just shows the cached
        // list for the tab.
        selectTab(currentTab, embedded)
        if (embedded) {
            val firstTab = tabViews[currentTab]
            // Posted to the selected tab's message queue, so it runs on the UI thread after the
            // constructor returns; the second action runs on its own background thread.
            firstTab.post(DeferredAction2(this, 0))
            Thread(DeferredAction2(this, 1)).start()
        }
    }

    /**
     * Styles by priority: focus beats selection, and selection beats idle. A focused tab gets the
     * theme colour (darkened in the light theme) with alpha (255 * 0.88).toInt() = 224 in the
     * light theme, or 255 times videoCardThemeAlpha in the dark theme. A selected tab gets a fixed
     * tint, and an idle tab gets 0, which is fully transparent. Bold type follows selection only,
     * not focus.
     */
    fun updateTabStyle(index: Int, focused: Boolean) {
        val tabView = tabViews[index]
        val selected = index == currentTab
        val drawable = tabView.background as GradientDrawable
        drawable.setColor(if (focused) Color.argb((255 * if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()).toInt(), Color.red(if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()), Color.green(if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()), Color.blue(if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor())) else if (selected) (if (AppPrefs.isLightTheme()) 335544320 else 872415231) else 0)
        tabView.setTextColor(if (focused) -167772161 else if (selected) (if (AppPrefs.isLightTheme()) -570425344 else -167772161) else if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
        tabView.setTypeface(if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
    }

    /**
     * Sends each tab view its own title with 1 when the tab is dirty and 0 otherwise, so all four
     * badges are refreshed together.
     */
    fun updateTabStyles() {
        for (i in tabViews.indices) {
            Assertions.setBadge(tabViews[i], tabTitles[i], if (tabDirty[i]) 1 else 0, true)
        }
    }

    /**
     * Out-of-range indices are ignored. Otherwise it returns to list mode by clearing any open
     * conversation and restoring the title and tab bar. It then restyles every tab according to
     * whether that tab holds focus, shows the tab's cached items and, if asked, fetches only when
     * the tab has never loaded.
     */
    fun selectTab(tab: Int, fetch: Boolean) {
        if (tab !in 0..3) return
        pendingJump = null
        titleView.text = getFormattedString(R.string.msg_center_title)
        titleView.visibility = if (embedded) View.VISIBLE else View.GONE
        tabBar.visibility = View.VISIBLE
        currentTab = tab
        // Badges are redrawn only when a dirty flag was actually cleared.
        if (tabDirty[tab]) {
            tabDirty[tab] = false
            updateTabStyles()
        }
        tabViews.forEachIndexed { index, view ->
            updateTabStyle(index, view.hasFocus())
        }
        adapter.submitList(tabItems[currentTab])
        updateEmptyView()
        if (fetch && !tabLoaded[currentTab]) loadItems(true)
    }

    fun updateEmptyView() {
        // The label appears only when the list is empty and no load is running, so it does not
        // flash during the first fetch.
        emptyView.visibility = if (tabItems[currentTab].isEmpty() && !tabLoading[currentTab]) View.VISIBLE else View.GONE
    }

    /**
     * Starts a fresh reload of the current tab with the overlay indicator shown; the list's
     * contents are not checked, only that no conversation is open and no load is running.
     */
    fun reloadIfEmpty() {
        if (pendingJump != null || tabLoading[currentTab]) return
        refreshGap.showIndicator()
        loadItems(true)
    }

    fun loadItems(fresh: Boolean) {
        // The tab is captured once, so the flag, the cursors and the fetcher all refer to the same
        // tab even if currentTab changes afterwards.
        val tab = currentTab
        if (tabLoading[tab]) return
        tabLoading[tab] = true
        // The spinner is needed for a fresh load or when there is nothing to show yet, and is
        // skipped when the overlay is already visible. Nothing in this method clears
        // tabLoading[tab]; until it is reset, later calls for this tab return early.
        if (fresh || tabItems[tab].isEmpty()) {
            val overlayLoader = refreshGap
            if (!overlayLoader.visible) loadingIndicator.visibility = View.VISIBLE
        }
        Thread(MessageFeedFetcher(tab, if (fresh) 0L else newestIds[tab], if (fresh) 0L else oldestIds[tab], this@MessageCenterView, fresh)).start()
    }

    /**
     * Builds one list row from a feed entry, where type is the tab index (1 reply, 2 at, 3 like).
     * For a like with no "user", the first entry of "users" supplies the name, avatar and mid. The
     * timestamp key depends on type. For replies and mentions, a non-empty source_content becomes
     * the description and the title (or target_reply_content) moves to the preview; with title "my
     * post" and source_content "nice", the description is "nice" and the preview is "my post".
     */
    fun parseItem(type: Int, item: JSONObject): MessageItem {
        val id = item.optLong("id", 0)
        val contentObj = item.optJSONObject("item")
        val users = if (type == 3) item.optJSONArray("users") else null
        val user = item.optJSONObject("user")?: users?.optJSONObject(0)
        val nickname = user?.optString("nickname", "")?: ""
        val avatar = user?.optString("avatar", "")?: ""
        val mid = user?.optLong("mid", 0)?: 0L
        val time = item.optLong(when (type) {
            1 -> "reply_time"
            2 -> "at_time"
            3 -> "like_time"
            else -> "time"
        }, 0)
        val sourceContent = contentObj?.optString("source_content", "")?: ""
        val content = contentObj?.optString("title", "")?: ""
        val repliedTitle = contentObj?.optString("target_reply_content", "")?: ""
        val text = if (content.length > 0) content else repliedTitle
        val header = when (type) {
            2 -> if (nickname.length > 0) getFormattedString(R.string.msg_at_header, nickname) else getFormattedString(R.string.msg_at_header_fallback)
            3 -> {
                // With no "counts" key, the number of users is used, so two entries in users with
                // nickname "A" produce the multi-user header with "A" and 2.
                val counts = item.optInt("counts", users?.length()?: 0)
                val whichString: String = if (counts > 1 && nickname.length > 0) getFormattedString(R.string.msg_like_header_multi, nickname, counts) else if (nickname.length > 0) getFormattedString(R.string.msg_like_header_single, nickname) else getFormattedString(R.string.msg_like_header_fallback)
                whichString
            }
            else -> if (nickname.length > 0) getFormattedString(R.string.msg_reply_header, nickname) else getFormattedString(R.string.msg_reply_header_fallback)
        }
        val description = when (type) {
            1, 2 -> if (sourceContent.length != 0) sourceContent else text
            3 -> text
            else -> ""
        }
        // The preview is empty whenever the description already fell back to text, so the same
        // string never appears twice.
        val previewText = if ((type == 1 || type == 2) && sourceContent.length > 0) text else ""
        val uri = contentObj?.optString("uri", "")?: ""
        val businessType = contentObj?.optString("business", "")?: ""
        val businessId = contentObj?.optLong("business_id", 0)?: 0L
        val subjectId = contentObj?.optLong("subject_id", 0)?: 0L
        // A positive business_id wins; otherwise subject_id is used, so business_id 0 with
        // subject_id 42 stores 42.
        return MessageItem(id, time, avatar, mid, header, description, previewText, uri, businessType, if (businessId > 0) businessId else subjectId, 0, 0)
    }

    /**
     * Turns a private-message body into display text by message type. Type 1 takes "content" from
     * JSON, or the raw string if it does not parse. Types 2 and 5 map to fixed strings. Other
     * types try "content", then "title", then the raw string, and an empty result becomes the
     * unknown-message text; for example '{"title":"x"}' with type 7 yields "x".
     */
    fun parseContent(content: String, type: Int): String {
        if (type == 1) {
            return try {
                JSONObject(content).optString("content", content)
            } catch (exception: Throwable) {
                content
            }
        }
        if (type == 2) return getFormattedString(R.string.msg_private_image)
        if (type == 5) return getFormattedString(R.string.msg_private_recalled)
        val sequence = try {
            val jSONObject = JSONObject(content)
            jSONObject.optString("content", jSONObject.optString("title", content))
        } catch (exception: Throwable) {
            content
        }
        return if (sequence.length == 0) getFormattedString(R.string.msg_private_unknown) else sequence.toString()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the first key-down is handled (action 0 with no repeats); key-ups and auto-repeats
        // go straight to the default dispatch.
        val keyCode = when {
            event.action == 0 && event.repeatCount == 0 -> event.keyCode
            else -> return super.dispatchKeyEvent(event)
        }
        // Back is tried first, so an open conversation closes before any focus handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) return true
        val focusedTab = findFocus()
        when (keyCode) {
            // Moving right on a tab focuses and selects the next one; on the last tab the event
            // falls through to the default dispatch.
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (focusedTab != null && tabViews.contains(focusedTab)) {
                    val tabIndex = tabViews.indexOf(focusedTab)
                    if (tabIndex < tabViews.size - 1) {
                        tabViews[tabIndex + 1].requestFocus()
                        selectTab(tabIndex + 1, true)
                        return true
                    }
                }
            }
            // From a list item, Up returns focus to the current tab when the item is at adapter
            // position 0, or when the first visible position is 0 and the item is at or before it.
            // Positions default to -1 when the lookup fails. When focus is already on a tab,
            // onKeyDown decides whether the event is consumed.
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (focusedTab == null || !tabViews.contains(focusedTab)) {
                    if (focusedTab != null) {
                        val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager
                        val firstVisiblePosition = linearLayoutManager?.findFirstVisibleItemPosition()?: -1
                        val focusedPosition = recyclerView.findContainingViewHolder(focusedTab)?.absoluteAdapterPosition?: -1
                        if (focusedPosition == 0 || (firstVisiblePosition == 0 && focusedPosition <= firstVisiblePosition)) {
                            tabViews[currentTab].requestFocus()
                            return true
                        }
                    }
                } else if (onKeyDown.invoke() as Boolean) {
                    return true
                }
            }
            // Moving left on a tab selects the previous one; on the first tab focus is handed to
            // the sidebar callback, and the event is consumed either way.
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (focusedTab != null && tabViews.contains(focusedTab)) {
                    val tabIndex = tabViews.indexOf(focusedTab)
                    if (tabIndex > 0) {
                        tabViews[tabIndex - 1].requestFocus()
                        selectTab(tabIndex - 1, true)
                        return true
                    } else {
                        onRequestSidebarFocus.invoke()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * When a conversation is open, the view first makes itself focusable and takes focus so focus
     * is not lost while the list is swapped. It then shows the tab 0 list and looks up the row
     * whose id equals the conversation's talkerId. If the row is missing, focus goes to tab 0, and
     * the view gives up its own focusability only if that request succeeded. Otherwise it scrolls
     * to the row and posts TaskRunnable4 with the row index. With no conversation open, back from
     * a tab is passed to onKeyDown, and any other focus returns false so the event continues to
     * the default dispatch.
     */
    fun handleBack(): Boolean {
        val jump = pendingJump
        if (jump != null) {
            val conversationId = jump.talkerId
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            pendingJump = null
            titleView.text = getFormattedString(R.string.msg_center_title)
            titleView.visibility = if (embedded) View.VISIBLE else View.GONE
            tabBar.visibility = View.VISIBLE
            adapter.submitList(tabItems[0])
            updateEmptyView()
            val messageIndex = tabItems[0].indexOfFirst { it.id == conversationId }
            if (messageIndex < 0) {
                if (tabViews[0].requestFocus()) {
                    isFocusable = false
                    isFocusableInTouchMode = false
                }
                return true
            }
            recyclerView.scrollToPosition(messageIndex)
            recyclerView.post(TaskRunnable4(messageIndex, 7, this))
            return true
        } else if (tabViews.contains(findFocus())) {
            return onKeyDown.invoke() as Boolean
        } else {
            return false
        }
    }

    override fun onDetachedFromWindow() {
        // Emote spans in the list rows are cleared before the view leaves the window.
        EmoteSpanner.clearSpans(recyclerView)
        super.onDetachedFromWindow()
    }

    /**
     * Sets the top padding only when it changes, which also resets the left, right and bottom
     * padding to 0.
     */
    fun setContentTopPadding(y: Int) {
        if (paddingTop != y) {
            setPadding(0, y, 0, 0)
        }
    }

    fun getFormattedString(resId: Int, vararg formatArgs: Any): String {
        return context.getString(resId, *formatArgs)
    }
    companion object {
        const val DEFAULT_TAB = 0

        /** The view's density (its dp unit), for BottomSpacingDecoration. */
        @JvmStatic
        fun getDpOf(view: MessageCenterView): Float = view.dp

        /**
         * Builds one list row: an avatar on the left and a column with the nickname, a secondary
         * line, the content (at most 3 lines) and a hidden quoted-reply preview. Sizes scale with
         * the view's density, so the 44 dp avatar is 88 px at density 2.0.
         */
        fun createItemView(ov: MessageCenterView): LinearLayout {
            return LinearLayout(ov.context).apply {
                orientation = LinearLayout.HORIZONTAL
                val pad = (12 * ov.dp).toInt()
                background = UiHelper.paddedBackground(this, pad, pad, pad, pad).apply {
                    cornerRadius = 8f * ov.dp
                    setColor(if (AppPrefs.isLightTheme()) -1 else -14013910)
                }
                ViewUtils.makeFocusable(this)
                isClickable = true
                layoutParams = RecyclerView.LayoutParams(-1, -2)
                
                // Cover
                val cover = ImageView(context).apply {
                    // Tagged so that focus tinting skips the avatar image.
                    this.setTag(R.id.focus_tint_exempt, true)
                }
                val size = (44 * ov.dp).toInt()
                val coverLp = LinearLayout.LayoutParams(size, size)
                coverLp.rightMargin = (12 * ov.dp).toInt()
                this.addView(cover, coverLp)
                
                // Info column
                val infoColumn = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                    
                // Nickname
                val nickname = TextView(context).apply {
                    setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
                    ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18.0).toFloat(), this)
                    typeface = Typeface.DEFAULT_BOLD
                    maxLines = 1
                }
                infoColumn.addView(nickname, LinearLayout.LayoutParams(-1, -2))
                    
                // Secondary line
                val subLine = TextView(context).apply {
                    setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                    ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 14.0).toFloat(), this)
                }
                val subLp = LinearLayout.LayoutParams(-1, -2)
                subLp.topMargin = (2 * ov.dp).toInt()
                infoColumn.addView(subLine, subLp)
                    
                // Content
                val content = TextView(context).apply {
                    setTextColor(if (AppPrefs.isLightTheme()) -1728053248 else -905969665)
                    ViewUtils.setTextSizeSp((16.0 * AppPrefs.appFontScale()).toFloat(), this)
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                }
                val contentLp = LinearLayout.LayoutParams(-1, -2)
                contentLp.topMargin = (6 * ov.dp).toInt()
                infoColumn.addView(content, contentLp)
                    
                // Reply Preview
                val replyPreview = TextView(context).apply {
                    ViewUtils.setTextSizeSp(UiHelper.setTextColorAndGetScaledSize(this, if (AppPrefs.isLightTheme()) 1929379840 else -1375731713, 14.0).toFloat(), this)
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    val padH = (8 * ov.dp).toInt()
                    // Vertical padding is half the horizontal padding: 8 dp and 4 dp, or 16 px and
                    // 8 px at density 2.0.
                    val padV = padH / 2
                    setPadding(padH, padV, padH, padV)
                    background = GradientDrawable().apply {
                        cornerRadius = 4f * ov.dp
                        setColor(if (AppPrefs.isLightTheme()) 218103808 else 452984831)
                    }
                    // Starts hidden; it only has something to show when parseItem produced a
                    // preview.
                    visibility = View.GONE
                }
                val replyLp = LinearLayout.LayoutParams(-1, -2)
                replyLp.topMargin = (6 * ov.dp).toInt()
                infoColumn.addView(replyPreview, replyLp)

                this.addView(infoColumn, LinearLayout.LayoutParams(0, -2, 1f))
                // The child views are stored in a fixed order (cover, nickname, subLine, content,
                // replyPreview), so whatever reads this tag must index it at 0 to 4 in that order.
                this.tag = arrayOf<View>(cover, nickname, subLine, content, replyPreview)
                this.onFocusChangeListener = HighlightFocusListener(this, 2)
            }
        }
    }
}
