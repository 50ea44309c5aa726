/*
 * Builds a scrollable usage-statistics page with these sections: a row of Today/7-day/30-day range
 * tabs, two lines of summary cards beside a calendar, a row of range cards, a session bar, daily
 * and trend charts, and a row of action buttons. Every view is created once in init and sized by a
 * scale factor derived from the screen width. The range and selectedLabel fields are the shared
 * filter state: setRange and resetRange change them, recolor the tabs and call reloadData.
 * reloadData posts a loading task to the shared tracker's handler, passing a UsageStatsUpdater
 * bound to this view. While attached, runUpdate reloads and reposts updateTask at the tracker's
 * check interval; detaching cancels that task and dispatches false to visibilityCallback.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.elvetix.bt.R

class UsageView(
    context: Context,
    onRequestSidebarFocus: MainActivityAction,
    val host: SwitchValueSupplier?,
    @JvmField internal val visibilityCallback: ActionDispatcher4,
) : FrameLayout(context) {

    @JvmField val onRequestSidebarFocus: ItemSource = onRequestSidebarFocus

    // 以 960 像素屏宽为基准的缩放比例
    private val scale: Float = AppContextHolder.screenWidthPx.let { widthPx ->
        if (widthPx <= 0) {
            // A non-positive width means the holder was never filled; error() throws
            // IllegalStateException, so construction fails instead of producing zero-sized views.
            error("ScreenAdapter not initialized — call init(context) first")
        }
        widthPx / 960f
    }
    /**
     * Bound to the main looper, so every delayed step posted here runs on the UI thread and may
     * touch views.
     */
    @JvmField internal val handler = Handler(Looper.getMainLooper())
    /**
     * Guards the periodic reload in runUpdate, so a late call after detach does not reload or
     * reschedule.
     */
    var attached = false
        private set

    /** 当前筛选标签，仅在“今日”范围下生效 */
    @JvmField internal var selectedLabel: String? = null

    /**
     * Holds 1, 7 or 30, matching the tab order built in init. The label filter applies only when
     * this is 1.
     */
    @JvmField internal var range: Int = 1 // 当前展示窗口
    @JvmField val rangeButtons = ArrayList<TextView>()
    private val scrollView: ScrollView
    private val contentLayout: LinearLayout
    @JvmField internal val cardRow: LinearLayout

    // 顶卡
    @JvmField val playbackCard: UsageCard
    @JvmField val nonPlaybackCard: UsageCard
    @JvmField val idleCard: UsageCard

    /** 流量 / CPU 峰值 / 内存峰值（第二行卡片） */
    @JvmField val trafficCard: UsageCard
    @JvmField val cpuPeakCard: UsageCard
    @JvmField val memPeakCard: UsageCard

    // 卡片右侧的日历视图
    @JvmField internal val stateChart: CalendarView

    /** 范围统计卡片行（复用 UsageCard） */
    @JvmField internal val rangeCardRow: LinearLayout
    @JvmField val playbackRangeCard: UsageCard
    @JvmField val nonPlaybackRangeCard: UsageCard
    @JvmField val downloadCard: UsageCard
    @JvmField val uploadCard: UsageCard

    // 会话分布
    @JvmField internal val sessionBar: UsageChartView3

    // 按天折线 + 标题
    @JvmField internal val daysTitle: TextView
    @JvmField internal val dayChart: UsageChartView2
    /** 每日流量（复用 UsageChartView2） */
    @JvmField internal val dailyTrafficTitle: TextView
    @JvmField internal val dailyTrafficChart: UsageChartView2

    // 最近趋势
    @JvmField internal val trendTitle: TextView
    @JvmField internal val trendChart: UsageChartView

    // 操作行
    @JvmField internal val actionRow: LinearLayout
    @JvmField internal val detailOffButton: TextView
    /** 闲置阈值按钮 */
    @JvmField internal val idleButton: TextView
    @JvmField internal val hintView: TextView
    /**
     * A single kept instance, because removeCallbacks matches by identity. Both
     * onDetachedFromWindow and runUpdate cancel exactly this object.
     */
    @JvmField internal val updateTask = UpdateTask(this, 3)

    init {
        setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFEDEEF0.toInt() else AppPrefs.mainBackgroundColor())

        scrollView = ScrollView(context).apply {
            isFillViewport = true
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            // Lets the children take focus before the scroll view itself, so key navigation lands
            // on buttons rather than on the container.
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
        addView(scrollView, LayoutParams(-1, -1))

        contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val p = (12 * scale).toInt()
            setPadding(p, p, p, (24 * scale).toInt())
        }
        scrollView.addView(contentLayout, LayoutParams(-1, -2))

        // Today/7d/30d 范围 tab
        contentLayout.addView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // The insertion order here (1, 7, 30) must match the array in updateRangeButtons,
            // which maps button index to range value.
            for ((d, labelRes) in arrayOf(1 to R.string.usage_range_today, 7 to R.string.usage_range_7d, 30 to R.string.usage_range_30d)) {
                // Range tabs pass refocus = true, while the action buttons below pass false.
                val btn = createActionButton(context.getString(labelRes), refocus = true) {
                    setRange(d)
                }
                rangeButtons.add(btn)
                addView(btn)
            }
        }, sectionParams(scale, marginBottomDp = 1))

        cardRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        // 播放/非播放/闲置 + 当前窗口流量/CPU 峰值/内存峰值（两行）
        val cardColumn = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        // 三张顶卡
        val firstCardLine = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        playbackCard = UsageCard(context, context.getString(R.string.usage_card_playback), 0xFF4FC3F7.toInt())
        nonPlaybackCard = UsageCard(context, context.getString(R.string.usage_card_non_playback), 0xFFFFB74D.toInt())
        idleCard = UsageCard(context, context.getString(R.string.usage_card_idle), 0xFFAB47BC.toInt())
        firstCardLine.addView(playbackCard, weightedParams)
        firstCardLine.addView(nonPlaybackCard, weightedParams)
        firstCardLine.addView(idleCard, weightedParams)
        cardColumn.addView(firstCardLine, LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = (6 * scale).toInt() })
        val secondCardLine = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        trafficCard = UsageCard(context, context.getString(R.string.usage_card_traffic), 0xFF81C784.toInt())
        cpuPeakCard = UsageCard(context, context.getString(R.string.usage_card_cpu_peak), 0xFFE57373.toInt())
        memPeakCard = UsageCard(context, context.getString(R.string.usage_card_mem_peak), 0xFFBA68C8.toInt())
        secondCardLine.addView(trafficCard, weightedParams)
        secondCardLine.addView(cpuPeakCard, weightedParams)
        secondCardLine.addView(memPeakCard, weightedParams)
        cardColumn.addView(secondCardLine, LinearLayout.LayoutParams(-1, -2))
        // 左列为卡片，右列为日历
        stateChart = CalendarView(
            context,
            UsageStatsUpdater(this, 1),
            ActionListener(this, 0),
            ActionListener(this, 1),
            ActionListener(this, 2),
        )
        // With weights 2 and 1, the card column gets two thirds of the row width and the calendar
        // gets one third. The column's end margin is 10 units, for example 20 px at scale 2.
        cardRow.addView(cardColumn, LinearLayout.LayoutParams(0, -2, 2f).apply {
            marginEnd = (10 * scale).toInt()
        })
        cardRow.addView(stateChart, LinearLayout.LayoutParams(0, -2, 1f))
        contentLayout.addView(cardRow, sectionParams(scale, marginBottomDp = 1))

        // 范围卡片：播放/非播放/下载/上传
        rangeCardRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        playbackRangeCard = UsageCard(context, context.getString(R.string.usage_card_playback), 0xFF4FC3F7.toInt())
        nonPlaybackRangeCard = UsageCard(context, context.getString(R.string.usage_card_non_playback), 0xFFFFB74D.toInt())
        downloadCard = UsageCard(context, context.getString(R.string.usage_card_range_download), 0xFF81C784.toInt())
        uploadCard = UsageCard(context, context.getString(R.string.usage_card_range_upload), 0xFF26A69A.toInt())
        rangeCardRow.addView(playbackRangeCard, weightedParams)
        rangeCardRow.addView(nonPlaybackRangeCard, weightedParams)
        rangeCardRow.addView(downloadCard, weightedParams)
        rangeCardRow.addView(uploadCard, weightedParams)
        contentLayout.addView(rangeCardRow, sectionParams(scale, marginBottomDp = 1))

        // 会话分布
        sessionBar = UsageChartView3(context)
        contentLayout.addView(sessionBar, fixedHeightParams(58))

        // 按天统计
        daysTitle = createTitle(context.getString(R.string.usage_section_days))
        contentLayout.addView(daysTitle, sectionParams(scale, marginBottomDp = 2))
        dayChart = UsageChartView2(context, 0)
        contentLayout.addView(dayChart, fixedHeightParams(120))

        dailyTrafficTitle = createTitle(context.getString(R.string.usage_section_daily_traffic))
        contentLayout.addView(dailyTrafficTitle, sectionParams(scale, marginBottomDp = 2))
        dailyTrafficChart = UsageChartView2(context, 1)
        contentLayout.addView(dailyTrafficChart, fixedHeightParams(120))

        // 最近趋势
        trendTitle = createTitle(context.getString(R.string.usage_section_trend))
        contentLayout.addView(trendTitle, sectionParams(scale, marginBottomDp = 2))
        trendChart = UsageChartView(context)
        contentLayout.addView(trendChart, fixedHeightParams(140))

        // 操作
        actionRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        detailOffButton = createActionButton(
            context.getString(R.string.usage_action_detail_off),
            refocus = false,
            action = ActionListener(this, 3),
        )
        idleButton = createActionButton(
            context.getString(R.string.usage_action_idle, AppPrefs.usageIdleThresholdSec()),
            refocus = false,
            action = ActionListener(this, 4),
        )
        val clearButton = createActionButton(
            context.getString(R.string.usage_action_clear),
            refocus = false,
            action = ActionListener(this, 5),
        )
        hintView = TextView(context).apply {
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 16).toFloat(), this)
        }
        actionRow.addView(detailOffButton)
        actionRow.addView(idleButton)
        actionRow.addView(clearButton)
        actionRow.addView(hintView)
        contentLayout.addView(actionRow, LinearLayout.LayoutParams(-1, -2).apply {
            topMargin = (18 * scale).toInt()
            bottomMargin = (4 * scale).toInt()
        })

        // Colors the initial "today" tab as active. No button has focus yet, so all three are
        // styled.
        updateRangeButtons()
    }

    /**
     * A getter rather than a stored value, so each card receives its own LayoutParams object;
     * reusing one instance across several views would make them share margin and weight state.
     */
    private val weightedParams: LinearLayout.LayoutParams
        get() = LinearLayout.LayoutParams(0, -2, 1f).apply { setMarginEnd((4 * scale).toInt()) }

    /**
     * Width matches the parent and height is the given units times scale, for example 120 at scale
     * 2 gives 240 px.
     */
    private fun fixedHeightParams(heightDp: Int) = LinearLayout.LayoutParams(-1, (heightDp * scale).toInt())

    /**
     * Loads data immediately on attach, then schedules a kind-1 step two seconds later.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        reloadData()
        handler.postDelayed(UpdateTask(this, 1), 2000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        // Only the updateTask instance is removed; the kind-1 task posted on attach is a separate
        // object.
        handler.removeCallbacks(updateTask)
        visibilityCallback.dispatch(false)
    }

    /**
     * The page's delayed steps (UpdateTask(this, kind)): 1 and 3 reload the shown numbers while the
     * page is attached and come back after the tracker's next sample (3 is the task detach
     * removes); 0, after a reset that changed nothing visible, puts the focus on the first range
     * button; 2, after clearing, reloads.
     */
    fun runUpdate(kind: Int) {
        // Kind 0 and kind 2 ignore attached, while every other kind reloads only when attached.
        when (kind) {
            0 -> rangeButtons.firstOrNull()?.requestFocus()
            2 -> reloadData()
            else -> if (attached) {
                reloadData()
                // Removing before posting keeps at most one pending updateTask, so a kind-1 call
                // and a kind-3 call arriving together cannot start two reload loops.
                handler.removeCallbacks(updateTask)
                handler.postDelayed(updateTask, AppSharedController.CHECK_INTERVAL_MS)
            }
        }
    }

    fun resetRange() {
        // Captured before the reset so the code can tell whether anything actually changed: range,
        // label filter and scroll position must all already be defaults.
        val wasDefault = range == 1 && selectedLabel == null && scrollView.scrollY == 0
        range = 1 // 默认“今日”
        selectedLabel = null
        scrollView.scrollTo(0, 0)
        updateRangeButtons()
        reloadData()
        if (wasDefault) {
            // When nothing visibly changed, the 200 ms step instead moves focus to the first range
            // tab.
            handler.postDelayed(UpdateTask(this, 0), 200)
        }
    }

    fun setRange(newRange: Int) {
        // Selecting the already active tab does nothing, which avoids a redundant reload.
        if (range == newRange) return
        range = newRange
        // The label filter only means something for "today", so leaving that range drops it;
        // returning to 1 later starts unfiltered.
        if (newRange != 1) selectedLabel = null
        updateRangeButtons()
        reloadData()
    }

    fun updateRangeButtons() {
        // Index i maps to btns[i], so more than three buttons in rangeButtons would throw
        // ArrayIndexOutOfBoundsException.
        val btns = arrayOf(1, 7, 30)
        for ((i, btn) in rangeButtons.withIndex()) {
            val r = btns[i]
            val active = range == r
            // A focused button is skipped so its focus styling stays in place; it is recolored
            // only when this runs again while it is unfocused.
            if (!btn.hasFocus()) {
                (btn.background as GradientDrawable).setColor(Color.TRANSPARENT)
                val textColor = if (active) {
                    // On a light theme the active tab uses a darkened theme color, presumably to
                    // keep contrast on the light background. Inactive tabs use translucent black
                    // or white.
                    if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                } else if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
                btn.setTextColor(textColor)
            }
        }
    }

    /** 在统计模块的工作线程上重新加载数据；筛选标签仅在“今日”范围下传入。 */
    fun reloadData() {
        // A label is passed only for range 1, so a stale selectedLabel cannot filter the 7-day or
        // 30-day views.
        val projFilter = if (range == 1) selectedLabel else null
        val tracker = AppSharedController.instance
        // With no tracker instance the call silently does nothing, and the shown numbers stay as
        // they were.
        if (tracker != null) {
            val callback = UsageStatsUpdater(this, 0)
            // The work runs on the tracker's own handler rather than the main thread, and the
            // UsageStatsUpdater callback carries the view reference back.
            tracker.handler.post(TaskRunnable2(tracker, projFilter, callback, 13))
        }
    }

    fun clearData() {
        val tracker = AppSharedController.instance
        if (tracker != null) {
            tracker.handler.post(UsageStatsTask(tracker, 0))
        }
        // The toast shows even when no tracker exists and nothing was posted.
        Toast.makeText(context, R.string.usage_toast_cleared, Toast.LENGTH_SHORT).show()
        // The follow-up reload is ordered only by this 200 ms delay, not by completion of the
        // clear task posted to the tracker.
        handler.postDelayed(UpdateTask(this, 2), 200)
    }

    fun formatDuration(ms: Long): String {
        // Anything under one second, including negative values, prints the zero string.
        if (ms < 1000L) {
            return context.getString(R.string.usage_duration_zero)
        }
        // Integer division truncates, so 3,725,999 ms gives 3725 s, which is 1 h 2 min 5 s and
        // uses the hours format; 65,000 ms gives 1 min 5 s.
        val totalSec = ms / 1000
        val hours = (totalSec / 3600).toInt()
        val minutes = (totalSec % 3600 / 60).toInt()
        val seconds = (totalSec % 60).toInt()
        if (hours > 0) {
            return context.getString(R.string.usage_duration_hms, hours, minutes, seconds)
        }
        if (minutes > 0) {
            return context.getString(R.string.usage_duration_ms, minutes, seconds)
        }
        return context.getString(R.string.usage_duration_s, seconds)
    }

    private fun createActionButton(label: String, refocus: Boolean, action: ItemSource): TextView {
        val px = (8 * scale).toInt()
        val pv = (4 * scale).toInt()
        // Whether a button is the clear button is decided by comparing its label with the clear
        // string. That flag then selects behavior in the focus, long-click and key listeners.
        val isClear = label == context.getString(R.string.usage_action_clear)
        // One Flag per button, shared by the Enter dispatcher and the key listener so both see the
        // same state.
        val lastRefocus = Flag()
        val onEnter = TaskDispatcher(lastRefocus, this, 27)
        return TextView(context).apply {
            text = label
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 16).toFloat(), this)
            setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            setPadding(px, pv, px, pv)
            gravity = Gravity.CENTER
            ViewUtils.applyFocusStyle(this)
            val bg = GradientDrawable()
            bg.cornerRadius = 4 * scale
            bg.setColor(Color.TRANSPARENT)
            background = bg

            onFocusChangeListener = ChoiceFocusListener(refocus, action, isClear, onEnter, this@UsageView)
            setOnClickListener(ClickDispatcher4(action, 14))
            setOnLongClickListener(LongClickHandler2(isClear, this@UsageView))
            setOnKeyListener(KeyListener(isClear, lastRefocus, onEnter, action, this@UsageView, this))
            // Wrap-content size with a 10-unit right margin between neighboring buttons.
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                rightMargin = (10 * scale).toInt()
            }
        }
    }

    private fun createTitle(label: String): TextView = TextView(context).apply {
        text = label
        setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 18).toFloat(), this)
    }

    companion object {
        /** 位 1 置位时上边距为 0（否则 14），位 2 置位时下边距为 0（否则 10）。 */
        private fun sectionParams(scale: Float, marginBottomDp: Int) = LinearLayout.LayoutParams(-1, -2).apply {
            // With marginBottomDp = 1 the top margin is 0 and the bottom is 10 units. With 2, the
            // top is 14 units and the bottom is 0, for example 28 px and 0 px at scale 2.
            val intra = marginBottomDp and 1 != 0
            val inter = marginBottomDp and 2 != 0
            topMargin = (if (intra) 0 else 14 * scale).toInt()
            bottomMargin = (if (inter) 0 else 10 * scale).toInt()
        }

        @JvmStatic
        fun formatBytes(bytes: Long): String = when {
            // Zero and negative sizes both print a bare "0" with no unit.
            bytes <= 0 -> "0"
            bytes < 1024 -> "${bytes}B"
            // Uses binary steps, for example 1536 bytes gives "1.5KB". format uses the default
            // locale, so the decimal separator can be a comma.
            bytes < 1024 * 1024 -> "%.1fKB".format(bytes / 1024.0)
            // The bound is computed in Double, and 1,572,864,000 bytes falls past it and prints as
            // "1.46GB".
            bytes < 1024.0 * 1024 * 1024 -> "%.1fMB".format(bytes / (1024.0 * 1024))
            else -> "%.2fGB".format(bytes / (1024.0 * 1024 * 1024))
        }
    }
}
