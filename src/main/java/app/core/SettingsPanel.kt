/*
 * Collects settings entries and builds them into the vertical container. The add methods and the
 * operator invoke create no views: each records a search entry (page title and label joined by an
 * arrow) and queues an ItemSource builder. The no-argument invoke() then runs the queued builders
 * in registration order. createChoiceRow and createSwitchRow instead build and attach a row at
 * once and return a handle for later updates. The companion holds shared helpers for order chips,
 * check chips, switch text, value colours and the swap animation.
 */
package app.core

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elvetix.bt.R

/**
 * 设置面板构建器
 *
 * add 系列方法登记条目（同时写入搜索索引），条目视图在 invoke() 时统一创建。
 */
class SettingsPanel(val host: SettingsPanel2) {
    /**
     * Rows attached here get 8dp padding on the sides and bottom but none on top, e.g. 24 px each
     * at density 3.
     */
    @JvmField
    val container = LinearLayout(host.context).apply {
        orientation = LinearLayout.VERTICAL
        val hp = (8 * host.density).toInt()
        setPadding(hp, 0, hp, hp)
    }

    // ========== 搜索注册 ==========

    @JvmField
    var title: String = ""
    /**
     * Search index with one SettingSearchItem per registration whose label is not blank, holding
     * the title path and the subtitle.
     */
    val entries = mutableListOf<SettingSearchItem>()

    val pendingCallbacks = mutableListOf<ItemSource>()

    @JvmField
    var callback: ItemSource? = null

    var dirty = false

    companion object {
        /** 交换网格中两个子项的位置动画，结束后回调 */
        @JvmStatic
        fun animateSwap(grid: ReorderGridLayout, i: Int, j: Int, callback: ItemSource) {
            // A missing child, e.g. an index past the last child, skips the animation and runs the
            // callback at once.
            val first = grid.getChildAt(i)
            if (first == null) {
                callback.invoke()
                return
            }
            val second = grid.getChildAt(j)
            if (second == null) {
                callback.invoke()
                return
            }
            // Only the x offset is animated: each child slides to the other's position. Lefts 100
            // and 340 give dx 240, so the first moves +240 and the second -240 over 200 ms.
            val dx = (second.left - first.left).toFloat()
            // animating is raised before the animators start. SwapAnimatorListener receives the
            // grid, both children and the callback to handle the end.
            grid.animating = true
            val firstAnimator = ObjectAnimator.ofFloat(first, "translationX", 0.0f, dx)
            val secondAnimator = ObjectAnimator.ofFloat(second, "translationX", 0.0f, -dx)
            val set = AnimatorSet()
            set.playTogether(firstAnimator, secondAnimator)
            set.duration = 200L
            set.addListener(SwapAnimatorListener(first, second, callback, grid))
            set.start()
        }

        /**
         * Builds one focusable chip for the order editor, labelled from allLabels or with the raw
         * key when no label exists. Its click and key handlers receive the same grid, selection,
         * currentOrder and otherKeys objects, so every chip of one editor works on shared state.
         */
        @JvmStatic
        fun createOrderChip(
            allLabels: Map<String, String>,
            host: SettingsPanel2,
            grid: ReorderGridLayout,
            selection: MutableInt,
            onChange: ValueTransform,
            currentOrder: ArrayList<String>,
            otherKeys: ArrayList<String>,
            panel: SettingsPanel,
            key: String
        ): LinearLayout {
            val text = allLabels[key] ?: key
            val density = host.density
            val chip = LinearLayout(host.context)
            chip.orientation = LinearLayout.HORIZONTAL
            chip.gravity = Gravity.CENTER_VERTICAL
            val hp = (8 * density).toInt()
            // Corner radius and vertical padding come from the same 6dp value, e.g. 6.0 × 3 = 18.0
            // gives 18 px at density 3. Horizontal padding comes from 8dp.
            val radius = 6 * density
            val vp = radius.toInt()
            chip.setPadding(hp, vp, hp, vp)
            chip.minimumHeight = (32 * density).toInt()
            ViewUtils.setupFocusable(chip)
            chip.isClickable = true
            val bg = GradientDrawable()
            bg.cornerRadius = radius
            bg.setColor(0)
            // Transparent fill with a 1dp border in the same unchecked border colour that
            // toggleChip restores.
            bg.setStroke((1 * density).toInt(), if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt())
            chip.background = bg
            chip.tag = key
            val label = TextView(host.context)
            label.text = text
            label.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 16.0).toFloat(), label)
            label.maxLines = 1
            chip.addView(label, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            chip.onFocusChangeListener = FocusEffectListener(9, grid)
            chip.setOnClickListener(OrderChipClickListener(grid, chip, selection, onChange, currentOrder, otherKeys))
            chip.setOnKeyListener(KeyNavListener5(selection, grid, chip, onChange, currentOrder, panel, otherKeys, host))
            return chip
        }

        /**
         * Writes the on/off string and colours it with the accent (darkened in the light theme)
         * when checked, or with the same muted colour as subtitles when not.
         */
        @JvmStatic
        fun updateSwitchText(view: TextView, checked: Flag, host: SettingsPanel2) {
            view.text = host.context.getString(if (checked.value) R.string.common_on else R.string.common_off)
            val color = if (checked.value) {
                if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
            } else {
                if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
            }
            view.setTextColor(color)
        }

        /**
         * The colour of a row's value: white while the row has the focus (ButtonFocusListener
         * fills it with the accent), color otherwise.
         */
        @JvmStatic
        fun setValueColor(view: TextView, color: Int) {
            // Lets the state_focused entry below apply while the parent row is focused, not only
            // when the text view itself is.
            view.isDuplicateParentStateEnabled = true
            view.setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()), intArrayOf(0xF5FFFFFF.toInt(), color)))
        }

        /**
         * In the light theme the theme colour is darkened before use.
         */
        @JvmStatic
        fun accentColor(): Int =
            if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()

        /**
         * Flips checked, adds or removes key in selectedKeys to match, restyles the chip and calls
         * onChange. Nothing changes for a locked chip, nor for a checked chip while selectedKeys
         * holds minSelected or fewer keys: with minSelected 2 and two keys selected, a selected
         * chip stays selected.
         */
        @JvmStatic
        fun toggleChip(
            locked: Boolean,
            checked: Flag,
            minSelected: Int,
            selectedKeys: MutableSet<Any>,
            key: Any,
            host: SettingsPanel2,
            icon: ImageView,
            chip: LinearLayout,
            label: TextView,
            onChange: ItemSource
        ) {
            // 已选中且数量未超过下限时不允许取消
            if (locked || checked.value && minSelected > 0 && selectedKeys.size <= minSelected) return
            val wasChecked = checked.value
            checked.value = !wasChecked
            if (!wasChecked) {
                selectedKeys.add(key)
            } else {
                selectedKeys.remove(key)
            }
            val accent = accentColor()
            // The check icon follows the new state on every accepted toggle. Fill, border and text
            // are restyled only when the chip is unfocused, so a focused chip keeps its current
            // colours.
            host.applyCheckIcon(icon, checked.value, chip.hasFocus())
            if (!chip.hasFocus()) {
                val bg = chip.background as GradientDrawable
                // A checked chip gets the accent at alpha 20 as fill and at alpha 64 as border. An
                // unchecked chip gets no fill and the theme's plain border.
                bg.setColor(if (checked.value) Color.argb(20, Color.red(accent), Color.green(accent), Color.blue(accent)) else 0)
                val strokeWidth = (1 * host.density).toInt()
                val strokeColor = if (checked.value) {
                    Color.argb(64, Color.red(accent), Color.green(accent), Color.blue(accent))
                } else {
                    if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt()
                }
                bg.setStroke(strokeWidth, strokeColor)
                val textColor = if (checked.value) {
                    if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt()
                } else {
                    if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt()
                }
                label.setTextColor(textColor)
            }
            onChange.invoke()
        }
    }

    fun addValueRow(
        label: String,
        value: String,
        subtitle: String = "",
        accent: Boolean = false,
        valueColor: Int? = null,
        clickable: Boolean = true,
        onValueClick: ValueTransform? = null,
        valueStyle: ValueTransform? = null,
        onClick: ItemSource
    ) {
        // All arguments go to ItemViewBuilder, which runs only when invoke() builds the page; the
        // label and subtitle are indexed now.
        this(label, subtitle, action = ItemViewBuilder(host, accent, subtitle, valueStyle, valueColor, value, clickable, this, label, onValueClick, onClick))
    }

    fun addChoice(label: String, subtitle: String = "", options: List<String>, selected: Int, onSelect: ValueTransform) {
        this(label, subtitle, action = ColorPickerRowBuilder(this, label, subtitle, options, selected, onSelect))
    }

    /** 登记条目：label 非空时写入搜索索引，action 推迟到 invoke() 执行 */
    operator fun invoke(label: String = "", subtitle: String = "", title: String? = null, action: ItemSource) {
        // A non-null title replaces the current one and prefixes this entry and later ones until
        // another title is given.
        if (title != null) this.title = title
        if (label.isNotBlank()) {
            // Blank parts are dropped, so title "Player" with label "Speed" gives "Player →
            // Speed", and a blank title gives just "Speed".
            val path = listOf(this.title, label)
                .filter { it.isNotBlank() }
                .joinToString(" → ")
            entries.add(SettingSearchItem(path, subtitle))
        }
        pendingCallbacks.add(action)
    }

    fun addMourningToggle(checked: Boolean, listener: ValueTransform) {
        addToggle("Mourning", checked, false, listener, null)
    }

    fun addChipGroup(
        items: ArrayList<Any?>,
        enabledKeys: MutableSet<Any?>,
        minSelected: Int = 0,
        lockedKeys: Set<Any> = emptySet(),
        onChange: ItemSource
    ) {
        // No label is passed, so chip groups add nothing to the search index.
        this(action = TabJob(host, items, lockedKeys, enabledKeys, this, minSelected, onChange))
    }

    fun addSwitch(label: String, subtitle: String, checked: Boolean, onChange: ValueTransform) {
        this(label, subtitle, action = UiTask2(this, label, subtitle, checked, onChange))
    }

    fun addListRow(
        label: String,
        subtitle: String,
        items: List<String>,
        values: List<String>,
        onClick: ItemSource,
        onSelect: ValueTransform,
        formatter: ValueTransform
    ) {
        this(label, subtitle, action = IndexedAction(onSelect, onClick, this, label, subtitle, values, host, formatter, items))
    }

    fun addPickerRow(label: String, subtitle: String, options: List<String>, onClick: ItemSource, onSelect: ValueTransform) {
        this(label, subtitle, action = DeferredAction(this, label, subtitle, options, onClick, host, onSelect))
    }

    /**
     * Default arguments are evaluated at each call, so color is the accent of the theme active at
     * registration, and each call gets a new ValueFormatters(10).
     */
    fun addAdjustRow(
        label: String,
        subtitle: String,
        onClick: ItemSource,
        onChange: ValueTransform,
        formatter: ValueTransform = ValueFormatters(10),
        color: Int = accentColor()
    ) {
        this(label, subtitle, action = AdjustRowBuilder(this, label, subtitle, formatter, onClick, color, host, onChange))
    }

    /**
     * Unlike the add methods, builds the row and attaches it to container immediately. It returns
     * a UiCallback over the options, selection, value view and optional subtitle view.
     */
    fun createChoiceRow(label: String, subtitle: String, options: List<String>, selected: Int, onSelect: ValueTransform): UiCallback {
        val selection = MutableInt()
        // Clamps the start index: with 3 options, 5 becomes 2 and -1 becomes 0. With no options
        // the upper bound is raised to 0, so selection is 0 and the value text below is empty.
        selection.value = selected.coerceIn(0, (options.size - 1).coerceAtLeast(0))
        val row = LinearLayout(host.context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val density = host.density
        val padding = (10 * density).toInt()
        row.setPadding(padding, padding, padding, padding)
        row.minimumHeight = (44 * density).toInt()
        ViewUtils.setupFocusable(row)
        val bg = GradientDrawable()
        DrawableUtils.setRoundedFill(density, 8.0f, bg, 0)
        row.background = bg
        val textColumn = LinearLayout(host.context)
        textColumn.orientation = LinearLayout.VERTICAL
        val labelView = TextView(host.context)
        labelView.text = label
        labelView.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
        val titleSize = 18.0
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * titleSize).toFloat(), labelView)
        textColumn.addView(labelView)
        // Holds the subtitle view only when a subtitle is given; otherwise it stays empty for the
        // UiCallback.
        val subtitleRef = ValueHolder()
        if (subtitle.isNotEmpty()) {
            val subtitleView = TextView(host.context)
            subtitleView.text = subtitle
            subtitleView.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            ViewUtils.setTextSizeSp((14.0 * AppPrefs.appFontScale()).toFloat(), subtitleView)
            subtitleRef.value = subtitleView
            textColumn.addView(subtitleView)
        }
        row.addView(textColumn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f))
        val valueView = TextView(host.context)
        val index = selection.value
        valueView.text = if (index >= 0 && index < options.size) options[index] else ""
        // UiHelper sets a plain colour and returns the scaled size for the 18sp title size.
        // setValueColor then replaces that colour with the focus-aware list, so it must run
        // second.
        ViewUtils.setTextSizeSp(UiHelper.setTextColorAndGetScaledSize(valueView, accentColor(), titleSize).toFloat(), valueView)
        setValueColor(valueView, accentColor())
        row.addView(valueView)
        val choiceRow = UiCallback(options, selection, valueView, subtitleRef)
        // The focus, click and key listeners receive the same selection and choiceRow objects that
        // are returned to the caller.
        row.onFocusChangeListener = ButtonFocusListener(row, labelView, host, this, 1)
        row.setOnClickListener(ChoiceClickListener(host, label, options, selection, choiceRow, onSelect, row))
        row.setOnKeyListener(KeyNavListener5(this, host, label, options, selection, choiceRow, onSelect, row))
        container.addView(row)
        return choiceRow
    }

    /**
     * Same layout as createChoiceRow, but with an on/off value instead of an option. onColor
     * colours the on state, and the off state uses the muted subtitle colour.
     */
    fun createSwitchRow(label: String, subtitle: String, checked: Boolean, onColor: Int, onChange: ValueTransform): ViewActionHandler {
        val state = Flag()
        state.value = checked
        val row = LinearLayout(host.context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val density = host.density
        val padding = (10 * density).toInt()
        row.setPadding(padding, padding, padding, padding)
        row.minimumHeight = (44 * density).toInt()
        ViewUtils.setupFocusable(row)
        val bg = GradientDrawable()
        DrawableUtils.setRoundedFill(density, 8.0f, bg, 0)
        row.background = bg
        val textColumn = LinearLayout(host.context)
        textColumn.orientation = LinearLayout.VERTICAL
        val labelView = TextView(host.context)
        labelView.text = label
        labelView.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
        val titleSize = 18.0
        ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * titleSize).toFloat(), labelView)
        textColumn.addView(labelView)
        if (subtitle.isNotEmpty()) {
            val subtitleView = TextView(host.context)
            subtitleView.text = subtitle
            subtitleView.setTextColor(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt())
            ViewUtils.setTextSizeSp((AppPrefs.appFontScale() * 14.0).toFloat(), subtitleView)
            textColumn.addView(subtitleView)
        }
        row.addView(textColumn, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f))
        val stateView = TextView(host.context)
        stateView.text = stateView.context.getString(if (state.value) R.string.common_on else R.string.common_off)
        val stateColor = if (state.value) {
            onColor
        } else if (AppPrefs.isLightTheme()) {
            0x73000000
        } else {
            0xADFFFFFF.toInt()
        }
        ViewUtils.setTextSizeSp(UiHelper.setTextColorAndGetScaledSize(stateView, stateColor, titleSize).toFloat(), stateView)
        setValueColor(stateView, stateColor)
        row.addView(stateView)
        // The returned handle and the click handler share one Flag, so both see the same on/off
        // state.
        val switchRow = ViewActionHandler(state, stateView, host, onColor)
        row.onFocusChangeListener = ButtonFocusListener(row, labelView, host, this, 0)
        row.setOnClickListener(ClickDispatcher2(switchRow, state, onChange, 7))
        row.setOnKeyListener(DpadKeyListener(row, this, host, 9))
        container.addView(row)
        return switchRow
    }

    fun addLabeledChoice(label: String, labels: Map<String, String>, selected: Int, onSelect: ValueTransform) {
        // Indexed by label only, with no subtitle.
        this(label, action = ColorPickerRowBuilder(this, host, selected, labels, label, onSelect))
    }

    fun addToggle(label: String, checked: Boolean, secondary: Boolean, onChange: ValueTransform, extra: DetailProvider?) {
        // Passes an empty subtitle, so the search entry has none.
        this(label, "", action = ToggleRowBuilder(checked, host, this, label, secondary, onChange, extra))
    }

    fun addOrderEditor(
        allLabels: Map<String, String>,
        hiddenKeys: Set<String>,
        currentOrder: List<String>,
        onChange: ValueTransform
    ): DeferredAction {
        // The returned DeferredAction shares editorRef with OrderEditorBuilder. Nothing is built
        // yet when it returns, since the builder only runs in invoke().
        val editorRef = ValueHolder()
        this(action = OrderEditorBuilder(editorRef, this, allLabels, hiddenKeys, currentOrder, onChange, 4))
        return DeferredAction(editorRef, 5)
    }

    // ========== 构建 ==========

    fun invoke() {
        // Copies and clears the queue before running it. Builders that register entries during the
        // run queue them for a later invoke() instead of altering this loop, and a second invoke()
        // does not rerun builders that have already run.
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()
        for (cb in callbacks) cb.invoke()
    }

    fun addSection(title: String) {
        // Only a title is passed: it becomes the path prefix for entries added after it, but the
        // section itself adds no search entry.
        this(title = title, action = ActionTask(this, host, title, 11))
    }

    fun addInfoRow(label: String, value: String) {
        // value is passed as the subtitle, so it is stored with the label in the search entry.
        this(label, value, action = InfoRowBuilder(host, value, this, label))
    }
}
