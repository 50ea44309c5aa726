/*
 * Runs one of two jobs, chosen by type when invoked. Types 0 and 1 complete a drag step in a
 * ReorderGridLayout: they swap two ids in the entry list, move the dragged id within the order
 * list, move the grid's child views to match, record the new position in the shared MutableInt and
 * report a copy of the order. The second constructor always sets type 2, which instead builds a
 * flow row of checkable chips, one per entry, and appends it to a SettingsPanel container. Fields
 * are loosely typed and reused, so each constructor stores different kinds of objects in view,
 * draggingHolder and on.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class TabJob : ItemSource {
    val type: Int
    val grid: ViewGroup
    val targetIndex: Int
    /**
     * Holds the dragged LinearLayout for types 0 and 1, and the set of locked values for type 2.
     */
    val view: Any
    val from: ArrayList<Any?>
    val enabled: MutableCollection<Any?>
    /**
     * For types 0 and 1, a MutableInt with the dragged view's current grid position; for type 2,
     * the SettingsPanel whose container receives the chip row.
     */
    val draggingHolder: Any
    val on: Any

    constructor(grid: ReorderGridLayout, targetIndex: Int, view: LinearLayout, entries: ArrayList<Any?>, enabled: ArrayList<Any?>, draggingHolder: MutableInt, on: ValueTransform, type: Int) : super() {
        this.type = type
        this.grid = grid
        this.targetIndex = targetIndex
        this.view = view
        this.from = entries
        this.enabled = enabled
        this.draggingHolder = draggingHolder
        this.on = on
    }
    constructor(grid: SettingsPanel2, entries: ArrayList<Any?>, excluded: Set<Any?>, enabled: MutableSet<Any?>, scrollChild: SettingsPanel, targetIndex: Int, on: ItemSource) : super() {
        this.type = 2
        this.grid = grid
        this.from = entries
        this.view = excluded
        this.enabled = enabled
        this.draggingHolder = scrollChild
        this.targetIndex = targetIndex
        this.on = on
    }

    override fun invoke() {
            when (this.type) {
                0 -> {
                    val grid = this.grid as ReorderGridLayout
                    val view = this.view as LinearLayout
                    val order = this.enabled as ArrayList<Any?>
                    val holder = this.draggingHolder as MutableInt
                    val on = this.on as ValueTransform
                    // Despite its name, this is the child currently at the target position; it is
                    // the view that moves into the dragged view's old slot.
                    val dragging = grid.getChildAt(this.targetIndex)
                    val draggingId = view.getTag() as String
                    val targetId = dragging.getTag() as String
                    // Ids are swapped in the entry list only when both are present.
                    val dragIdx = from.indexOf(draggingId)
                    val targetIdx = from.indexOf(targetId)
                    if (dragIdx >= 0 && targetIdx >= 0) { from[dragIdx] = targetId; from[targetIdx] = draggingId }
                    // For a move to a neighbouring slot, the order list and the grid end up alike:
                    // with order [a,b,c], a dragged from 0 to target 1 gives [b,a,c], and removing
                    // b from slot 1 and re-adding it at 0 gives the same child order.
                    order.removeAt(holder.value)
                    order.add(this.targetIndex, draggingId)
                    grid.removeViewAt(this.targetIndex)
                    grid.addView(dragging, holder.value)
                    // Recorded so the next drag step starts from the dragged view's new position.
                    holder.value = this.targetIndex
                    // toList hands the callback a snapshot, so later moves do not change the list
                    // it received.
                    on.invoke(order.toList())
                    grid.updateItemStyles()
                }
                1 -> {
                    // Type 1 performs the same steps as type 0.
                    val grid = this.grid as ReorderGridLayout
                    val view = this.view as LinearLayout
                    val order = this.enabled as ArrayList<Any?>
                    val holder = this.draggingHolder as MutableInt
                    val on = this.on as ValueTransform
                    val dragging = grid.getChildAt(this.targetIndex)
                    val draggingId = view.getTag() as String
                    val targetId = dragging.getTag() as String
                    val dragIdx = from.indexOf(draggingId)
                    val targetIdx = from.indexOf(targetId)
                    if (dragIdx >= 0 && targetIdx >= 0) { from[dragIdx] = targetId; from[targetIdx] = draggingId }
                    order.removeAt(holder.value)
                    order.add(this.targetIndex, draggingId)
                    grid.removeViewAt(this.targetIndex)
                    grid.addView(dragging, holder.value)
                    holder.value = this.targetIndex
                    on.invoke(order.toList())
                    grid.updateItemStyles()
                }
                else -> {
                val container = this.grid as SettingsPanel2
                val excluded = this.view as Set<Any?>
                val selected = this.enabled as MutableSet<Any?>
                val panel = this.draggingHolder as SettingsPanel
                val sec = this.on as ItemSource
                val checkColor = SettingsPanel.accentColor()
                // The corner radius in pixels is also used as the chips' vertical padding and is
                // passed to the FlowLayout.
                val radius = 6 * container.density
                val chipVPad = radius.toInt()
                val chipPad = (4 * container.density).toInt()
                val row = FlowLayout(chipPad, chipVPad, container.getContext(), 0)
                val items = this.from
                for ((index, item) in items.withIndex()) {
                    val pair = item as SaveResult
                    val value = pair.first
                    val label = pair.second as String
                    // Locked values are added to the selected set before the checked flag is read,
                    // so a locked chip always starts checked, and it is dimmed to 55% opacity.
                    val locked = value in excluded
                    if (locked) selected.add(value)
                    // One Flag per chip is shared with its focus, click and key listeners, so all
                    // of them see the same checked state.
                    val checked = Flag()
                    checked.value = value in selected
                    val chip = LinearLayout(container.getContext()).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding((8 * container.density).toInt(), chipVPad, (8 * container.density).toInt(), chipVPad)
                        minimumHeight = (32 * container.density).toInt()
                        ViewUtils.makeFocusable(this)
                        isClickable = true
                        background = GradientDrawable().apply {
                            cornerRadius = radius
                            // A checked chip is tinted with the accent colour at alpha 20 and
                            // outlined with it at alpha 64; an unchecked chip has a transparent
                            // fill and a theme-dependent outline.
                            setColor(if (checked.value) Color.argb(20, Color.red(checkColor), Color.green(checkColor), Color.blue(checkColor)) else 0)
                            setStroke((1 * container.density).toInt(), if (checked.value) Color.argb(64, Color.red(checkColor), Color.green(checkColor), Color.blue(checkColor)) else (if (AppPrefs.isLightTheme()) -1 else 0xFF2A2A2A.toInt()))
                        }
                        if (locked) this.alpha = 0.55f
                    }
                    val cb = ImageView(container.getContext())
                    cb.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    container.applyCheckIcon(cb, checked.value, false)
                    chip.addView(cb, LinearLayout.LayoutParams((15 * container.density).toInt(), (15 * container.density).toInt()).apply {
                        rightMargin = (7 * container.density).toInt()
                    })
                    val tv = TextView(container.getContext()).apply {
                        text = label
                        setTextColor(if (checked.value) (if (AppPrefs.isLightTheme()) -0x67000000 else -0x36000001) else (if (AppPrefs.isLightTheme()) 0x73000000 else -0x52000001))
                        ViewUtils.setTextSizeSp((16.0 * AppPrefs.appFontScale()).toFloat(), this); maxLines = 1
                    }
                    chip.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    chip.setOnFocusChangeListener(PanelFocusListener(chip, container, tv, cb, checked, 1))
                    chip.setOnClickListener(ChipClickListener(locked, checked, this.targetIndex, selected, value, container, cb, chip, tv, sec))
                    chip.setOnKeyListener(KeyRowListener(chip, panel, index, items, locked, checked, this.targetIndex, selected, value, container, cb, tv, sec))
                    row.addView(chip)
                }
                // All chips go into a single row, which is added to the panel's container with
                // chipPad above and below.
                panel.container.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = chipPad; bottomMargin = chipPad })
                }
            }
        }
}
