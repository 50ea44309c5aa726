/*
 * Builds a full-screen search page driven by a remote or d-pad: a left column with a text field
 * and an on-screen QWERTY or T9 keyboard, a middle column that shows either hot searches or
 * suggestions, a right column with search history and a remote-input QR code, and a results layer
 * with tabs, sort chips and one list per result type. Typed keys go through setSearchText, which
 * stores the text in query and posts a delayed task. submitSearch first tries the text as a link
 * and otherwise calls performSearch, which resets every ChipOption, hides the input columns, shows
 * the results layer and calls loadAllPage. Each load method bumps its state's requestId, marks it
 * loading and starts a background thread with a snapshot of the keyword, page and order. The
 * companion object holds the JSON parsers and focus helpers, and attach/detach bind and release
 * adapters and the remote-input listener.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.elvetix.bt.LivePlayerActivity
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.PgcDetailActivity
import com.elvetix.bt.R
import com.elvetix.bt.UpSpaceActivity
import com.elvetix.bt.VideoDetailActivity
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.min

/**
 * Construction builds the whole screen at once, because every view field below is assigned in
 * init. AppContextHolder must already hold a screen width, or the density initializer throws
 * before any view exists.
 */
class BlurContainer(
    activity: Activity,
    val inputHandler: ItemSource,
) : FrameLayout(activity) {
    /**
     * Every size on this screen is a design value times this factor, which treats the screen as
     * 960 units wide. A screen 1920 px wide gives 2.0, so a 12-unit gap becomes 24 px. A width of
     * zero or less throws IllegalStateException, so construction fails rather than producing
     * zero-sized views.
     */
    val density: Float =
        AppContextHolder.screenWidthPx.let {
            if (it <= 0) throw IllegalStateException("ScreenAdapter not initialized — call init(context) first")
            it / 960f
        }
    /**
     * Main-thread handler for the delayed search task, the popup focus tasks and other deferred
     * work. onDetachedFromWindow removes every callback and message on it, so anything posted here
     * dies with the view.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The text in the search field. setSearchText sets it on every edit, and performSearch
     * replaces it with the trimmed keyword. The load methods copy it at start, and each state's
     * keyword is compared with it to decide whether a tab must reload.
     */
    var query = ""
    /**
     * The results tab on screen. performSearch always resets it to ALL, and setTab is the only
     * other place that changes it.
     */
    var mode = PageMode.ALL
    /**
     * Replaced in init by the tabs actually created, so in kids mode it holds only ALL, VIDEO and
     * LIVE. The index of a mode in this list is also the index of its view in tabViews, which
     * updateTabCounts, refreshSortTabs and currentTabIndex rely on.
     */
    var tabOrder: List<PageMode> = PageMode.values().toList()
    /**
     * Each tab keeps its own ChipOption: page, loading flag, the keyword it was loaded for, the
     * count, the items and a per-order cache. The starting orders here match the first key of that
     * tab's entry in tabMaps, and performSearch restores the same values.
     */
    val videoState = ChipOption().apply { order = "totalrank" }
    val bangumiState = ChipOption()
    val movieState = ChipOption()
    val liveState = ChipOption().apply { order = "online" }
    val userState = ChipOption().apply { order = "" }
    val articleState = ChipOption().apply { order = "totalrank" }
    val allState = ChipOption().apply { order = "totalrank" }
    /**
     * Upper page bound for the ALL tab. loadMoreAll advances only while allState.page is below it.
     * performSearch and toggleTitleOnly reset it to 1, which blocks paging until it is raised.
     */
    var allPageCount = 1
    /**
     * Changed only through setInputMode, which also swaps which keyboard group is visible.
     */
    var inputMode = KeyLayout.QWERTY
        private set
    /**
     * Keys in creation order, row by row: 36 QWERTY keys in six rows of six, and 9 T9 keys in
     * three rows of three. The focus helpers find the bottom row with takeLast(6 or 3) and the
     * right column with index % span.
     */
    val qwertyKeys = ArrayList<TextView>()
    val t9Keys = ArrayList<TextView>()
    /**
     * Registered with RemoteInputServer in onAttachedToWindow and unregistered in
     * onDetachedFromWindow, so it is only active while this view is attached.
     */
    val remoteInputListener = RemoteInputCallback(1, this)
    /**
     * Sort chips of the current tab, rebuilt by rebuildTabs. Chip i belongs to the i-th key of
     * tabMaps[mode], which focusResults and resetTabsAfterRemove use to match chips to orders.
     */
    val resultKeys = ArrayList<TextView>()
    /**
     * Read from preferences once, at construction. toggleTitleOnly flips it and writes it back,
     * and loadMoreAll and loadMoreVideo use it to decide whether the title-only page limit
     * applies.
     */
    var searchTitleOnly = AppPrefs.getBoolPref("search_title_only_enabled", false)
    val tabViews = ArrayList<TextView>()
    /**
     * Side padding shared by the root layout and every results list, for example 24 px at density
     * 2. setTab reuses it when it rewrites the top padding.
     */
    val gutter = (12f * density).toInt()
    /**
     * While it is showing, dispatchKeyEvent sends every key to it, and handleBack dismisses it
     * before doing anything else.
     */
    val activeTask = CardOptionsHelper(this)
    /**
     * Suggestion words and the rows built from them, kept index-aligned by
     * updateHotAndSuggestions.
     */
    val suggestWords = ArrayList<String>()
    val suggestionRows = ArrayList<TextView>()
    /**
     * Hot keywords and their rows. fillTrendingWords rebuilds both together, so hotRows[i] shows
     * trendingList[i].
     */
    val trendingList = ArrayList<HotItem>()
    val hotRows = ArrayList<View>()
    /** The views that focus cycles through; with none, DanmakuTask 8 gives the focus up. */
    @JvmField val focusRing = ArrayList<View>()
    /**
     * One view per stored history entry, rebuilt by refreshHistoryList. It is empty whenever
     * history is off or empty.
     */
    val historyItems = ArrayList<TextView>()
    /**
     * Thirty-six labels laid out six per row, so init builds 36 / 6 = 6 rows. The last row is 5 to
     * 9 and then 0.
     */
    val qwertyLabels =
        listOf(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
        )
    /**
     * Index-aligned with t9Labels: key i shows t9Labels[i], and its handlers receive t9Groups[i].
     * Nine groups fill the 3 by 3 grid, and the last holds all ten digits.
     */
    val t9Groups =
        listOf(
            listOf("A", "B", "C"),
            listOf("D", "E", "F"),
            listOf("G", "H", "I"),
            listOf("J", "K", "L"),
            listOf("M", "N", "O"),
            listOf("P", "Q", "R", "S"),
            listOf("T", "U", "V"),
            listOf("W", "X", "Y", "Z"),
            listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"),
        )
    val t9Labels = listOf("ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "0-9")
    /**
     * Sort keys for each tab, mapped to their label. Insertion order fixes the chip order, and the
     * first key is the fallback when a state's order is not in the map. BANGUMI and MOVIE have no
     * entry, so they get no sort chips and setTab hides the sort row for them.
     */
    val tabMaps: LinkedHashMap<PageMode, LinkedHashMap<String, Int>> =
        linkedMapOf(
            PageMode.ALL to
                linkedMapOf(
                    "totalrank" to R.string.search_sort_comprehensive,
                    "click" to R.string.search_sort_most_played,
                    "pubdate" to R.string.search_sort_newest,
                    "dm" to R.string.search_sort_most_danmaku,
                    "stow" to R.string.search_sort_most_collected,
                ),
            PageMode.VIDEO to
                linkedMapOf(
                    "totalrank" to R.string.search_sort_comprehensive,
                    "click" to R.string.search_sort_most_played,
                    "pubdate" to R.string.search_sort_newest,
                    "dm" to R.string.search_sort_most_danmaku,
                    "stow" to R.string.search_sort_most_collected,
                ),
            PageMode.LIVE to
                linkedMapOf(
                    "online" to R.string.search_sort_live_popular,
                    "live_time" to R.string.search_sort_live_recent,
                ),
            PageMode.ARTICLE to
                linkedMapOf(
                    "totalrank" to R.string.search_sort_comprehensive,
                    "pubdate" to R.string.search_sort_article_recent,
                    "click" to R.string.search_sort_article_click,
                    "attention" to R.string.search_sort_article_like,
                    "scores" to R.string.search_sort_article_comment,
                ),
            PageMode.USER to
                linkedMapOf(
                    "" to R.string.search_sort_user_default,
                    "fans" to R.string.search_sort_user_fans,
                    "level" to R.string.search_sort_user_level,
                ),
        )

    /**
     * The delayed search task last posted by setSearchText. Each new edit cancels it before
     * posting another, and detaching cancels it.
     */
    var pendingSearch: ViewTask3? = null
    /**
     * At most one sort popup exists at a time: showSortPopup dismisses the previous one first, and
     * detaching dismisses it.
     */
    var popupWindow: PopupWindow? = null
    /**
     * While this is false, switching to T9 posts a task to t9Group on each switch.
     */
    var t9Sized = false
    /**
     * True from performSearch until restoreFromSearch. It decides where focusDefault puts focus
     * and whether handleBack consumes Back at all.
     */
    var searchActive = false
    /**
     * The title-only switch in the sort row, which exists only on the ALL and VIDEO tabs.
     * rebuildTabs sets it to null first, so toggleTitleOnly animates nothing on other tabs.
     */
    var titleToggle: ToggleView? = null
    /**
     * Title-only page counters for ALL and VIDEO, checked with LoadLimits.canLoadMore.
     * performSearch, selectSortOrder and toggleTitleOnly reset both to 0.
     */
    var allTitleOnlyPages = 0
    var videoTitleOnlyPages = 0
    /**
     * The overlay shown by showHistoryDeletePopup. While it reports showing, dispatchKeyEvent
     * swallows every key, handleBack dismisses it, and a second popup is refused.
     */
    var overlayDialog: OverlayDismisser? = null

    val rootLayout: LinearLayout
    val searchField: EditText
    val clearButton: TextView
    val backspaceButton: TextView
    val keyboardContainer: FrameLayout
    val keyboardGroup: LinearLayout
    val t9Group: LinearLayout
    val t9Button: TextView
    val fullButton: TextView
    val searchButton: TextView
    val hotHeader: LinearLayout
    val hotToggle: ToggleView
    val hotList: LinearLayout
    val suggestHeader: LinearLayout
    val suggestList: LinearLayout
    val historyPanel: LinearLayout
    val historyHeader: LinearLayout
    val historyToggle: ToggleView
    val historyClear: TextView
    val historyList: LinearLayout
    val qrContainer: LinearLayout
    val resultsContainer: FrameLayout
    val videoGrid: ScreenGridView
    val videoAdapter: SelectionAdapter
    val userGrid: FadingRecyclerView
    val userAdapter: ResultAdapter
    val mediaGrid: FadingRecyclerView
    val bangumiAdapter: ResultAdapter
    val movieAdapter: ResultAdapter
    val liveGrid: ScreenGridView
    val liveAdapter: SelectionAdapter
    val articleGrid: FadingRecyclerView
    val articleAdapter: ArticleListAdapter
    val resultsView: SearchResultLayout
    val tabHeaderLayout: LinearLayout
    val sortRow: LinearLayout
    val emptyText: TextView
    val progressBar: ProgressBar

    /**
     * Builds the input layer (rootLayout with three columns) and then the results layer. Both are
     * children of this FrameLayout, and resultsContainer is added last, so it is drawn on top. It
     * stays GONE until a search runs.
     */
    init {
        setBackgroundColor(if (AppPrefs.isLightTheme()) -1184016 else AppPrefs.mainBackgroundColor())
        rootLayout = LinearLayout(activity)
        rootLayout.orientation = LinearLayout.HORIZONTAL
        // The bottom padding comes from a preference in design units, scaled like every other size
        // here.
        rootLayout.setPadding(gutter, gutter, gutter, (AppPrefs.gridBottomPadding() * density).toInt())
        val leftPanel = UiHelper.newLinearLayout(activity, LinearLayout.VERTICAL)

        val field = EditText(activity)
        field.setTextColor(ThemeColors.primaryText())
        field.setHintTextColor(if (AppPrefs.isLightTheme()) 1107296256 else 1560281087)
        val hint = SpannableString(activity.getString(R.string.search_input_hint))
        // Shrinks the whole hint to 60% of the field's text size, leaving typed text at full size.
        hint.setSpan(RelativeSizeSpan(0.6f), 0, hint.length, 33)
        field.hint = hint
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 24.0).toFloat(), field)
        field.typeface = Typeface.DEFAULT_BOLD
        field.isFocusable = true
        field.isFocusableInTouchMode = true
        field.setSingleLine(true)
        field.imeOptions = 3
        // Both horizontal paddings come from one value, for example 30 px at density 2. Vertical
        // padding is 0 because the text is centred vertically in a fixed 50-unit height.
        val fieldPadding = (15f * density).toInt()
        field.setPadding(fieldPadding, 0, fieldPadding, 0)
        field.gravity = Gravity.CENTER_VERTICAL
        val fieldBackground = GradientDrawable()
        fieldBackground.cornerRadius = density * 8f
        fieldBackground.setColor(if (AppPrefs.isLightTheme()) 335544320 else 872415231)
        fieldBackground.setStroke((1.5f * density).toInt(), if (AppPrefs.isLightTheme()) 1107296256 else 1560281087)
        field.background = fieldBackground
        searchField = field
        // Each of the field's four listeners gets this container so it can call back into it. The
        // key listener shares its class with the toolbar buttons and differs only by the number
        // passed.
        searchField.onFocusChangeListener = FocusEffectListener(7, this)
        searchField.setOnEditorActionListener(EditorActionListener(3, this))
        searchField.addTextChangedListener(MultiTextWatcher(2, this))
        searchField.setOnKeyListener(PlayerKeyListener(this, 3))

        val buttonRow = UiHelper.newLayoutWithGravity(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL)
        clearButton = createKeyButton(activity.getString(R.string.search_action_clear))
        clearButton.setOnClickListener(ToolbarClickListener(this, 4))
        clearButton.setOnKeyListener(PlayerKeyListener(this, 4))
        backspaceButton = createKeyButton(activity.getString(R.string.search_action_backspace))
        backspaceButton.setOnClickListener(ToolbarClickListener(this, 5))
        backspaceButton.setOnKeyListener(PlayerKeyListener(this, 5))
        // Width 0 with weight 1 makes Clear and Backspace split the row evenly. The second button
        // gets its own copy of the params, so a later change to one button's params leaves the
        // other alone.
        val buttonParams = LinearLayout.LayoutParams(0, (44f * density).toInt(), 1f)
        val buttonMargin = (2f * density).toInt()
        buttonParams.setMargins(buttonMargin, 0, buttonMargin, 0)
        buttonRow.addView(clearButton, buttonParams)
        buttonRow.addView(backspaceButton, LinearLayout.LayoutParams(buttonParams))

        // At density 2 keyMargin is 6 and a key is 72 px, so keyboardWidth below is (6 × 2 + 72) ×
        // 6 = 504 px. The left column and every row inside it share that width.
        val keyMargin = (3 * density).toInt()
        val keySize = 36f
        val keyboardPanel = UiHelper.newLinearLayout(activity, LinearLayout.VERTICAL)
        // six keys per row, each with a margin on both sides
        val keyboardWidth = (keyMargin * 2 + (keySize * density).toInt()) * 6
        keyboardPanel.addView(searchField, LinearLayout.LayoutParams(-1, (50 * density).toInt()))
        keyboardPanel.addView(createSpacer(8))
        keyboardPanel.addView(buttonRow)
        keyboardPanel.addView(createSpacer(4))

        keyboardContainer = FrameLayout(activity)
        keyboardGroup = UiHelper.newLinearLayout(activity, LinearLayout.VERTICAL)
        // Rows follow from the label count: 36 labels give 6 rows. A count that is not a multiple
        // of six would drop the remainder.
        val qwertyRows = qwertyLabels.size / 6
        for (row in 0 until qwertyRows) {
            val rowLayout = UiHelper.newLayoutWithGravity(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL)
            for (col in 0 until 6) {
                // Row-major index: row 2, column 3 gives 15, which is P. The same index is passed
                // to KeyHandler for this key.
                val index = row * 6 + col
                val label = qwertyLabels[index]
                val keyView = TextView(context)
                keyView.text = label
                keyView.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), keyView)
                keyView.typeface = Typeface.DEFAULT_BOLD
                keyView.gravity = Gravity.CENTER
                keyView.setSingleLine()
                ViewUtils.makeFocusable(keyView)
                val keyBackground = GradientDrawable()
                keyBackground.cornerRadius = density * 8f
                keyBackground.setColor(if (AppPrefs.isLightTheme()) 335544320 else 872415231)
                keyView.background = keyBackground
                keyView.onFocusChangeListener = SearchFocusListener(11, this, keyView)
                keyView.setOnClickListener(RecordFocusListener(1, this, label))
                // KeyHandler receives the qwertyKeys list object while it is still being filled.
                // The list is the same ArrayList, so by the time a key event arrives it holds all
                // 36 keys.
                keyView.setOnKeyListener(KeyHandler(this, label, index, qwertyKeys))
                qwertyKeys.add(keyView)
                // Fixed height, with zero width and weight 1, so the six keys of a row share its
                // width equally, each with the same margin on all sides.
                val keyParams = LinearLayout.LayoutParams(0, (density * keySize).toInt(), 1f)
                keyParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin)
                rowLayout.addView(keyView, keyParams)
            }
            keyboardGroup.addView(rowLayout, LinearLayout.LayoutParams(-1, -2))
        }
        keyboardContainer.addView(keyboardGroup, FrameLayout.LayoutParams(-1, -2))

        // The T9 grid overlaps the QWERTY grid in the same FrameLayout and starts GONE, so QWERTY
        // is shown first. setInputMode swaps the visibility of the two groups.
        t9Group = LinearLayout(activity)
        t9Group.orientation = LinearLayout.VERTICAL
        t9Group.visibility = View.GONE
        for (row in 0 until 3) {
            val rowLayout = UiHelper.newLayoutWithGravity(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL)
            for (col in 0 until 3) {
                // Index 5 (row 1, column 2) is the PQRS key with four letters, and index 8 is the
                // 0-9 key with ten digits. Both the click and key handlers get that letter list.
                val index = row * 3 + col
                val label = t9Labels[index]
                val letters = t9Groups[index]
                val keyView = TextView(context)
                keyView.text = label
                keyView.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), keyView)
                keyView.typeface = Typeface.DEFAULT_BOLD
                keyView.gravity = Gravity.CENTER
                keyView.setSingleLine()
                ViewUtils.makeFocusable(keyView)
                val keyBackground = GradientDrawable()
                keyBackground.cornerRadius = density * 8f
                keyBackground.setColor(if (AppPrefs.isLightTheme()) 335544320 else 872415231)
                keyView.background = keyBackground
                keyView.onFocusChangeListener = SearchFocusListener(14, this, keyView)
                keyView.setOnClickListener(ViewListAction(this, keyView, letters, 6))
                keyView.setOnKeyListener(KeyHandler(index, 5, this, keyView, letters))
                t9Keys.add(keyView)
                val keyParams = LinearLayout.LayoutParams(0, (density * keySize).toInt(), 1f)
                keyParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin)
                rowLayout.addView(keyView, keyParams)
            }
            t9Group.addView(rowLayout, LinearLayout.LayoutParams(-1, -2))
        }
        keyboardContainer.addView(t9Group, FrameLayout.LayoutParams(-1, -2))
        keyboardPanel.addView(keyboardContainer, LinearLayout.LayoutParams(-1, -2))
        // Posted so the task runs later on the main thread, not in the middle of construction. It
        // receives the keyboard panel and this container.
        keyboardContainer.post(TaskDispatcher(keyboardPanel, this, 11))
        keyboardPanel.addView(createSpacer(4))

        val actionRow = LinearLayout(activity)
        actionRow.orientation = LinearLayout.HORIZONTAL
        actionRow.gravity = Gravity.CENTER_VERTICAL
        // All three action buttons use weight 1, so T9, Full and Search share the row's width
        // equally, with a small margin on each side.
        val actionParams = LinearLayout.LayoutParams(0, (density * 44f).toInt(), 1f)
        val actionMargin = (density * 2f).toInt()
        actionParams.setMargins(actionMargin, 0, actionMargin, 0)
        t9Button = createKeyButton("T9")
        t9Button.setOnClickListener(ToolbarClickListener(this, 6))
        t9Button.setOnKeyListener(PlayerKeyListener(this, 6))
        fullButton = createKeyButton(activity.getString(R.string.search_keyboard_full))
        fullButton.setOnClickListener(ToolbarClickListener(this, 0))
        fullButton.setOnKeyListener(PlayerKeyListener(this, 0))
        searchButton = createKeyButton(activity.getString(R.string.search_action_search))
        searchButton.setOnClickListener(ToolbarClickListener(this, 1))
        searchButton.setOnKeyListener(PlayerKeyListener(this, 1))
        actionRow.addView(t9Button, actionParams)
        actionRow.addView(fullButton, LinearLayout.LayoutParams(actionParams))
        actionRow.addView(searchButton, LinearLayout.LayoutParams(actionParams))
        keyboardPanel.addView(actionRow)
        // The left column has a fixed width and the full height. The middle and right columns
        // below split whatever is left in the ratio 38 : 28.
        leftPanel.addView(keyboardPanel, LinearLayout.LayoutParams(keyboardWidth, -2))
        rootLayout.addView(leftPanel, LinearLayout.LayoutParams(keyboardWidth, -1))

        val centerPanel = LinearLayout(activity)
        centerPanel.orientation = LinearLayout.VERTICAL
        centerPanel.setPadding((25 * density).toInt(), 0, (density * 10f).toInt(), 0)
        hotHeader = UiHelper.newLayoutWithGravity(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL)
        hotHeader.setPadding((12f * density).toInt(), 0, 0, (density * 10f).toInt())
        val hotTitle = TextView(activity)
        hotTitle.text = activity.getString(R.string.search_hot_header)
        hotTitle.setTextColor(ThemeColors.primaryText())
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 20.0).toFloat(), hotTitle)
        hotTitle.typeface = Typeface.DEFAULT_BOLD
        hotHeader.addView(hotTitle)
        // The switch starts in the stored hot-search state. It also gets a click callback and a
        // key callback.
        hotToggle = createToggle(AppPrefs.isHotSearchEnabled(), ClickBinder(this, 0), ActionHandler4(this, 0))
        // The switch is as wide as one keyboard key and 20 units tall, with 10 units between it
        // and the title.
        val hotToggleParams = LinearLayout.LayoutParams((keySize * density).toInt(), (density * 20f).toInt())
        hotToggleParams.setMargins((density * 10f).toInt(), 0, 0, 0)
        hotHeader.addView(hotToggle, hotToggleParams)
        centerPanel.addView(hotHeader)
        hotList = UiHelper.newLinearLayout(activity, LinearLayout.VERTICAL)
        suggestHeader = UiHelper.newLayoutWithGravity(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL)
        suggestHeader.setPadding((12f * density).toInt(), 0, 0, (density * 10f).toInt())
        suggestHeader.visibility = View.GONE
        val suggestTitle = TextView(activity)
        suggestTitle.text = activity.getString(R.string.search_suggestions_header)
        suggestTitle.setTextColor(ThemeColors.primaryText())
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 20.0).toFloat(), suggestTitle)
        suggestTitle.typeface = Typeface.DEFAULT_BOLD
        suggestHeader.addView(suggestTitle)
        centerPanel.addView(suggestHeader)
        suggestList = LinearLayout(activity)
        suggestList.orientation = LinearLayout.VERTICAL
        suggestList.visibility = View.GONE
        val suggestScroll = ScrollView(activity)
        suggestScroll.isVerticalScrollBarEnabled = false
        // The hot list and the suggestion list overlap in one FrameLayout inside one ScrollView.
        // updateHotAndSuggestions shows one and hides the other, so they share scroll position and
        // space.
        val suggestFrame = FrameLayout(activity)
        suggestFrame.addView(hotList, FrameLayout.LayoutParams(-1, -2))
        suggestFrame.addView(suggestList, FrameLayout.LayoutParams(-1, -2))
        suggestScroll.addView(suggestFrame, FrameLayout.LayoutParams(-1, -2))
        // Zero height with weight 1 lets the scroll area take all height below the header.
        centerPanel.addView(suggestScroll, LinearLayout.LayoutParams(-1, 0, 1f))
        rootLayout.addView(centerPanel, LinearLayout.LayoutParams(0, -1, 38f))

        historyPanel = UiHelper.newLinearLayout(activity, LinearLayout.VERTICAL)
        historyPanel.setPadding((density * 15f).toInt(), 0, 0, 0)
        historyHeader = UiHelper.newLayoutWithGravity(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL)
        historyHeader.setPadding((12f * density).toInt(), 0, 0, (density * 10f).toInt())
        val historyTitle = TextView(activity)
        historyTitle.text = activity.getString(R.string.search_history_header)
        historyTitle.setTextColor(ThemeColors.primaryText())
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 16.0).toFloat(), historyTitle)
        historyTitle.typeface = Typeface.DEFAULT_BOLD
        // The title takes what the toggle and "Clear history" leave, wrapping its words if it must.
        historyHeader.addView(historyTitle, LinearLayout.LayoutParams(0, -2, 1f))
        historyToggle =
            createToggle(
                AppPrefs.getBoolPref("search_history_enabled", true),
                ClickBinder(this, 29),
                ActionHandler4(this, 16),
            )
        val historyToggleParams = LinearLayout.LayoutParams((keySize * density).toInt(), (density * 20f).toInt())
        historyToggleParams.setMargins((density * 10f).toInt(), 0, 0, 0)
        historyHeader.addView(historyToggle, historyToggleParams)
        // A fixed 10-unit spacer between the history switch and the Clear button.
        historyHeader.addView(View(activity), LinearLayout.LayoutParams((density * 10f).toInt(), 1))
        val clear = TextView(activity)
        clear.text = activity.getString(R.string.search_history_clear)
        clear.setTextColor(if (AppPrefs.isLightTheme()) 1107296256 else 1560281087)
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 16.0).toFloat(), clear)
        ViewUtils.makeFocusable(clear)
        val verticalPadding = (6 * density).toInt()
        val semiHorizontalPadding = (density * 6f).toInt()
        val clearBackground =
            DrawableUtil.setPaddingAndCreateDrawable(clear, semiHorizontalPadding, verticalPadding, semiHorizontalPadding, verticalPadding)
        DrawableUtil.setCornerAndColor(density, 4f, clearBackground, 0)
        clear.background = clearBackground
        clear.onFocusChangeListener = SearchFocusListener(13, this, clear)
        clear.setOnClickListener(ToolbarClickListener(this, 3))
        clear.setOnKeyListener(PlayerKeyListener(this, 2))
        historyClear = clear
        historyHeader.addView(historyClear)
        historyPanel.addView(historyHeader)
        val historyScroll = ScrollView(activity)
        historyScroll.isVerticalScrollBarEnabled = false
        historyList = LinearLayout(activity)
        historyList.orientation = LinearLayout.VERTICAL
        historyScroll.addView(historyList, FrameLayout.LayoutParams(-1, -2))
        historyPanel.addView(historyScroll, LinearLayout.LayoutParams(-1, 0, 1f))
        // Left empty here. onAttachedToWindow fills it each time the view is attached, and only
        // when RemoteInputServer reports a URL.
        qrContainer = UiHelper.newLayoutWithGravity(activity, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL)
        val qrPadding = (12f * density).toInt()
        qrContainer.setPadding(qrPadding, (density * 8f).toInt(), qrPadding, qrPadding)
        historyPanel.addView(qrContainer, LinearLayout.LayoutParams(-1, -2))
        rootLayout.addView(historyPanel, LinearLayout.LayoutParams(0, -1, 28f))
        addView(rootLayout, FrameLayout.LayoutParams(-1, -1))

        // Hidden until performSearch shows it. restoreFromSearch hides it again.
        resultsContainer = FrameLayout(activity)
        resultsContainer.visibility = View.GONE

        val videoGridView = ScreenGridView(activity)
        videoGridView.setBackgroundColor(Color.TRANSPARENT)
        videoGridView.setPadding(gutter, 0, gutter, (AppPrefs.gridBottomPadding() * density).toInt())
        // getGridColumns reads the preference on every call. The grid, its item decoration and the
        // adapter's spanCount each take the value at construction and are not updated if the
        // preference changes later.
        videoGridView.setColumns(getGridColumns())
        videoGridView.setHasFixedSize(true)
        ViewUtils.setupGrid(videoGridView, getGridColumns())
        videoGridView.addItemDecoration(SpacingDecoration((20f * density).toInt(), (density * 10f).toInt(), getGridColumns()))
        videoGridView.setOnLeftEdge(ClickBinder(this, 1))
        videoGridView.setOnTopEdge(ClickBinder(this, 2))
        videoGridView.setOnBottomEdge(ClickBinder(this, 3))
        videoGrid = videoGridView
        videoAdapter =
            SelectionAdapter(
                ActionHandler4(this, 1),
                ActionHandler4(this, 2),
                ClickBinder(this, 4),
                ClickBinder(this, 6),
                GridCallback(this, 0),
                spanCount = getGridColumns(),
            )
        videoGrid.setAdapter(videoAdapter)
        resultsContainer.addView(videoGrid, FrameLayout.LayoutParams(-1, -1))

        val userGridView = FadingRecyclerView(activity)
        userGridView.setBackgroundColor(Color.TRANSPARENT)
        userGridView.setPadding(gutter, 0, gutter, (AppPrefs.gridBottomPadding() * density).toInt())
        userGridView.setLayoutManager(GridLayoutManager(activity, 2))
        // Caps how many recycled views of type 0 each of these lists keeps: 3 or 5 depending on a
        // preference.
        userGridView.recycledViewPool.setMaxRecycledViews(0, if (AppPrefs.isTabSwitchAlternate()) 3 else 5)
        userGridView.addItemDecoration(SpacingDecoration((20f * density).toInt(), (density * 10f).toInt(), 2))
        userGridView.visibility = View.GONE
        userGrid = userGridView
        userAdapter = ResultAdapter(this, ActionHandler4(this, 3), ClickBinder(this, 7), ClickBinder(this, 8), ClickBinder(this, 9))
        userGrid.setAdapter(userAdapter)
        resultsContainer.addView(userGrid, FrameLayout.LayoutParams(-1, -1))

        // One list serves both the BANGUMI and MOVIE tabs. Neither init nor onAttachedToWindow
        // gives it an adapter: performSearch and setTab set bangumiAdapter or movieAdapter when
        // that tab is shown.
        val mediaGridView = FadingRecyclerView(activity)
        mediaGridView.setBackgroundColor(Color.TRANSPARENT)
        mediaGridView.setPadding(gutter, 0, gutter, (AppPrefs.gridBottomPadding() * density).toInt())
        mediaGridView.setLayoutManager(GridLayoutManager(activity, 2))
        mediaGridView.recycledViewPool.setMaxRecycledViews(0, if (AppPrefs.isTabSwitchAlternate()) 3 else 5)
        mediaGridView.addItemDecoration(SpacingDecoration((20f * density).toInt(), (density * 10f).toInt(), 2))
        mediaGridView.visibility = View.GONE
        mediaGrid = mediaGridView
        bangumiAdapter = ResultAdapter(ActionHandler4(this, 4), ClickBinder(this, 10), ClickBinder(this, 11), ClickBinder(this, 12))
        movieAdapter = ResultAdapter(ActionHandler4(this, 6), ClickBinder(this, 13), ClickBinder(this, 14), ClickBinder(this, 15))
        resultsContainer.addView(mediaGrid, FrameLayout.LayoutParams(-1, -1))

        val liveGridView = ScreenGridView(activity)
        liveGridView.setBackgroundColor(Color.TRANSPARENT)
        liveGridView.setPadding(gutter, 0, gutter, (AppPrefs.gridBottomPadding() * density).toInt())
        liveGridView.setColumns(getGridColumns())
        liveGridView.setHasFixedSize(true)
        ViewUtils.setupGrid(liveGridView, getGridColumns())
        liveGridView.addItemDecoration(SpacingDecoration((20f * density).toInt(), (density * 10f).toInt(), getGridColumns()))
        liveGridView.setOnLeftEdge(ClickBinder(this, 16))
        liveGridView.setOnTopEdge(ClickBinder(this, 17))
        liveGridView.visibility = View.GONE
        liveGrid = liveGridView
        liveAdapter =
            SelectionAdapter(
                ActionHandler4(this, 7),
                ActionHandler4(this, 8),
                ClickBinder(this, 18),
                ClickBinder(this, 19),
                spanCount = getGridColumns(),
            )
        liveGrid.setAdapter(liveAdapter)
        resultsContainer.addView(liveGrid, FrameLayout.LayoutParams(-1, -1))

        val articleGridView = FadingRecyclerView(activity)
        articleGridView.setBackgroundColor(Color.TRANSPARENT)
        articleGridView.setPadding(gutter, 0, gutter, (AppPrefs.gridBottomPadding() * density).toInt())
        articleGridView.setLayoutManager(GridLayoutManager(activity, 2))
        articleGridView.recycledViewPool.setMaxRecycledViews(0, if (AppPrefs.isTabSwitchAlternate()) 3 else 5)
        articleGridView.addItemDecoration(SpacingDecoration((20f * density).toInt(), (10f * density).toInt(), 2))
        articleGridView.visibility = View.GONE
        articleGrid = articleGridView
        articleAdapter = ArticleListAdapter(ClickBinder(this, 20), ClickBinder(this, 21), ClickBinder(this, 22))
        articleGrid.setAdapter(articleAdapter)
        resultsContainer.addView(articleGrid, FrameLayout.LayoutParams(-1, -1))

        // The sectioned view for the ALL tab. It receives a set of callbacks and the activity.
        val resultLayout =
            SearchResultLayout(
                activity,
                ClickBinder(this, 23),
                ClickBinder(this, 24),
                ActionHandler4(this, 9),
                ActionHandler4(this, 10),
                ActionHandler4(this, 12),
                ActionHandler4(this, 13),
                ActivityAction(16, activity),
                GridCallback(this, 1),
                ClickBinder(this, 25),
                ClickBinder(this, 26),
            )
        resultLayout.visibility = View.GONE
        resultsView = resultLayout
        resultsContainer.addView(resultsView, FrameLayout.LayoutParams(-1, -1))

        // The tab header is added to the results layer after the lists, with TOP gravity, so it
        // floats over them. setTab pushes each list's top padding down by its measured height.
        tabHeaderLayout = LinearLayout(activity)
        tabHeaderLayout.orientation = LinearLayout.VERTICAL
        tabHeaderLayout.setBackgroundColor(if (AppPrefs.isLightTheme()) -920844 else AppPrefs.mainBackgroundColor())
        val headerPadding = (12f * density).toInt()
        tabHeaderLayout.setPadding(headerPadding, (8f * density).toInt(), headerPadding, (density * 4f).toInt())
        val resultsTitle = DrawableUtil.createLabelView(activity, "")
        resultsTitle.setTextColor(ThemeColors.primaryText())
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18.0).toFloat(), resultsTitle)
        resultsTitle.maxLines = 1
        resultsTitle.ellipsize = TextUtils.TruncateAt.END
        // Tagged so performSearch and resetTabsAfterRemove can find it with findViewWithTag and
        // show the query in it.
        resultsTitle.tag = "results_title"
        tabHeaderLayout.addView(resultsTitle)
        tabHeaderLayout.addView(createSpacer(4))
        val tabRow = LinearLayout(activity)
        tabRow.orientation = LinearLayout.HORIZONTAL
        tabRow.gravity = Gravity.CENTER_VERTICAL
        var tabs =
            listOf(
                PageMode.ALL to R.string.search_tab_all,
                PageMode.VIDEO to R.string.search_tab_video,
                PageMode.BANGUMI to R.string.search_tab_bangumi,
                PageMode.MOVIE to R.string.search_tab_movie,
                PageMode.LIVE to R.string.search_tab_live,
                PageMode.ARTICLE to R.string.search_tab_article,
                PageMode.USER to R.string.search_tab_user,
            )
        // In kids mode only these three tabs remain. tabOrder below is taken from the filtered
        // list so that its indexes match tabViews.
        val kidsTabs = setOf(PageMode.ALL, PageMode.VIDEO, PageMode.LIVE)
        if (AppPrefs.isKidsModeEnabled()) {
            tabs = tabs.filter { it.first in kidsTabs }
        }
        tabOrder = tabs.map { it.first }
        // tabOrder is assigned before this loop because createTabView reads it to mark the
        // selected tab. At construction mode is ALL, so only the first tab starts selected.
        tabs.forEachIndexed { index, (_, labelRes) ->
            val tab = createTabView(activity.getString(labelRes), index)
            tabViews.add(tab)
            val tabParams = LinearLayout.LayoutParams(-2, -2)
            tabParams.setMargins(0, 0, (density * 4f).toInt(), 0)
            tabRow.addView(tab, tabParams)
        }
        Assertions.linkFocusRow(tabViews, ClickBinder(this, 27), ActionHandler4(this, 14), ActionHandler4(this, 15))
        tabHeaderLayout.addView(tabRow)
        tabHeaderLayout.addView(createSpacer(6))
        sortRow = LinearLayout(activity)
        sortRow.orientation = LinearLayout.HORIZONTAL
        sortRow.gravity = Gravity.CENTER_VERTICAL
        tabHeaderLayout.addView(sortRow)
        resultsContainer.addView(tabHeaderLayout, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
        // Receives all six result views, in the same order they were added.
        refreshPlaceholders(videoGrid, userGrid, mediaGrid, liveGrid, articleGrid, resultsView)

        val empty = DrawableUtil.createLabelView(activity, "")
        empty.setTextColor(if (AppPrefs.isLightTheme()) 1107296256 else 1560281087)
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18.0).toFloat(), empty)
        empty.gravity = Gravity.CENTER
        empty.visibility = View.GONE
        emptyText = empty
        resultsContainer.addView(emptyText, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))

        progressBar = ProgressBar(activity)
        progressBar.visibility = View.GONE
        val progressSize = (48 * density).toInt()
        // A fixed 48-unit spinner centred over the results. updateLoadingIndicator shows it only
        // while the current tab's state is loading.
        resultsContainer.addView(progressBar, FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER))
        addView(resultsContainer, FrameLayout.LayoutParams(-1, -1))

        // A background thread starts only when hot search is on. Nothing here waits for it.
        if (AppPrefs.isHotSearchEnabled()) {
            Thread(ViewTask3(this, 4)).start()
        }
        // Builds the history list without restoring focus. refreshTitleToggle then syncs the
        // hot-search switch and the hot or suggestion area, and refreshHistory syncs the history
        // switch without animation and rebuilds the list once more, this time preserving focus.
        refreshHistoryList(false)
        refreshTitleToggle(false)
        refreshHistory(this)
    }

    companion object {
        /**
         * Finds the candidate whose vertical centre is closest to view and focuses it. If every
         * candidate has zero width or height, or the list is empty, fallback gets the focus.
         */
        @JvmStatic fun requestFocusNearest(
            view: View,
            candidates: List<View>,
            fallback: View,
        ) {
            val nearest = findNearestFocusable(view, candidates, false)
            (nearest ?: fallback).requestFocus()
        }

        /**
         * Alpha is 0.88 in the light theme, so 0.88 × 255 gives 224. In the dark theme it is the video card
         * alpha, expected between 0 and 1.
         */
        @JvmStatic fun getOverlayColor(): Int {
            val base = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()
            // Only the alpha is derived; red, green and blue come straight from base. (alpha ×
            // 255).toInt() truncates, so an alpha of 0.5 gives 127.
            return Color.argb((alpha * 255).toInt(), Color.red(base), Color.green(base), Color.blue(base))
        }

        /**
         * Entries that are not JSON objects are skipped, and missing fields default to 0 or "".
         * Title and description have every tag removed, so "<em class=\"keyword\">cat</em> toys"
         * becomes "cat toys". A missing image_urls gives an empty list, and empty URLs are
         * dropped.
         */
        @JvmStatic fun parseArticleResults(arr: JSONArray): ArrayList<ArticleItem> {
            val list = ArrayList<ArticleItem>()
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                list.add(
                    ArticleItem(
                        obj.optLong("id", 0),
                        obj
                            .optString("title", "")
                            .replace(Regex("<[^>]*>"), ""),
                        obj
                            .optString("desc", "")
                            .replace(Regex("<[^>]*>"), ""),
                        obj.optLong("mid", 0),
                        obj.optString("name", ""),
                        obj.optJSONArray("image_urls")?.let { urls ->
                            (0 until urls.length()).map { index -> urls.optString(index, "") }.filter { it.isNotEmpty() }
                        } ?: emptyList<String>(),
                        obj.optLong("view", 0),
                        obj.optLong("like", 0),
                        obj.optLong("pub_time", 0),
                    ),
                )
            }
            return list
        }

        @JvmStatic fun parseBangumiResults(arr: JSONArray): ArrayList<BangumiItem> {
            val list = ArrayList<BangumiItem>()
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                val title =
                    obj
                        .optString("title", "")
                        .replace(
                            Regex("<[^>]*>"),
                            "",
                        )
                val mediaScore = obj.optJSONObject("media_score")
                // media_score.score wins when present and non-empty; otherwise rating is used with
                // a trailing 分 removed. A JSON null score gives the text "null", which does not
                // fall back to rating and ends as 0f. A rating of "9.5分" gives 9.5f, and text that
                // is not a number also gives 0f.
                val score =
                    (mediaScore?.opt("score")?.toString()?.takeIf { it.isNotEmpty() })
                        ?: obj
                            .optString("rating", "")
                            .removeSuffix("分")
                            .takeIf { it.isNotEmpty() }
                // A non-empty season_type_name is used as given. Otherwise season_type 1 to 7 maps
                // to a fixed label, and any other value, including a missing one (0), gives "".
                val seasonTypeName =
                    obj.optString("season_type_name", "").ifEmpty {
                        when (obj.optInt("season_type", 0)) {
                            1 -> "番剧"
                            5 -> "电视剧"
                            2 -> "电影"
                            3 -> "纪录片"
                            7 -> "综艺"
                            6 -> "漫画"
                            4 -> "国创"
                            else -> ""
                        }
                    }
                list.add(
                    BangumiItem(
                        seasonId = obj.optLong("season_id", 0),
                        mediaId = obj.optLong("media_id", 0),
                        title = title,
                        cover = obj.optString("cover", ""),
                        score = score?.toFloatOrNull() ?: 0f,
                        epSize = obj.optInt("ep_size", 0),
                        areas = obj.optString("areas", ""),
                        styles = obj.optString("styles", ""),
                        pubTime = obj.optLong("pubtime", 0),
                        gotoUrl = obj.optString("goto_url", ""),
                        seasonTypeName = seasonTypeName,
                        cv = obj.optString("cv", ""),
                        desc =
                            obj
                                .optString("desc", "")
                                .replace(Regex("<[^>]*>"), ""),
                        indexShow = obj.optString("index_show", ""),
                    ),
                )
            }
            return list
        }

        @JvmStatic fun parseUserResults(arr: JSONArray): ArrayList<SearchUserItem> {
            val users = ArrayList<SearchUserItem>()
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                if (obj.optString("type") == "bili_user" || obj.has("uname")) {
                    users.add(
                        SearchUserItem(
                            obj.optInt("level", 0),
                            obj.optLong("mid", 0),
                            obj.optLong("fans", 0),
                            obj.optLong("videos", 0),
                            obj
                                .optString("uname", "")
                                .replace(Regex("<[^>]*>"), ""),
                            obj.optString("upic", "").let { if (it.startsWith("//")) "https:$it" else it },
                            obj.optString("usign", ""),
                        ),
                    )
                }
            }
            return users
        }

        /**
         * Live entries become VideoItems whose bvid holds the room id as text. openLive parses
         * that back. The cover is taken from the first non-empty of cover, room_cover, user_cover
         * and keyframe, and view holds the online count.
         */
        @JvmStatic fun parseResultItems(
            arr: JSONArray,
            isLive: Boolean,
        ): ArrayList<VideoItem> {
            val list = ArrayList<VideoItem>()
            for (i in 0 until arr.length()) {
                val obj = arr.optJSONObject(i) ?: continue
                if (isLive) {
                    val pic =
                        obj
                            .optString("cover", "")
                            .ifEmpty {
                                obj.optString("room_cover", "").ifEmpty {
                                    obj.optString("user_cover", "").ifEmpty { obj.optString("keyframe", "") }
                                }
                            }.let { if (it.startsWith("//")) "https:$it" else it }
                    list.add(
                        VideoItem(
                            bvid = obj.optLong("roomid", 0).toString(),
                            title =
                                obj
                                    .optString("title", "")
                                    .replace(Regex("<[^>]*>"), ""),
                            pic = pic,
                            ownerName = obj.optString("uname", ""),
                            ownerFace = "",
                            ownerMid = obj.optLong("uid", 0),
                            view = obj.optLong("online", 0),
                            danmaku = 0L,
                            duration = 0,
                            pubdate = 0L,
                            isLive = true,
                            liveTag = obj.optString("cate_name", ""),
                        ),
                    )
                } else {
                    // Video entries keep their own bvid. The picture URL gets the same https
                    // prefix rule as live covers when it starts with "//".
                    list.add(
                        VideoItem(
                            bvid = obj.optString("bvid", ""),
                            title =
                                obj.optString("title", "").replace(Regex("<[^>]*>"), ""),
                            pic = obj.optString("pic", "").let { if (it.startsWith("//")) "https:$it" else it },
                            ownerName = obj.optString("author", ""),
                            ownerFace = "",
                            ownerMid = obj.optLong("mid", 0),
                            view = obj.optLong("play", 0),
                            danmaku = obj.optLong("danmaku", 0),
                            duration =
                                obj.opt("duration").let { value ->
                                    when (value) {
                                        is Number -> value.toInt()
                                        else -> {
                                            // A missing duration (opt returns null) gives 0 before
                                            // any parsing. Otherwise "4:05" gives 245, "1:02:03"
                                            // gives 3723, "90" gives 90, and a non-numeric part
                                            // counts as 0, so "1:xx" gives 60.
                                            val s = value?.toString() ?: return@let 0
                                            // "mm:ss" or "hh:mm:ss", otherwise plain seconds
                                            val parts = s.split(":")
                                            when (parts.size) {
                                                2 -> {
                                                    val m = parts[0].toIntOrNull() ?: 0
                                                    val s2 = parts[1].toIntOrNull() ?: 0
                                                    m * 60 + s2
                                                }
                                                3 -> {
                                                    val h = parts[0].toIntOrNull() ?: 0
                                                    val m = parts[1].toIntOrNull() ?: 0
                                                    val s2 = parts[2].toIntOrNull() ?: 0
                                                    h * 3600 + m * 60 + s2
                                                }
                                                else -> s.toIntOrNull() ?: 0
                                            }
                                        }
                                    }
                                },
                            pubdate = obj.optLong("pubdate", 0),
                        ),
                    )
                }
            }
            // In kids mode the list is filtered for both live and video results by ownerMid, which
            // comes from uid for live rooms and mid for videos.
            if (KidsMode.isWhitelistOnlyFollowed()) {
                val filtered = list.filter { KidsMode.isAllowed(it.ownerMid) }
                return ArrayList(filtered)
            }
            return list
        }

        /**
         * Calls loadMoreVideo when pos falls in the last getGridColumns() positions: with 20 items
         * and 4 columns, positions 16 to 19 trigger it. loadMoreVideo itself refuses while a page
         * is loading.
         */
        @JvmStatic fun addHistoryFromLayout(
            instance: BlurContainer,
            pos: Int,
        ) {
            if (pos >= instance.videoAdapter.itemCount - instance.getGridColumns()) {
                instance.loadMoreVideo()
            }
        }

        /**
         * Goes through setSearchText, so clearing also cancels the pending task and posts a new
         * delayed one.
         */
        @JvmStatic fun clearSearchText(instance: BlurContainer) {
            instance.setSearchText("")
        }

        /**
         * A null argument returns before anything is cleared. Otherwise the keyword list and the
         * row views are rebuilt from scratch. The list is taken from trending.list, then trending,
         * then list, in that order.
         */
        @JvmStatic fun fillTrendingWords(
            json: JSONObject?,
            instance: BlurContainer,
        ) {
            json ?: return
            val words = instance.trendingList
            words.clear()
            val trending =
                json.optJSONObject("trending")?.optJSONArray("list")
                    ?: json.optJSONArray("trending")
                    ?: json.optJSONArray("list")
            if (trending != null) {
                // At most the first 15 entries are read. The rank is position + 1 in the source
                // array, so an entry with no keyword leaves a gap: if entry 2 is empty, the ranks
                // shown are 1, 3, 4 and so on.
                val size = min(trending.length(), 15)
                for (i in 0 until size) {
                    val item = trending.getJSONObject(i)
                    // The keyword falls back from keyword to show_name to name, and an entry where
                    // all three are empty is skipped.
                    val keyword = item.optString("keyword", item.optString("show_name", item.optString("name", "")))
                    if (keyword.isNotEmpty()) {
                        val icon = item.optString("icon", "")
                        words.add(HotItem(i + 1, keyword, icon))
                    }
                }
            }
            val d = instance.density
            val hotList = instance.hotList
            hotList.removeAllViews()
            val rows = instance.hotRows
            rows.clear()
            words.forEachIndexed { i, hw ->
                val color =
                    when (hw.rank) {
                        1 -> -1092784
                        2 -> -22746
                        3 -> -13784
                        else -> -6381922
                    }
                val row = LinearLayout(instance.context)
                row.orientation = LinearLayout.HORIZONTAL
                row.gravity = Gravity.CENTER_VERTICAL
                ViewUtils.makeFocusable(row)
                val semiHorizontalPadding = (12 * d).toInt()
                val verticalPadding = (10 * d).toInt()
                val rowBackground =
                    UiHelper.paddedDrawable(row, semiHorizontalPadding, verticalPadding, semiHorizontalPadding, verticalPadding)
                DrawableUtil.setCornerAndColor(6f, d, rowBackground, 0)
                row.background = rowBackground
                val rankView = TextView(instance.context)
                rankView.text = hw.rank.toString()
                ViewUtils.setTextSizeSp((14.0 * AppPrefs.appFontScale()).toFloat(), rankView)
                rankView.typeface = Typeface.DEFAULT_BOLD
                rankView.gravity = Gravity.CENTER
                val rankSize = (20 * d).toInt()
                rankView.layoutParams = LinearLayout.LayoutParams(rankSize, rankSize)
                val rankBackground = GradientDrawable()
                rankBackground.cornerRadius = 4f * d
                DrawableUtil.setArgbColor(color, 77, Color.red(color), Color.green(color), rankBackground)
                rankView.background = rankBackground
                rankView.setTextColor(color)
                row.addView(rankView)
                row.addView(View(instance.context), LinearLayout.LayoutParams(verticalPadding, 1))
                val keywordView = TextView(instance.context)
                keywordView.text = hw.keyword
                keywordView.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18.0).toFloat(), keywordView)
                keywordView.maxLines = 1
                keywordView.ellipsize = TextUtils.TruncateAt.END
                keywordView.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                row.addView(keywordView)
                row.onFocusChangeListener = FocusStyler(row, instance, keywordView, 2)
                row.setOnClickListener(ClickHandler(instance, hw, 18))
                // The key listener gets the row's position i, which matches its index in hotRows.
                row.setOnKeyListener(KeyHandler(i, 4, instance, hw, row))
                rows.add(row)
                hotList.addView(row, LinearLayout.LayoutParams(-1, -2))
            }
            // Hot rows can take focus only when hot search is on and the query is empty, matching
            // updateHotAndSuggestions, which hides the hot list whenever suggestions replace it.
            instance.setHotRowsFocusable(AppPrefs.isHotSearchEnabled() && !instance.hasQuery())
        }

        /**
         * Removes the last character of the query: "abc" becomes "ab". An empty query is left
         * alone, and no new delayed task is posted.
         */
        @JvmStatic fun trimQueryFromHistory(instance: BlurContainer) {
            val q = instance.query
            if (q.isNotEmpty()) instance.setSearchText(q.dropLast(1))
        }

        /**
         * Same last-row trigger as addHistoryFromLayout, applied to the live list. The page number
         * only goes up when the state is not loading, so repeated triggers during one request do
         * not skip pages.
         */
        @JvmStatic fun loadMoreLive(
            instance: BlurContainer,
            pos: Int,
        ) {
            if (pos >= instance.liveAdapter.itemCount - instance.getGridColumns()) {
                val state = instance.liveState
                if (!state.loading) {
                    state.page++
                    instance.loadLive(5)
                }
            }
        }

        /**
         * 123,456,789 gives "1.2" in the 亿 string, 12,345 gives "1.2" in the 万 string, and 9,999
         * stays "9999". One decimal is rounded, so 99,999,999 shows as 10000.0 in the 万 string.
         * String.format uses the default locale, so the decimal separator can differ.
         */
        @JvmStatic fun formatCount(
            instance: BlurContainer,
            count: Long,
        ): String =
            when {
                count >= 100_000_000L -> instance.context.getString(R.string.common_count_yi, String.format("%.1f", count / 100_000_000.0))
                count >= 10_000L -> instance.context.getString(R.string.common_count_wan, String.format("%.1f", count / 10_000.0))
                else -> count.toString()
            }

        /**
         * Moves the history switch to the stored state without animation and then rebuilds the
         * list while keeping the current focus.
         */
        @JvmStatic fun refreshHistory(instance: BlurContainer) {
            val historyEnabled = AppPrefs.getBoolPref("search_history_enabled", true)
            instance.historyToggle.animateTo(historyEnabled, false)
            instance.refreshHistoryList(true)
        }

        /**
         * Compares only one axis: x centres when horizontal, y centres otherwise, in screen
         * coordinates. Views with zero width or height are skipped. Because the test is a strict
         * less-than, the earlier candidate wins a tie: with a reference at y 300, candidates at
         * 250 and 350 resolve to the first.
         */
        @JvmStatic fun findNearestFocusable(
            ref: View,
            candidates: List<View>,
            horizontal: Boolean,
        ): View? {
            if (candidates.isEmpty()) return null
            val loc = IntArray(2)
            ref.getLocationOnScreen(loc)
            val refCenter =
                if (horizontal) {
                    loc[0] + ref.width / 2
                } else {
                    loc[1] + ref.height / 2
                }
            var closest: View? = null
            var minDist = Int.MAX_VALUE
            for (v in candidates) {
                if (v.width == 0 || v.height == 0) continue
                v.getLocationOnScreen(loc)
                val vCenter =
                    if (horizontal) {
                        loc[0] + v.width / 2
                    } else {
                        loc[1] + v.height / 2
                    }
                val dist = abs(vCenter - refCenter)
                if (dist < minDist) {
                    minDist = dist
                    closest = v
                }
            }
            return closest
        }

        /**
         * Does nothing until the view has a layout and a positive inner size. It resets the size
         * to 24 sp times the font scale, then shrinks it so one line fits. With 200 px of width
         * and text measuring 400 px, the scale is 0.5 and the size is halved. It never grows the
         * text, and widths and heights under 1 px are treated as 1.
         */
        @JvmStatic fun autoSizeText(tv: TextView) {
            tv.layout ?: return
            val availW = tv.width - tv.totalPaddingLeft - tv.totalPaddingRight
            val availH = tv.height - tv.totalPaddingTop - tv.totalPaddingBottom
            if (availW <= 0 || availH <= 0) return
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (AppPrefs.appFontScale() * 24.0).toFloat())
            val lineW = tv.paint.measureText(tv.text.toString()).let { if (it < 1f) 1f else it }
            val lineH = tv.paint.fontMetrics.let { it.bottom - it.top }.let { if (it < 1f) 1f else it }
            val scale = min(1f, min(availW / lineW, availH / lineH))
            if (scale < 1f) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.textSize * scale)
        }
    }

    private fun getGridColumns() = AppPrefs.videoGridColumns()

    /**
     * Changes only focusability. Visibility of the hot list is handled by updateHotAndSuggestions.
     */
    private fun setHotRowsFocusable(focusable: Boolean) {
        hotRows.forEach {
            it.isFocusable = focusable
            it.isFocusableInTouchMode = focusable
        }
    }

    /**
     * Debounces edits by 300 ms: every call cancels the last pending task and posts a fresh one.
     * Typing three keys 100 ms apart therefore runs the task once, 300 ms after the third key. The
     * cursor is always moved to the end of the text.
     */
    private fun setSearchText(text: String) {
        query = text
        searchField.setText(text)
        searchField.setSelection(text.length)
        pendingSearch?.let { mainHandler.removeCallbacks(it) }
        val task = ViewTask3(this, 3)
        pendingSearch = task
        mainHandler.postDelayed(task, 300L)
    }

    /**
     * Moves focus into the current tab's results. ALL focuses the first view of the first row
     * group, VIDEO and LIVE select position 0, and the other lists post a task so it runs after
     * pending work.
     */
    fun focusTabContent() {
        when (mode) {
            PageMode.ALL -> {
                resultsView.rowGroups.firstOrNull()?.firstOrNull()?.requestFocus()
            }
            PageMode.VIDEO -> {
                videoGrid.selectPosition(0, false)
            }
            PageMode.BANGUMI, PageMode.MOVIE -> {
                mediaGrid.post(DeferredTask2(1, mediaGrid))
            }
            PageMode.LIVE -> {
                liveGrid.selectPosition(0, false)
            }
            PageMode.ARTICLE -> {
                articleGrid.post(DeferredTask2(1, articleGrid))
            }
            PageMode.USER -> {
                userGrid.post(DeferredTask2(1, userGrid))
            }
        }
    }

    /**
     * During a search, the current tab view gets focus only when nothing in the results layer
     * already has it. Otherwise the first key of the visible keyboard (A or ABC) is focused.
     */
    fun focusDefault() {
        if (searchActive) {
            if (resultsContainer.findFocus() == null) {
                tabViews.getOrNull(currentTabIndex())?.requestFocus()
            }
        } else {
            (if (inputMode == KeyLayout.QWERTY) qwertyKeys else t9Keys).firstOrNull()?.requestFocus()
        }
    }

    /**
     * With no sort chips, as on BANGUMI and MOVIE where rebuildTabs adds none, focus goes straight
     * into the results. Otherwise the chip for the current order gets focus: VIDEO sorted by
     * "pubdate" focuses the third chip. An order not in the map gives index -1, which is raised to
     * the first chip.
     */
    fun focusResults() {
        if (resultKeys.isEmpty()) {
            focusTabContent()
            return
        }
        sortRow.visibility = View.VISIBLE // hidden when the focus went down into the results
        val state = getTabState(mode)
        val tabMap = tabMaps[mode]
        if (tabMap != null) {
            val idx = tabMap.keys.indexOf(state.order).coerceAtLeast(0)
            (resultKeys.getOrNull(idx) ?: resultKeys.first()).requestFocus()
            return
        }
        resultKeys.first().requestFocus()
    }

    /**
     * With history off or empty, only the switch is left to focus. Otherwise the switch and the
     * entries form one column, and the one vertically nearest view wins.
     */
    fun focusHistory(view: View) {
        if (!hasSearchHistory()) {
            historyToggle.requestFocus()
            return
        }
        val chain =
            buildList<View> {
                add(historyToggle)
                addAll(historyItems)
            }
        requestFocusNearest(view, chain, historyToggle)
    }

    /**
     * Picks from the bottom row of the visible keyboard by horizontal position: the 5 to 0 keys on
     * QWERTY, or TUV, WXYZ and 0-9 on T9. Clear is the fallback when no keys exist.
     */
    fun focusKeyboardRow(view: View) {
        val keys = if (inputMode == KeyLayout.QWERTY) qwertyKeys else t9Keys
        if (keys.isEmpty()) {
            clearButton.requestFocus()
            return
        }
        val bottomRow = keys.takeLast(if (inputMode == KeyLayout.QWERTY) 6 else 3)
        val fallback = bottomRow.first()
        (findNearestFocusable(view, bottomRow, true) ?: fallback).requestFocus()
    }

    /**
     * Builds a column of Backspace, the right-hand keys (F, L, R, X, 4, 0 on QWERTY, or GHI, PQRS,
     * 0-9 on T9) and Search. It then focuses the one vertically nearest view, with Backspace as
     * the fallback.
     */
    fun focusKeyboardBottom(view: View) {
        val keys = if (inputMode == KeyLayout.QWERTY) qwertyKeys else t9Keys
        val span = if (inputMode == KeyLayout.QWERTY) 6 else 3
        val lastColumn = keys.filterIndexed { i, _ -> i % span == span - 1 }
        val chain =
            buildList<View> {
                add(backspaceButton)
                addAll(lastColumn)
                add(searchButton)
            }
        requestFocusNearest(view, chain, backspaceButton)
    }

    /**
     * A non-empty query means the suggestion rows are the list on screen; otherwise the hot rows
     * are used when hot search is on and any exist. Either way the hot-search switch heads the
     * column, and it alone gets focus when neither list applies.
     */
    fun focusSuggestions(view: View) {
        if (hasQuery()) {
            val chain =
                buildList<View> {
                    add(hotToggle)
                    addAll(suggestionRows)
                }
            requestFocusNearest(view, chain, hotToggle)
            return
        }
        if (hasHotRows()) {
            val chain =
                buildList<View> {
                    add(hotToggle)
                    addAll(hotRows)
                }
            requestFocusNearest(view, chain, hotToggle)
            return
        }
        hotToggle.requestFocus()
    }

    /**
     * Returns false only when no overlay or task is open and no search is active, leaving Back to
     * the caller. The open overlay, then the open task, is dismissed first. On a touch-only device
     * Back leaves the results at once. Otherwise it leaves them when a tab has focus, and anything
     * else first moves focus to the current tab.
     */
    fun handleBack(): Boolean {
        if (hasOverlay()) {
            val dialog = overlayDialog
            if (dialog != null) {
                dialog.dismiss(true)
                return true
            }
        } else {
            if (activeTask.isShowing()) {
                activeTask.dismiss()
                return true
            }
            if (!searchActive) return false
            val ctx = context
            val pm = ctx.packageManager
            // The device counts as touch-only when it declares neither leanback nor television,
            // its UI mode is not TV, it has a touchscreen, and its navigation is not a d-pad. All
            // conditions must hold.
            if (!pm.hasSystemFeature("android.software.leanback") && !pm.hasSystemFeature("android.hardware.type.television")) {
                val config = ctx.resources.configuration
                // a touch device that is neither a TV nor driven by a d-pad
                if ((config.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK) != android.content.res.Configuration.UI_MODE_TYPE_TELEVISION &&
                    pm.hasSystemFeature("android.hardware.touchscreen") &&
                    config.navigation != android.content.res.Configuration.NAVIGATION_DPAD
                ) {
                    restoreFromSearch()
                    return true
                }
            }
            val focused = resultsContainer.findFocus()
            val tabs: List<View> = tabViews
            if (focused != null && focused in tabs) {
                restoreFromSearch()
                return true
            }
            tabViews.getOrNull(currentTabIndex())?.requestFocus()
        }
        return true
    }

    /**
     * History counts as present only when the preference is on and at least one entry view was
     * built.
     */
    fun hasSearchHistory(): Boolean = AppPrefs.getBoolPref("search_history_enabled", true) && historyItems.isNotEmpty()

    fun hasHotRows(): Boolean = AppPrefs.isHotSearchEnabled() && hotRows.isNotEmpty()

    private fun hasOverlay(): Boolean = overlayDialog?.isShowing() == true

    /**
     * A query of only spaces counts as empty here, so the hot list stays in place for it.
     */
    private fun hasQuery(): Boolean = query.trim().isNotEmpty()

    /**
     * For live items, bvid holds the room id as text (see parseResultItems). Text that is not a
     * number, or an id of 0 or less, launches nothing. The id is sent as an Int extra named
     * room_id, along with title, cover and streamer name.
     */
    fun openLive(item: VideoItem) {
        val roomId = item.bvid.toLongOrNull() ?: return
        val roomIdInt = roomId.toInt()
        if (roomIdInt <= 0) return
        val intent = Intent(context, LivePlayerActivity::class.java)
        intent.putExtra("room_id", roomIdInt)
        intent.putExtra("title", item.title)
        intent.putExtra("cover", item.pic)
        intent.putExtra("uname", item.ownerName)
        context.startActivity(intent)
    }

    /**
     * The detail screen is preferred when either id is positive, and only positive ids are put in
     * the intent. Otherwise a non-empty goto_url is opened as an ACTION_VIEW intent, and any
     * exception from starting it, such as no app to handle it, shows a toast. With no ids and no
     * URL nothing happens.
     */
    fun openBangumi(item: BangumiItem) {
        val seasonId = item.seasonId
        val gotoUrl = item.gotoUrl
        val mediaId = item.mediaId

        if (seasonId > 0 || mediaId > 0) {
            val intent = Intent(context, PgcDetailActivity::class.java)
            if (seasonId > 0) intent.putExtra("season_id", seasonId)
            if (mediaId > 0) intent.putExtra("media_id", mediaId)
            context.startActivity(intent)
            return
        }

        if (gotoUrl.isNotEmpty()) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl)))
            } catch (e: Exception) {
                Toast.makeText(context, R.string.search_open_in_browser_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A preference chooses between the detail screen, which gets the card's display fields, and
     * the player, which gets only bvid and cid.
     */
    fun openVideo(item: VideoItem) {
        val intent =
            if (AppPrefs.isVideoDetailBeforePlay()) {
                Intent(context, VideoDetailActivity::class.java).apply {
                    putExtra("bvid", item.bvid)
                    putExtra("title", item.title)
                    putExtra("pic", item.pic)
                    putExtra("owner_name", item.ownerName)
                    putExtra("owner_face", item.ownerFace)
                    putExtra("owner_mid", item.ownerMid)
                    putExtra("view", item.view)
                    putExtra("danmaku", item.danmaku)
                    putExtra("duration", item.duration)
                }
            } else {
                Intent(context, NativePlayerActivity::class.java).apply {
                    putExtra("bvid", item.bvid)
                    putExtra("cid", item.cid)
                }
            }
        context.startActivity(intent)
    }

    /**
     * A member id of 0 or less opens nothing.
     */
    fun openUser(user: SearchUserItem) {
        if (user.mid <= 0) return
        val intent = Intent(context, UpSpaceActivity::class.java)
        intent.putExtra("up_mid", user.mid)
        intent.putExtra("up_name", user.name)
        intent.putExtra("up_face", user.face)
        context.startActivity(intent)
    }

    fun loadMoreAll() {
        // In title-only mode, paging is also gated by LoadLimits.canLoadMore on allTitleOnlyPages;
        // performSearch, toggleTitleOnly and selectSortOrder reset that counter to 0.
        if (searchTitleOnly && !LoadLimits.canLoadMore(allTitleOnlyPages)) return
        val state = allState
        // Pages go up one at a time until they reach allPageCount: with allPageCount 3, pages 2
        // and 3 load and then it stops. state.page is raised before loadAllPage because
        // loadAllPage reads it as the page to fetch.
        if (!state.loading && state.page < allPageCount) {
            state.page++
            loadAllPage()
        }
    }

    fun loadMoreVideo() {
        val state = videoState
        // Unlike the ALL tab there is no upper page bound here; only the loading flag and the
        // title-only limit stop it. The page is raised before loadVideoPage reads it.
        if (state.loading || searchTitleOnly && !LoadLimits.canLoadMore(videoTitleOnlyPages)) return
        state.page++
        loadVideoPage(5)
    }

    /**
     * Blank input does nothing, and the trimmed text is written back to the field. When LinkParser
     * recognises the text, a PlayerHandle result is handled on a new thread and any other result
     * with an intent opens it; both record the text in history. A recognised link that yields no
     * intent falls through to an ordinary search.
     */
    fun submitSearch(keyword: String) {
        if (keyword.isBlank()) return
        val queryText = keyword.trim()
        searchField.setText(queryText)
        searchField.setSelection(queryText.length)
        val result = LinkParser.parseLink(queryText)
        if (result != NoOpHolder.INSTANCE) {
            if (result is PlayerHandle) {
                AppPrefs.addSearchHistory(queryText)
                refreshHistoryList(false)
                Thread(TaskDispatcher(result, this, 12)).start()
                return
            }
            val intent = LinkParser.buildIntent(context, result)
            if (intent != null) {
                AppPrefs.addSearchHistory(queryText)
                refreshHistoryList(false)
                context.startActivity(intent)
                return
            }
        }
        performSearch(queryText)
    }

    /**
     * Clears the old chips and title switch before anything else, so a tab without an entry in
     * tabMaps ends with an empty sort row. A stored order that is not one of the tab's keys is
     * reset to the first key before the chips are built.
     */
    fun rebuildTabs(tab: PageMode) {
        sortRow.removeAllViews()
        resultKeys.clear()
        titleToggle = null
        val sortMap = tabMaps[tab] ?: return
        val state = getTabState(tab)
        if (!sortMap.containsKey(state.order)) {
            state.loadingReset(sortMap.keys.first())
        }
        // Chips are created in map order, so chip i matches key i. The selected chip gets bold
        // text and a filled background, and the others a transparent one.
        for ((key, labelRes) in sortMap) {
            val text = context.getString(labelRes)
            val current = getTabState(mode)
            val chip = TextView(context)
            chip.text = text
            val isSelected = current.order == key
            chip.setTextColor(
                if (isSelected) {
                    if (AppPrefs.isLightTheme()) -570425344 else -167772161
                } else {
                    if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                },
            )
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 16.0).toFloat(), chip)
            chip.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            val chipHorizontal = (10 * density).toInt()
            val chipVertical = (3 * density).toInt()
            chip.setPadding(chipHorizontal, chipVertical, chipHorizontal, chipVertical)
            ViewUtils.makeFocusable(chip)
            val chipBackground = GradientDrawable()
            chipBackground.cornerRadius = 20f * density
            chipBackground.setColor(if (isSelected) (if (AppPrefs.isLightTheme()) 335544320 else 872415231) else 0)
            chip.background = chipBackground
            // A click and a focus change on a chip both receive its sort key.
            chip.setOnClickListener(RecordFocusListener(0, this, key))
            chip.onFocusChangeListener = FocusStyler3(this, chip, key, 8)
            resultKeys.add(chip)
            val chipParams = LinearLayout.LayoutParams(-2, -2)
            chipParams.setMargins(0, 0, (15 * density).toInt(), 0)
            sortRow.addView(chip, chipParams)
        }
        // The focus row holds the chips, plus the title-only switch on ALL and VIDEO, so left and
        // right move across both.
        val tabRefs = ArrayList<View>()
        tabRefs.addAll(resultKeys)
        if (tab == PageMode.ALL || tab == PageMode.VIDEO) {
            val label = TextView(context)
            label.text = label.context.getString(R.string.search_title_only)
            label.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 16.0).toFloat(), label)
            val labelParams = LinearLayout.LayoutParams(-2, -2)
            labelParams.rightMargin = (6 * density).toInt()
            sortRow.addView(label, labelParams)
            val toggle = ToggleView(context, searchTitleOnly, true)
            ViewUtils.makeFocusable(toggle)
            toggle.contentDescription = toggle.context.getString(R.string.search_title_only)
            toggle.onFocusChangeListener = FocusInvalidator(toggle, 1)
            toggle.setOnClickListener(ToolbarClickListener(this, 2))
            titleToggle = toggle
            tabRefs.add(toggle)
            sortRow.addView(toggle, LinearLayout.LayoutParams((36 * density).toInt(), (20 * density).toInt()))
        }
        Assertions.linkFocusRow(
            tabRefs,
            ClickBinder(this, 5),
            ActionHandler4(this, 5),
            ActionDispatcher2(sortMap, this, 23),
            ActionHandler4(this, 11),
        )
    }

    /**
     * When preserveFocus is true, the focused view is remembered, so that if rebuilding the list
     * removed it the history switch takes the focus. Entries come from preferences in stored
     * order. With history off or empty the header stays, Clear becomes INVISIBLE (keeping its
     * space in the header), and no entries are built.
     */
    fun refreshHistoryList(preserveFocus: Boolean) {
        val focusedView = if (preserveFocus) rootView.findFocus() else null
        val items = AppPrefs.getStringList("search_history") ?: emptyList<String>()
        val enabled = AppPrefs.getBoolPref("search_history_enabled", true) && items.isNotEmpty()
        historyList.removeAllViews()
        historyItems.clear()

        historyHeader.visibility = View.VISIBLE
        // A focused Clear button hands the focus to the toggle before it hides: the window would
        // give it to the sidebar's first entry.
        if (!enabled && historyClear.isFocused) historyToggle.requestFocus()
        historyClear.visibility = if (enabled) View.VISIBLE else View.INVISIBLE

        historyPanel.visibility = View.VISIBLE
        if (!enabled) {
            if (focusedView != null && rootView.findFocus() == null) {
                historyToggle.requestFocus()
            }
            return
        }

        items.forEachIndexed { index, item ->
            val action = KeywordAction(1, this, item)
            val itemView = TextView(context)
            itemView.text = item
            itemView.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
            ViewUtils.setTextSizeSp((16.0 * AppPrefs.appFontScale()).toFloat(), itemView)
            val horizontal = (12 * density).toInt()
            val vertical = (4 * density).toInt()
            itemView.setPadding(horizontal, vertical, horizontal, vertical)
            itemView.includeFontPadding = false
            itemView.gravity = Gravity.CENTER_VERTICAL
            ViewUtils.makeFocusable(itemView)
            val itemBackground = GradientDrawable()
            DrawableUtil.setCornerAndColor(6f, density, itemBackground, 0)
            itemView.background = itemBackground
            itemView.onFocusChangeListener = SearchFocusListener(16, this, itemView)
            itemView.setOnClickListener(ClickAction3(19, action))
            // One long-press detector per entry is shared by the long-click listener and the key
            // listener, and both also receive the entry text and view.
            val detector = LongPressDetector(itemView)
            itemView.isLongClickable = true
            itemView.setOnLongClickListener(LongClickListener(detector, this, item, itemView))
            itemView.setOnKeyListener(KeySettingsListener(detector, index, this, itemView, item))
            historyItems.add(itemView)
            historyList.addView(itemView, LinearLayout.LayoutParams(-1, -2))
        }
    }

    /**
     * Switches the current tab to the sort order [order]. The list shown under the old order is
     * cached under that order, any cached list for the new order is dropped, and the tab restarts
     * from page 1 with the new order.
     */
    fun selectSortOrder(order: String) {
        // Example: VIDEO sorted by "totalrank" with 40 items, then "click" is picked. Any cached
        // "click" list is removed, the 40 items are saved under "totalrank", the state is reset to
        // "click", page 1 is set and loadVideoPage runs.
        val state = getTabState(mode)
        val cache = state.cache
        allTitleOnlyPages = 0
        videoTitleOnlyPages = 0
        // When order is already the current order, nothing is stored back, so picking the active
        // chip again always refetches instead of reading a cache.
        cache.remove(order)
        if (state.order != order) {
            // toList makes a new list, so clearing or refilling state.items later leaves the
            // cached copy intact.
            cache[state.order] = state.items.toList()
        }
        state.loadingReset(order)
        resetTabsAfterRemove()
        // Page is set to 1 before the load method runs, so that method calls startQuery and
        // fetches the first page again.
        state.page = 1
        when (mode) {
            PageMode.ALL -> loadAllPage()
            PageMode.VIDEO -> loadVideoPage(5)
            PageMode.BANGUMI, PageMode.MOVIE -> loadBangumi(mode)
            PageMode.LIVE -> loadLive(5)
            PageMode.ARTICLE -> loadArticlePage()
            PageMode.USER -> loadUserPage()
        }
    }

    /**
     * Trims the keyword and does nothing for empty text. Otherwise it hands the keyword to every
     * adapter and the ALL view, shows it in the field and adds it to history. It then resets all
     * tab states, switches from the input layer to the results layer, and finally starts the
     * ALL-tab load.
     */
    fun performSearch(searchKeyword: String) {
        val keyword = searchKeyword.trim()
        if (keyword.isEmpty()) return
        query = keyword
        videoAdapter.query = keyword
        bangumiAdapter.filter = keyword
        movieAdapter.filter = keyword
        liveAdapter.query = keyword
        articleAdapter.query = keyword
        resultsView.setHighlightKeyword(keyword)
        searchField.setText(keyword)
        searchField.setSelection(keyword.length)
        AppPrefs.addSearchHistory(keyword)

        allTitleOnlyPages = 0
        videoTitleOnlyPages = 0
        // Setting keyword to "" makes every tab's keyword differ from query, so ensureTabLoaded
        // reloads each tab the first time it is visited. A count of -1 makes updateTabCounts show
        // bare tab names until counts arrive.
        listOf(videoState, bangumiState, movieState, liveState, articleState, userState).forEach { s ->
            s.page = 1
            s.loading = false
            s.keyword = ""
            s.count = -1L
            s.items.clear()
            s.cache.clear()
        }
        videoState.order = "totalrank"
        liveState.order = "online"
        articleState.order = "totalrank"
        userState.order = ""

        allState.page = 1
        allState.loading = false
        allState.keyword = ""
        allState.count = -1L
        allState.items.clear()
        allState.cache.clear()
        allState.order = "totalrank"
        allPageCount = 1
        // Because mode is set to ALL here, the visibility switch below always takes its ALL
        // branch.
        mode = PageMode.ALL

        refreshSortTabs()
        rebuildTabs(mode)
        sortRow.visibility = View.VISIBLE
        updateTabCounts()
        clearResults()

        searchActive = true
        resultsContainer.visibility = View.VISIBLE
        resultsContainer.findViewWithTag<TextView>("results_title")?.text =
            context.getString(R.string.search_results_title, query)
        videoGrid.visibility = View.GONE
        userGrid.visibility = View.GONE
        mediaGrid.visibility = View.GONE
        liveGrid.visibility = View.GONE
        articleGrid.visibility = View.GONE
        resultsView.visibility = View.GONE

        when (mode) {
            PageMode.ALL -> resultsView.visibility = View.VISIBLE
            PageMode.VIDEO -> videoGrid.visibility = View.VISIBLE
            PageMode.BANGUMI -> {
                mediaGrid.setAdapter(bangumiAdapter)
                mediaGrid.visibility = View.VISIBLE
            }
            PageMode.MOVIE -> {
                mediaGrid.setAdapter(movieAdapter)
                mediaGrid.visibility = View.VISIBLE
            }
            PageMode.LIVE -> liveGrid.visibility = View.VISIBLE
            PageMode.ARTICLE -> articleGrid.visibility = View.VISIBLE
            PageMode.USER -> userGrid.visibility = View.VISIBLE
        }
        emptyText.visibility = View.GONE
        // Focus goes to the ALL tab view before the input layer is hidden, and the soft keyboard
        // is closed using the field's window token.
        tabViews.getOrNull(currentTabIndex())?.requestFocus()

        rootLayout.visibility = View.GONE
        val inputMethodManager = context.getSystemService("input_method") as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(searchField.windowToken, 0)
        refreshHistoryList(false)

        // Runs last, after every state is reset and the results layer is visible, so the ALL state
        // starts from page 1 with the new query.
        loadAllPage()
    }

    /**
     * Only the USER tab has its own empty message; every other tab shares one.
     */
    fun showEmptyState(tab: PageMode) {
        emptyText.text =
            when (tab) {
                PageMode.USER -> context.getString(R.string.search_user_empty)
                else -> context.getString(R.string.search_empty_generic)
            }
        emptyText.visibility = View.VISIBLE
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While the delete overlay is showing, every key is consumed here and reaches no child,
        // and the overlay itself receives Back through handleBack.
        if (hasOverlay()) return true
        // An open card options task takes every key, and its return value is returned unchanged.
        if (activeTask.isShowing()) return activeTask.handleKeyEvent(event)
        // The text field would take Escape by clearing its focus (TextView's escapeClearsFocus), leaving none: it passes Escape on as Back.
        if (!(event.keyCode == KeyEvent.KEYCODE_ESCAPE && searchField.isFocused) && super.dispatchKeyEvent(event)) return true
        // Back (or Escape) that no view took goes to handleBack: from the results to their tab, then to the keyboard.
        val back = event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_ESCAPE
        // Only the first key-down counts. The key-up and auto-repeats of a held Back key are
        // ignored, so holding Back steps back one level, not several.
        return back && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0 && handleBack()
    }

    fun showHistoryDeletePopup(
        searchKeyword: String,
        anchor: TextView,
    ) {
        // Needs an Activity context and does nothing otherwise. It also refuses while an overlay
        // is already showing, so only one delete popup exists at a time.
        val activity = context as? Activity ?: return
        if (hasOverlay()) return

        val popup = LinearLayout(context)
        popup.orientation = LinearLayout.VERTICAL
        popup.isClickable = true
        val popupBackground = GradientDrawable()
        popupBackground.setColor(if (AppPrefs.isLightTheme()) -1 else -14013910)
        val corner = 10 * density
        popupBackground.cornerRadius = corner
        popupBackground.setStroke((1 * density).toInt(), if (AppPrefs.isLightTheme()) 520093696 else 872415231)
        popup.background = popupBackground
        val popupPadding = (8 * density).toInt()
        popup.setPadding(popupPadding, popupPadding, popupPadding, popupPadding)

        val accentColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
        val accentAlpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha().toDouble()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val rowHorizontal = (16 * density).toInt()
        val rowVertical = corner.toInt()
        row.setPadding(rowHorizontal, rowVertical, rowHorizontal, rowVertical)
        ViewUtils.makeFocusable(row)
        row.isClickable = true
        val rowBackground = GradientDrawable()
        DrawableUtil.setCornerAndColor(6f, density, rowBackground, 0)
        row.background = rowBackground
        // The focus highlight uses the same colour and alpha rule as getOverlayColor: in the light
        // theme alpha 0.88 gives 224.
        row.onFocusChangeListener = OverlayFocusListener((accentAlpha * 255).toInt(), accentColor, 1, row)

        val icon = ImageView(row.context)
        icon.setImageResource(R.drawable.ic_delete)
        icon.setColorFilter(-167772161)
        val iconSize = (20 * density).toInt()
        row.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))

        val label = TextView(row.context)
        label.text = activity.getString(R.string.search_history_delete)
        label.setTextColor(-167772161)
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18.0).toFloat(), label)
        label.setPadding(popupPadding, 0, rowHorizontal, 0)
        row.addView(label)
        // Selecting the row is wired through a touch helper that carries the entry text to delete.
        MediaUtils.setupTouchListener(row, null, null, ActionDispatcher2(searchKeyword, this, 24))
        popup.addView(row)

        val decor = (context as? Activity)?.window?.decorView as? FrameLayout
        val popupLp: FrameLayout.LayoutParams
        // Without a FrameLayout decor view, the popup is simply centred.
        if (decor == null) {
            popupLp = FrameLayout.LayoutParams(-2, -2, Gravity.CENTER)
        } else {
            val anchorLoc = IntArray(2)
            val containerLoc = IntArray(2)
            anchor.getLocationInWindow(anchorLoc)
            decor.getLocationInWindow(containerLoc)
            // Both locations are in window coordinates, so subtracting the decor's position gives
            // the anchor centre inside the decor.
            val anchorCenterX = anchorLoc[0] - containerLoc[0] + anchor.width / 2
            val anchorCenterY = anchorLoc[1] - containerLoc[1] + anchor.height / 2
            val margin = (12 * density).toInt()
            val containerWidth = decor.width
            val containerHeight = decor.height
            popup.measure(
                View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.AT_MOST),
            )
            val popupW = popup.measuredWidth
            val popupH = popup.measuredHeight
            // center on the anchor but keep the popup inside the window
            val popupX = (anchorCenterX - popupW / 2).coerceIn(margin, containerWidth - popupW - margin)
            val popupY = (anchorCenterY - popupH / 2).coerceIn(margin, containerHeight - popupH - margin)
            popupLp = FrameLayout.LayoutParams(-2, -2)
            popupLp.leftMargin = popupX
            popupLp.topMargin = popupY
        }

        // The returned overlay is kept in overlayDialog, which is what hasOverlay,
        // dispatchKeyEvent and handleBack check.
        val shield = MediaHelper2.showOverlay(activity, popup, popupLp, 0.5f, false, anchor, ClickBinder(this, 28), null, 256)
        overlayDialog = shield
        shield.target?.post(ViewActionTask2(row, 4))
    }

    /**
     * Leaves the results: marks the search inactive, shows the input layer again, rebuilds history
     * and the hot or suggestion area, and focuses the first key of the visible keyboard. The
     * results layer is then hidden and every result list emptied. Tab states keep their keyword,
     * count and cache.
     */
    fun restoreFromSearch() {
        searchActive = false
        rootLayout.visibility = View.VISIBLE
        refreshHistoryList(false)
        updateHotAndSuggestions()
        (if (inputMode == KeyLayout.QWERTY) qwertyKeys else t9Keys).firstOrNull()?.requestFocus()
        resultsContainer.visibility = View.GONE
        clearResults()
    }

    /**
     * Choosing the tab already shown does nothing. Otherwise the tab styles and sort chips are
     * rebuilt for the new tab, all result views are hidden, and only the new tab's view is shown,
     * with loading decided per tab.
     */
    fun setTab(tab: PageMode) {
        if (tab == mode) return
        mode = tab
        refreshSortTabs()
        rebuildTabs(tab)
        // The sort row stays visible only for tabs with sort keys, so BANGUMI and MOVIE hide it.
        sortRow.visibility = if (tabMaps.containsKey(tab) && resultKeys.isNotEmpty()) View.VISIBLE else View.GONE
        val headerWidth = tabHeaderLayout.width
        // Only runs once the header has been laid out. It is measured at its real width with
        // unrestricted height, because the new sort row can change its height.
        if (headerWidth > 0) {
            tabHeaderLayout.measure(
                View.MeasureSpec.makeMeasureSpec(headerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            val headerHeight = tabHeaderLayout.measuredHeight
            if (headerHeight > 0) {
                // keep grid content below the floating tab header
                videoGrid.setPadding(gutter, headerHeight, gutter, videoGrid.paddingBottom)
                userGrid.setPadding(gutter, headerHeight, gutter, userGrid.paddingBottom)
                mediaGrid.setPadding(gutter, headerHeight, gutter, mediaGrid.paddingBottom)
                liveGrid.setPadding(gutter, headerHeight, gutter, liveGrid.paddingBottom)
                articleGrid.setPadding(gutter, headerHeight, gutter, articleGrid.paddingBottom)
                resultsView.setPadding(gutter, headerHeight, gutter, resultsView.paddingBottom)
            }
        }
        emptyText.visibility = View.GONE
        updateLoadingIndicator()
        videoGrid.visibility = View.GONE
        userGrid.visibility = View.GONE
        mediaGrid.visibility = View.GONE
        liveGrid.visibility = View.GONE
        articleGrid.visibility = View.GONE
        resultsView.visibility = View.GONE
        when (tab) {
            PageMode.ALL -> {
                resultsView.visibility = View.VISIBLE
                // ALL reloads only when its stored keyword differs from the query. The other tabs
                // go through ensureTabLoaded.
                if (allState.keyword != query) {
                    loadAllPage()
                }
            }
            PageMode.VIDEO -> {
                videoGrid.visibility = View.VISIBLE
                ensureTabLoaded(tab)
            }
            PageMode.BANGUMI -> {
                mediaGrid.setAdapter(bangumiAdapter)
                mediaGrid.visibility = View.VISIBLE
                ensureTabLoaded(tab)
            }
            PageMode.MOVIE -> {
                mediaGrid.setAdapter(movieAdapter)
                mediaGrid.visibility = View.VISIBLE
                ensureTabLoaded(tab)
            }
            PageMode.LIVE -> {
                liveGrid.visibility = View.VISIBLE
                ensureTabLoaded(tab)
            }
            PageMode.ARTICLE -> {
                articleGrid.visibility = View.VISIBLE
                ensureTabLoaded(tab)
            }
            PageMode.USER -> {
                userGrid.visibility = View.VISIBLE
                ensureTabLoaded(tab)
            }
        }
    }

    /**
     * Any open popup is closed first. More than four items are shown as a grid of five columns; up
     * to four are shown as one panel where each item is chosen with a d-pad direction.
     */
    fun showSortPopup(
        anchor: TextView,
        items: List<String>,
    ) {
        popupWindow?.dismiss()
        popupWindow = null
        if (items.size > 4) {
            val container = LinearLayout(context)
            container.orientation = LinearLayout.VERTICAL
            container.gravity = Gravity.CENTER
            val containerPadding = (6 * density).toInt()
            val containerBackground =
                UiHelper.paddedDrawable(container, containerPadding, containerPadding, containerPadding, containerPadding)
            val corner = density * 8f
            containerBackground.cornerRadius = corner
            containerBackground.setColor(if (AppPrefs.isLightTheme()) -1 else -14737633)
            container.background = containerBackground

            val keys = ArrayList<TextView>()
            val columns = 5
            // (n + 4) / 5 rounds up: 10 items give 2 rows, 6 give 2, and 5 give 1.
            val rows = (items.size + 4) / columns
            for (row in 0 until rows) {
                val rowLayout = LinearLayout(context)
                rowLayout.orientation = LinearLayout.HORIZONTAL
                rowLayout.gravity = Gravity.CENTER
                for (col in 0 until columns) {
                    val idx = row * columns + col
                    if (idx >= items.size) break
                    val keyView = TextView(context)
                    keyView.text = items[idx]
                    keyView.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                    ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), keyView)
                    keyView.typeface = Typeface.DEFAULT_BOLD
                    keyView.gravity = Gravity.CENTER
                    val keySize = (36 * density).toInt()
                    val keyMargin = (3 * density).toInt()
                    val keyParams = LinearLayout.LayoutParams(keySize, keySize)
                    keyParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin)
                    keyView.layoutParams = keyParams
                    ViewUtils.makeFocusable(keyView)
                    val keyBackground = GradientDrawable()
                    keyBackground.cornerRadius = corner
                    keyBackground.setColor(if (AppPrefs.isLightTheme()) -1 else -14013910)
                    keyView.background = keyBackground
                    keyView.onFocusChangeListener = FocusChangeHandler2(keyView, this, 12)
                    keys.add(keyView)
                    rowLayout.addView(keyView)
                }
                container.addView(rowLayout)
            }

            val cell = 42 * density
            val extra = 12 * density
            // Each cell counts as 42 units, plus 12 units of padding. At density 2 with 10 items,
            // the popup is 5 × 84 + 24 = 444 px wide and 2 × 84 + 24 = 192 px tall.
            val pw = (columns * cell + extra).toInt()
            val ph = (rows * cell + extra).toInt()
            val window = PopupWindow(container, pw, ph, true)
            window.isFocusable = true
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (Build.VERSION.SDK_INT >= 23) window.elevation = 4 * density
            window.setOnDismissListener(DismissHandler(1, this, anchor))
            // Every key's click and key listeners get the whole item list, the key's index and the
            // window. The key listener also gets its row and column, the total number of rows and
            // every key, for moving between cells.
            keys.forEachIndexed { idx, kv ->
                val row = idx / columns
                val col = idx % columns
                kv.setOnClickListener(DeleteFocusListener3(this, items, idx, window))
                kv.setOnKeyListener(KeyNavigationListener(this, items, idx, window, col, keys, row, rows))
            }
            // showAsDropDown places the popup under the anchor. The negative offset of anchor
            // height + popup height + 4 units moves it above the anchor, leaving a 4-unit gap, and
            // the x offset centres it on the anchor.
            window.showAsDropDown(anchor, (anchor.width - pw) / 2, -(anchor.height + ph + (4 * density).toInt()))
            popupWindow = window
            mainHandler.post(StatsTracker2(4, keys))
            return
        }

        // up to four letters: each one is picked with a d-pad direction
        val directions = LinkedHashMap<Int, String>()
        // Left, up, right, down is the fixed order: with three items "A", "B" and "C", left gives
        // A, up gives B and right gives C, and down is unused.
        if (items.size >= 1) directions[KeyEvent.KEYCODE_DPAD_LEFT] = items[0]
        if (items.size >= 2) directions[KeyEvent.KEYCODE_DPAD_UP] = items[1]
        if (items.size >= 3) directions[KeyEvent.KEYCODE_DPAD_RIGHT] = items[2]
        if (items.size >= 4) directions[KeyEvent.KEYCODE_DPAD_DOWN] = items[3]
        val hasFourth = items.size >= 4
        val popupW = (150 * density).toInt()
        // The panel is 150 units wide. It is 120 units tall when a fourth item needs the bottom
        // slot, and 85 units otherwise.
        val popupH = ((if (hasFourth) 120 else 85) * density).toInt()
        val popupLayout = FrameLayout(context)
        val popupBackground = GradientDrawable()
        popupBackground.cornerRadius = 12f * density
        popupBackground.setColor(if (AppPrefs.isLightTheme()) -1 else -14737633)
        popupLayout.background = popupBackground
        popupLayout.isFocusable = true
        popupLayout.isFocusableInTouchMode = true
        val margin = (10 * density).toInt()
        if (items.size >= 1) {
            val left = TextView(context)
            left.text = "← " + items[0]
            left.setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
            ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), left)
            left.typeface = Typeface.DEFAULT_BOLD
            left.gravity = Gravity.CENTER
            val params = FrameLayout.LayoutParams(-2, -2, Gravity.START or Gravity.CENTER_VERTICAL)
            params.leftMargin = margin
            popupLayout.addView(left, params)
        }
        if (items.size >= 2) {
            val up = TextView(context)
            up.text = "↑ " + items[1]
            up.setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
            ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), up)
            up.typeface = Typeface.DEFAULT_BOLD
            up.gravity = Gravity.CENTER
            val params = FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            params.topMargin = margin
            popupLayout.addView(up, params)
        }
        if (items.size >= 3) {
            val right = TextView(context)
            right.text = items[2] + " →"
            right.setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
            ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), right)
            right.typeface = Typeface.DEFAULT_BOLD
            right.gravity = Gravity.CENTER
            val params = FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL)
            params.rightMargin = margin
            popupLayout.addView(right, params)
        }
        if (items.size >= 4) {
            val down = TextView(context)
            down.text = "↓ " + items[3]
            down.setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
            ViewUtils.setTextSizeSp((24.0 * AppPrefs.appFontScale()).toFloat(), down)
            down.typeface = Typeface.DEFAULT_BOLD
            down.gravity = Gravity.CENTER
            val params = FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            params.bottomMargin = margin
            popupLayout.addView(down, params)
        }
        // The panel itself takes focus and receives keys, and its listener gets the direction map.
        popupLayout.setOnKeyListener(KeyNavListener(directions, this, 9))
        val window = PopupWindow(popupLayout, popupW, popupH, true)
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= 23) window.elevation = 4 * density
        window.setOnDismissListener(DismissHandler(0, this, anchor))
        window.showAsDropDown(anchor, (anchor.width - popupW) / 2, -(anchor.height + popupH + (4 * density).toInt()))
        popupWindow = window
        mainHandler.post(ViewRunnable2(popupLayout, 2))
    }

    /**
     * Appends through setSearchText, so each appended key also restarts the 300 ms delay.
     */
    fun appendKeyword(keyword: String) {
        setSearchText(query + keyword)
    }

    /**
     * A full-width blank view whose height is dp times density.
     */
    private fun createSpacer(dp: Int): View =
        View(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    -1,
                    (dp * density).toInt(),
                )
        }

    fun getTabState(tab: PageMode): ChipOption =
        when (tab) {
            PageMode.ALL -> allState
            PageMode.VIDEO -> videoState
            PageMode.BANGUMI -> bangumiState
            PageMode.MOVIE -> movieState
            PageMode.LIVE -> liveState
            PageMode.ARTICLE -> articleState
            PageMode.USER -> userState
        }

    /**
     * Animates the hot-search switch only when asked. If hot search is on and no trending words
     * are held yet, a background thread is started. If it is off while a hot row has focus, focus
     * moves to the switch, because those rows are hidden and cannot take focus.
     */
    fun refreshTitleToggle(animate: Boolean) {
        val show = AppPrefs.isHotSearchEnabled()
        hotToggle.animateTo(show, animate)
        updateHotAndSuggestions()
        if (show) {
            if (trendingList.isEmpty() && AppPrefs.isHotSearchEnabled()) {
                Thread(ViewTask3(this, 4)).start()
            }
        } else if (hotRows.any { it.hasFocus() }) {
            hotToggle.requestFocus()
        }
    }

    /**
     * Selecting the layout already shown does nothing. The two keyboard groups share one frame,
     * and exactly one of them is VISIBLE after the switch.
     */
    fun setInputMode(layout: KeyLayout) {
        if (inputMode == layout) return
        inputMode = layout
        when (layout) {
            KeyLayout.QWERTY -> {
                t9Group.visibility = View.GONE
                keyboardGroup.visibility = View.VISIBLE
            }
            KeyLayout.T9 -> {
                keyboardGroup.visibility = View.GONE
                t9Group.visibility = View.VISIBLE
                if (!t9Sized) {
                    t9Group.post(ViewTask3(this, 5))
                }
            }
        }
    }

    /**
     * The task built from the given views runs once through post and again after every later
     * layout change of the tab header.
     */
    private fun refreshPlaceholders(vararg views: View) {
        val task = DanmakuTask(this, views, 0)
        tabHeaderLayout.addOnLayoutChangeListener(LayoutChangeListener(2, task))
        tabHeaderLayout.post(UiTask3(26, task))
    }

    /**
     * Flips the title-only preference and saves it. Both ALL and VIDEO states get a new requestId
     * and are cleared, so their next loads start from page 1. Only the tab on screen reloads now.
     * The other one has an empty keyword, so setTab or ensureTabLoaded reload it when it is next
     * shown.
     */
    fun toggleTitleOnly() {
        searchTitleOnly = !searchTitleOnly
        AppPrefs.putBoolPref("search_title_only_enabled", searchTitleOnly)
        titleToggle?.animateTo(searchTitleOnly, true)
        allTitleOnlyPages = 0
        videoTitleOnlyPages = 0
        listOf(allState, videoState).forEach {
            // loading is forced to false because loadAllPage returns at once while it is set. The
            // new requestId is what the next load starts from.
            it.requestId++
            it.loading = false
            it.page = 1
            it.keyword = ""
            it.items.clear()
            it.cache.clear()
        }
        allPageCount = 1
        when (mode) {
            PageMode.ALL -> {
                resultsView.setSections(emptyList())
                loadAllPage()
            }
            PageMode.VIDEO -> {
                videoAdapter.replaceItems(emptyList<Any>())
                loadVideoPage(5)
            }
            else -> {}
        }
    }

    /**
     * A focusable switch whose click callback serves both the click listener and the key listener,
     * alongside its own key callback.
     */
    private fun createToggle(
        checked: Boolean,
        onClick: ItemSource,
        onKey: ValueTransform,
    ): ToggleView {
        val toggle = ToggleView(context, checked, false)
        ViewUtils.makeFocusable(toggle)
        toggle.onFocusChangeListener = FocusInvalidator(toggle, 2)
        toggle.setOnClickListener(ClickAction3(9, onClick))
        toggle.setOnKeyListener(KeyNavListener(onClick, onKey, 10))
        return toggle
    }

    /**
     * Shows only the current tab's loading state. The load methods call it only when their tab is
     * the one on screen.
     */
    fun updateLoadingIndicator() {
        progressBar.visibility = if (getTabState(mode).loading) View.VISIBLE else View.GONE
    }

    /**
     * Empties every state's items and every adapter, including the ALL view. Keywords, counts,
     * pages and caches are kept.
     */
    private fun clearResults() {
        videoState.items.clear()
        videoAdapter.replaceItems(emptyList<Any>())
        userState.items.clear()
        userAdapter.items = emptyList<Any>()
        userAdapter.notifyDataSetChanged()
        bangumiState.items.clear()
        bangumiAdapter.items = emptyList<Any>()
        bangumiAdapter.notifyDataSetChanged()
        movieState.items.clear()
        movieAdapter.items = emptyList<Any>()
        movieAdapter.notifyDataSetChanged()
        liveState.items.clear()
        liveAdapter.replaceItems(emptyList<Any>())
        articleState.items.clear()
        articleAdapter.items = emptyList<Any>()
        articleAdapter.notifyDataSetChanged()
        allState.items.clear()
        resultsView.setSections(emptyList())
        emptyText.visibility = View.GONE
    }

    /** Up (step -1) or down (step 1) from the suggestion row at index; up from the first row goes to the hot-search switch. */
    fun moveSuggestionFocus(
        index: Int,
        step: Int,
    ) {
        (suggestionRows.getOrNull(index + step) ?: if (step < 0) hotToggle else null)?.requestFocus()
    }

    /**
     * With a non-empty query and at least one suggestion, the hot area is hidden, its rows made
     * unfocusable, and the suggestion rows rebuilt from suggestWords. Otherwise the suggestion
     * area is hidden and the hot list shown and made focusable only when hot search is on.
     */
    fun updateHotAndSuggestions() {
        if (hasQuery() && suggestWords.isNotEmpty()) {
            hotHeader.visibility = View.GONE
            hotList.visibility = View.GONE
            setHotRowsFocusable(false)
            suggestHeader.visibility = View.VISIBLE
            suggestList.visibility = View.VISIBLE
            suggestList.removeAllViews()
            suggestionRows.clear()
            suggestWords.forEachIndexed { index, word ->
                val count = suggestWords.size
                val action = KeywordAction(0, this, word)
                val moveUp = ViewIndexAction(this, index, 0)
                val moveDown = ViewIndexAction(this, index, 1)
                val row = TextView(context)
                row.text = word
                row.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18.0).toFloat(), row)
                val horizontal = (12 * density).toInt()
                val vertical = (10 * density).toInt()
                row.setPadding(horizontal, vertical, horizontal, vertical)
                row.maxLines = 1
                row.ellipsize = TextUtils.TruncateAt.END
                ViewUtils.makeFocusable(row)
                val rowBackground = GradientDrawable()
                DrawableUtil.setCornerAndColor(6f, density, rowBackground, 0)
                row.background = rowBackground
                row.onFocusChangeListener = SearchFocusListener(15, this, row)
                row.setOnClickListener(ClickAction3(18, action))
                row.setOnKeyListener(SuggestionKeyListener(action, moveUp, moveDown, index, count))
                suggestionRows.add(row)
                suggestList.addView(row)
            }
            return
        }
        suggestHeader.visibility = View.GONE
        suggestList.visibility = View.GONE
        hotHeader.visibility = View.VISIBLE
        val showHot = AppPrefs.isHotSearchEnabled()
        hotList.visibility = if (showHot) View.VISIBLE else View.GONE
        setHotRowsFocusable(showHot)
    }

    /**
     * The tab at index is styled as selected when tabOrder[index] is the current mode. The index
     * is also what its focus and click listeners receive.
     */
    private fun createTabView(
        label: String,
        index: Int,
    ): TextView {
        val tab = TextView(context)
        tab.text = label
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18.0).toFloat(), tab)
        val px12 = (12 * density).toInt()
        val py3 = (3 * density).toInt()
        tab.setPadding(px12, py3, px12, py3)
        ViewUtils.makeFocusable(tab)
        val isSelected = tabOrder.getOrNull(index) == mode
        tab.setTextColor(
            if (isSelected) {
                if (AppPrefs.isLightTheme()) -570425344 else -167772161
            } else {
                if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
            },
        )
        tab.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        val tabBackground = GradientDrawable()
        tabBackground.cornerRadius = density * 20f
        tabBackground.setColor(if (isSelected) (if (AppPrefs.isLightTheme()) 335544320 else 872415231) else 0)
        tab.background = tabBackground
        tab.onFocusChangeListener = FocusStyleListener(tab, this, index, 6)
        tab.setOnClickListener(TabClickListener(index, 11, this))
        return tab
    }

    /**
     * Restyles each chip from the tab's current order, matching chip i to key i. A focused chip is
     * skipped, leaving its look to its focus listener. The results title is also refreshed from
     * query.
     */
    fun resetTabsAfterRemove() {
        val sortMap = tabMaps[mode] ?: return
        val state = getTabState(mode)
        sortMap.keys.forEachIndexed { index, key ->
            val chip = resultKeys.getOrNull(index) ?: return@forEachIndexed
            val selected = state.order == key
            // The cast holds because every chip built by rebuildTabs gets a GradientDrawable
            // background.
            val chipBackground = chip.background as GradientDrawable
            if (!chip.hasFocus()) {
                chipBackground.setColor(if (selected) (if (AppPrefs.isLightTheme()) 335544320 else 872415231) else 0)
                chip.setTextColor(
                    if (selected) {
                        if (AppPrefs.isLightTheme()) -570425344 else -167772161
                    } else {
                        if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                    },
                )
                chip.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
        resultsContainer.findViewWithTag<TextView>("results_title")?.text =
            context.getString(R.string.search_results_title, query)
    }

    /**
     * The shared look of the text keys: centred bold single-line text on a rounded background,
     * with a focus listener.
     */
    private fun createKeyButton(label: String): TextView {
        val button = TextView(context)
        button.text = label
        button.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 24.0).toFloat(), button)
        button.typeface = Typeface.DEFAULT_BOLD
        button.gravity = Gravity.CENTER
        button.setSingleLine()
        ViewUtils.makeFocusable(button)
        val buttonBackground = GradientDrawable()
        buttonBackground.cornerRadius = density * 8f
        buttonBackground.setColor(if (AppPrefs.isLightTheme()) 335544320 else 872415231)
        button.background = buttonBackground
        button.onFocusChangeListener = SearchFocusListener(12, this, button)
        return button
    }

    /**
     * ALL never shows a count. A count below 0 shows only the tab name, 0 to 99 show the number
     * (for example "Video 42"), and anything above 99 shows "99+". Tabs missing from tabOrder, as
     * in kids mode, are skipped because their index is -1.
     */
    fun updateTabCounts() {
        val tabData =
            mapOf(
                PageMode.ALL to (R.string.search_tab_all to -1L),
                PageMode.VIDEO to (R.string.search_tab_video to videoState.count),
                PageMode.BANGUMI to (R.string.search_tab_bangumi to bangumiState.count),
                PageMode.MOVIE to (R.string.search_tab_movie to movieState.count),
                PageMode.LIVE to (R.string.search_tab_live to liveState.count),
                PageMode.ARTICLE to (R.string.search_tab_article to articleState.count),
                PageMode.USER to (R.string.search_tab_user to userState.count),
            )
        PageMode.values().forEach { tab ->
            val (nameRes, cnt) = tabData[tab] ?: return@forEach
            val name = context.getString(nameRes)
            val countStr = if (cnt < 0) "" else if (cnt > 99) "99+" else "$cnt"
            val tv = tabViews.getOrNull(tabOrder.indexOf(tab)) ?: return@forEach
            tv.text = if (countStr.isEmpty()) name else "$name $countStr"
        }
    }

    /**
     * Rebinds the four adapters that detaching cleared; mediaGrid gets its adapter when one of its
     * tabs is shown. The QR area is rebuilt on every attach, and only when RemoteInputServer has a
     * URL. If no bitmap can be made, only the divider, title and URL appear.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        videoGrid.setAdapter(videoAdapter)
        userGrid.setAdapter(userAdapter)
        liveGrid.setAdapter(liveAdapter)
        articleGrid.setAdapter(articleAdapter)
        val qrLayout = qrContainer
        qrLayout.removeAllViews()

        val url = RemoteInputServer.inputUrl()
        if (url != null) {
            val divider = View(context)
            val dividerParams = LinearLayout.LayoutParams(-1, (1 * density).toInt())
            dividerParams.bottomMargin = (8 * density).toInt()
            divider.layoutParams = dividerParams
            divider.setBackgroundColor(if (AppPrefs.isLightTheme()) 520093696 else 872415231)
            qrLayout.addView(divider)

            val title = TextView(context)
            title.setTextColor(if (UiHelper.applyTextIsLight(R.string.search_qr_title, title)) 1929379840 else -1375731713)
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 14.0).toFloat(), title)
            title.gravity = Gravity.CENTER
            title.setPadding(0, 0, 0, (6 * density).toInt())
            qrLayout.addView(title)

            val qrSize = (100 * density).toInt()
            // The code is 100 units square, with 4 units of padding on a solid background.
            val qrBitmap = RemoteInputServer.qrBitmap(url, qrSize)
            if (qrBitmap != null) {
                val image = ImageView(context)
                image.setImageBitmap(qrBitmap)
                val imageParams = LinearLayout.LayoutParams(qrSize, qrSize)
                imageParams.gravity = Gravity.CENTER_HORIZONTAL
                image.layoutParams = imageParams
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                val qrPadding = (4 * density).toInt()
                image.setPadding(qrPadding, qrPadding, qrPadding, qrPadding)
                image.setBackgroundColor(-1)
                qrLayout.addView(image)
            }

            val urlView = TextView(context)
            urlView.text = url
            ViewUtils.setTextSizeSp(
                UiHelper.setTextColorAndGetScaledSize(urlView, if (AppPrefs.isLightTheme()) 1627389952 else -2046820353, 14.0).toFloat(),
                urlView,
            )
            urlView.gravity = Gravity.CENTER
            urlView.setPadding(0, (4 * density).toInt(), 0, 0)
            qrLayout.addView(urlView)
        }
        // History is rebuilt without preserving focus before the remote-input listener is
        // registered.
        refreshHistoryList(false)
        RemoteInputServer.register(remoteInputListener)
    }

    /**
     * Dismisses the popup, removes every posted task, drops the adapters and empties the items and
     * caches of the six per-type states. It then unregisters the remote-input listener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        popupWindow?.dismiss()
        popupWindow = null
        pendingSearch?.let { mainHandler.removeCallbacks(it) }
        mainHandler.removeCallbacksAndMessages(null)

        videoGrid.setAdapter(null)
        userGrid.setAdapter(null)
        mediaGrid.setAdapter(null)
        liveGrid.setAdapter(null)
        articleGrid.setAdapter(null)
        listOf(videoState, bangumiState, movieState, liveState, articleState, userState).forEach {
            it.items.clear()
            it.cache.clear()
        }

        RemoteInputServer.unregister(remoteInputListener)
    }

    /**
     * A mode not in tabOrder gives index -1, which is raised to 0.
     */
    fun currentTabIndex(): Int = tabOrder.indexOf(mode).coerceAtLeast(0)

    /**
     * Restyles every tab from the current mode, skipping the focused tab so its focus style is
     * kept.
     */
    fun refreshSortTabs() {
        tabViews.forEachIndexed { i, tv ->
            val selected = tabOrder.getOrNull(i) == mode
            if (!tv.hasFocus()) {
                (tv.background as GradientDrawable).setColor(
                    if (selected) {
                        if (AppPrefs.isLightTheme()) 335544320 else 872415231
                    } else {
                        0
                    },
                )
                tv.setTextColor(
                    if (selected) {
                        if (AppPrefs.isLightTheme()) -570425344 else -167772161
                    } else {
                        if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                    },
                )
                tv.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
    }

    /**
     * Unlike the other load methods, this returns whenever a load is running, even for page 1.
     * Keyword, page and order are copied before the thread starts, so later changes do not affect
     * this request. A first page calls startQuery with the keyword, and the thread also learns
     * whether the order is the default "totalrank".
     */
    fun loadAllPage() {
        val state = allState
        if (state.loading) return
        val requestId = ++state.requestId
        val keyword = query
        val page = state.page
        val order = state.order
        val isDefaultOrder = order == "totalrank"
        if (page == 1) state.startQuery(keyword)
        state.loading = true
        if (mode == PageMode.ALL) updateLoadingIndicator()
        Thread(SearchTask(isDefaultOrder, keyword, page, order, this, requestId, state)).start()
    }

    fun loadArticlePage() {
        val state = articleState
        // A load for page 2 or later is refused while one is running, but a page-1 load still
        // starts with a new requestId. The same rule applies to the live, media, user and video
        // loaders below.
        if (state.loading && state.page > 1) return
        val requestId = ++state.requestId
        val page = state.page
        val keyword = query
        val order = state.order
        if (page == 1) state.startQuery(keyword)
        state.loading = true
        if (mode == PageMode.ARTICLE) updateLoadingIndicator()
        Thread(UiUpdateTask2(keyword, page, order, this, requestId, state, 0)).start()
    }

    /**
     * retries is handed to the background task unchanged; the callers here pass 5.
     */
    fun loadLive(retries: Int) {
        val state = liveState
        if (state.loading && state.page > 1) return
        val requestId = ++state.requestId
        val page = state.page
        val keyword = query
        val order = state.order
        if (page == 1) state.startQuery(keyword)
        state.loading = true
        if (mode == PageMode.LIVE) updateLoadingIndicator()
        Thread(SearchTask2(keyword, page, order, this, requestId, state, retries, 0)).start()
    }

    fun loadBangumi(tab: PageMode) {
        // The tab picks the state, the adapter and the search type: "media_bangumi" for BANGUMI
        // and "media_ft" for MOVIE. The thread gets all three plus the tab.
        val state = if (tab == PageMode.BANGUMI) bangumiState else movieState
        val adapter = if (tab == PageMode.BANGUMI) bangumiAdapter else movieAdapter
        val searchType = if (tab == PageMode.BANGUMI) "media_bangumi" else "media_ft"
        if (state.loading && state.page > 1) return
        val requestId = ++state.requestId
        val page = state.page
        val keyword = query
        if (page == 1) state.startQuery(keyword)
        state.loading = true
        if (mode == tab) updateLoadingIndicator()
        Thread(KeywordSearchTask(searchType, keyword, page, this, requestId, state, tab, adapter)).start()
    }

    fun loadUserPage() {
        val state = userState
        if (state.loading && state.page > 1) return
        val requestId = ++state.requestId
        val page = state.page
        val keyword = query
        val order = state.order
        if (page == 1) state.startQuery(keyword)
        state.loading = true
        if (mode == PageMode.USER) updateLoadingIndicator()
        Thread(UiUpdateTask2(keyword, page, order, this, requestId, state, 1)).start()
    }

    fun loadVideoPage(retries: Int) {
        val state = videoState
        if (state.loading && state.page > 1) return
        val requestId = ++state.requestId
        val page = state.page
        val keyword = query
        val order = state.order
        if (page == 1) state.startQuery(keyword)
        state.loading = true
        if (mode == PageMode.VIDEO) updateLoadingIndicator()
        Thread(SearchTask2(keyword, page, order, this, requestId, state, retries, 1)).start()
    }

    /**
     * When the tab was already loaded for this query, it only shows the empty message if it has no
     * items and is not loading. Otherwise page, items and cache are reset, the adapter is emptied
     * and the tab's load starts. ALL is left to setTab.
     */
    private fun ensureTabLoaded(tab: PageMode) {
        val state = getTabState(tab)
        val items = state.items
        if (state.keyword == query) {
            if (items.isEmpty() && !state.loading) {
                showEmptyState(tab)
            }
            return
        }
        state.page = 1
        items.clear()
        state.cache.clear()
        when (tab) {
            PageMode.ALL -> {}
            PageMode.VIDEO -> {
                videoAdapter.replaceItems(emptyList<Any>())
                loadVideoPage(5)
            }
            PageMode.BANGUMI -> {
                bangumiAdapter.items = emptyList<Any>()
                bangumiAdapter.notifyDataSetChanged()
                loadBangumi(tab)
            }
            PageMode.MOVIE -> {
                movieAdapter.items = emptyList<Any>()
                movieAdapter.notifyDataSetChanged()
                loadBangumi(tab)
            }
            PageMode.LIVE -> {
                liveAdapter.replaceItems(emptyList<Any>())
                loadLive(5)
            }
            PageMode.ARTICLE -> {
                articleAdapter.items = emptyList<Any>()
                articleAdapter.notifyDataSetChanged()
                loadArticlePage()
            }
            PageMode.USER -> {
                userAdapter.items = emptyList<Any>()
                userAdapter.notifyDataSetChanged()
                loadUserPage()
            }
        }
    }

    /**
     * Focuses the current tab's view in the tab row, not a sort chip.
     */
    fun focusSortTab() {
        tabViews.getOrNull(currentTabIndex())?.requestFocus()
    }
}
