package app.core

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elvetix.bt.R

/**
 * The page bar under a paged video list (watch later, an uploader's videos): previous page, the
 * page number ("3 / 12"; OK opens the page-jump keypad), next page and, when the list has one,
 * the button that starts multi-select. Its buttons are a row for the D-pad (KeyNavListener kind
 * 3): up goes back into the list at the card nearest the button ([onDown]), left of the first
 * button runs [onLeft].
 *
 * Two forms: the Kotlin one steps by a page delta ([onPageStep]) and jumps with [onGoClicked];
 * the Java one hands the target page to one callback and has no select button.
 */
class PageBar private constructor(
    activity: Activity,
    private val pageStep: ((Int) -> Unit)?,
    private val goToPage: (Int) -> Unit,
    private val enterSelection: (() -> Unit)?,
    down: ValueTransform?,
    left: ItemSource,
) : LinearLayout(activity) {

    constructor(
        activity: Activity,
        onPageStep: (Int) -> Unit,
        onEnterSelection: () -> Unit,
        onGoClicked: (Int) -> Unit,
        onFocusChanged: ItemSource,
    ) : this(activity, onPageStep, onGoClicked, onEnterSelection, null, onFocusChanged)

    /** The Java form: goPage gets the page to show, down the button that was left upward. */
    constructor(activity: Activity, goPage: ValueTransform, left: ItemSource, down: ValueTransform, upTarget: ItemSource) :
        this(activity, null, { page -> goPage.invoke(page) }, null, down, left) {
        onUpTarget = upTarget
    }

    private val scale: Float = AppContextHolder.screenWidthPx.let { width ->
        if (width <= 0) throw IllegalStateException("ScreenAdapter not initialized — call init(context) first")
        width / 960f
    }

    /** Up from a button: back into the list, near that button. Null leaves the focus search to the list. */
    @JvmField var onDown: ValueTransform = down ?: ValueTransform { anchor -> (anchor as View).focusSearch(View.FOCUS_UP)?.requestFocus(); MediaHelper.UNIT }

    /** Left of the first button. */
    @JvmField var onLeft: ItemSource = left

    /** What is above the list (its page's tabs). */
    @JvmField var onUpTarget: ItemSource = left

    /** Goes to a page by number (the keypad's and the page buttons' target). */
    @JvmField val navigator = Navigator()

    @JvmField val prevButton: TextView
    @JvmField val pageLabel: TextView
    @JvmField val nextButton: TextView
    @JvmField val selectButton: TextView?

    /** The focusable buttons, left to right. */
    @JvmField val buttonViews = ArrayList<TextView>()

    @JvmField var page = 1
    @JvmField var pages = 1
    @JvmField var total = 0

    inner class Navigator {
        /** Shows page (1..pages); other numbers are ignored. */
        fun navigateTo(target: Int) {
            if (target < 1 || target > pages || target == page) return
            val step = pageStep
            if (step != null) step(target - page) else goToPage(target)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * scale).toInt()
        setPadding(pad, 0, pad, 0)
        prevButton = addButton("‹")
        prevButton.setOnClickListener { IndexedNavigationTask(this, page, 0).invoke() }
        pageLabel = addButton("1 / 1")
        pageLabel.setOnClickListener {
            // The keypad takes a page number between 1 and the page count.
            Preconditions.createButtonDrawable(context as Activity, pages, ValueTransform { target ->
                val number = target as Int
                if (pageStep != null) goToPage(number) else IndexedNavigationTask(this, number, 1).invoke()
                MediaHelper.UNIT
            })
        }
        nextButton = addButton("›")
        nextButton.setOnClickListener { IndexedNavigationTask(this, page, 2).invoke() }
        val select = enterSelection
        selectButton = if (select != null) {
            addButton(context.getString(R.string.page_bar_select)).also { button ->
                button.setOnClickListener { select() }
            }
        } else null
        update(1, 1, 0)
    }

    private fun addButton(text: String): TextView {
        val button = TextView(context)
        button.text = text
        button.gravity = Gravity.CENTER
        ViewUtils.setTextSize((16.0 * AppPrefs.appFontScale()).toFloat(), button)
        val hPad = (12 * scale).toInt()
        val vPad = (4 * scale).toInt()
        button.setPadding(hPad, vPad, hPad, vPad)
        val background = GradientDrawable()
        background.cornerRadius = 6 * scale
        button.background = background
        ViewUtils.makeFocusable(button)
        button.onFocusChangeListener = FocusHighlighter2(this, button, false)
        button.setOnKeyListener(KeyNavListener(this, button, 3))
        styleButton(button, false, false)
        buttonViews.add(button)
        addView(button, LayoutParams(-2, -2).apply { rightMargin = (10 * scale).toInt() })
        return button
    }

    /** Shows page of pages (total items); the step buttons are off at either end. */
    fun update(page: Int, pages: Int, total: Int) {
        this.page = page
        this.pages = if (pages < 1) 1 else pages
        this.total = total
        pageLabel.text = "$page / ${this.pages}"
        prevButton.isEnabled = page > 1
        prevButton.alpha = if (page > 1) 1f else 0.4f
        nextButton.isEnabled = page < this.pages
        nextButton.alpha = if (page < this.pages) 1f else 0.4f
        // LEFT and RIGHT step along the focusable buttons only (KeyNavListener kind 3).
        buttonViews.clear()
        for (i in 0 until childCount) (getChildAt(i) as TextView).takeIf { it.isEnabled }?.let { buttonViews.add(it) }
    }

    fun updatePages(page: Int, pages: Int, total: Int) = update(page, pages, total)

    /** The accent fill while focused; a faint fill otherwise ([dark]: on a dark panel). */
    fun styleButton(button: TextView, focused: Boolean, dark: Boolean) {
        val background = button.background as? GradientDrawable ?: return
        if (focused) {
            val accent = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            val alpha = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
            background.setColor(Color.argb((alpha * 255).toInt(), Color.red(accent), Color.green(accent), Color.blue(accent)))
            button.setTextColor(0xF5FFFFFF.toInt())
        } else {
            background.setColor(if (AppPrefs.isLightTheme() && !dark) 0x14000000 else 0x1AFFFFFF)
            button.setTextColor(if (AppPrefs.isLightTheme() && !dark) 0xDE000000.toInt() else 0xF5FFFFFF.toInt())
        }
    }

    /** Focuses the first enabled button; false when none is. */
    fun requestInitialFocus(): Boolean = buttonViews.firstOrNull { it.isEnabled }?.requestFocus() == true

    companion object {
        /** The D-pad keys the bar's buttons handle: left, right, up, down. */
        @JvmField
        val DPAD_KEYS = intArrayOf(21, 22, 19, 20)
    }
}
