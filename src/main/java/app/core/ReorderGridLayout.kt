/*
 * Lays out children left to right, wrapping them into rows, and lets the user drag one child onto
 * another to swap them. A drag starts in onInterceptTouchEvent once the finger moves past the
 * touch slop. From then on onTouchEvent moves the child by translation and swaps it with whichever
 * child is under the finger. Each swap is applied to the child order and to both key lists.
 * dragState.value holds the dragged child's index, or -1 when no drag is active, and
 * updateItemStyles reads it. On release the listener receives a copy of keys.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.TextView

class ReorderGridLayout(private val verticalGap: Int, private val horizontalGap: Int, private val dragState: MutableInt, private val highlightColor: Int, private val dimens: SettingsPanel2, private val touchSlop: Int, private val order: ArrayList<String>, private val keys: ArrayList<String>, private val listener: ValueTransform, context: Context) : ViewGroup(context) {
    /**
     * Becomes true only after the slop is passed; draggedView is already set on ACTION_DOWN.
     */
    private var dragging = false
    /**
     * Each entry holds an ancestor and the clipChildren flag it had before the drag.
     */
    private val clipStates = ArrayList<SaveResult>()
    private var draggedView: View? = null
    private var downX: Float = 0f
    private var downY: Float = 0f
    /**
     * The finger's distance from the dragged child's top-left corner, so the child keeps its grab
     * point while it follows the finger.
     */
    var offsetY = 0f
    var offsetX = 0f
    var animating = false
    /**
     * Returns the first child whose bounds hold the point, with right and bottom edges excluded,
     * or -1. For example, x = 120 misses a child spanning 0 to 120.
     */
    fun findChildIndex(excludeView: View?, x: Float, y: Float): Int {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child == excludeView) continue
            if (x >= child.left && x < child.right &&
                y >= child.top && y < child.bottom) return i
        }
        return -1
    }

    /**
     * Items that are not a LinearLayout with a TextView first child are skipped. The dragged index
     * takes priority over focus.
     */
    fun updateItemStyles() {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val ll = child as? LinearLayout ?: continue
            val tv = ll.getChildAt(0) as? TextView ?: continue
            val isDragged = i == dragState.value
            val bg = ll.background as GradientDrawable
            val isFocused = ll.hasFocus()
            val d = dimens
            when {
                isDragged -> { DrawableUtils.setColorWithAlpha(highlightColor, 30, Color.red(highlightColor), Color.green(highlightColor), bg); bg.setStroke((1 * d.density).toInt(), highlightColor); tv.setTextColor(if (isFocused) { if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt() } else highlightColor) }
                isFocused -> { bg.setColor(if (AppPrefs.isLightTheme()) 0x0D000000 else 0x1AFFFFFF); bg.setStroke((1 * d.density).toInt(), if (AppPrefs.isLightTheme()) 0x1F000000 else 0x33FFFFFF); tv.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()) }
                else -> { bg.setColor(0); bg.setStroke((1 * d.density).toInt(), if (AppPrefs.isLightTheme()) -1 else 0xFF2A2A2A.toInt()); tv.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt()) }
            }
        }
    }

    /**
     * Clearing the list after writing back the saved flags makes a second call do nothing. This
     * view's own flag is not in the list.
     */
    fun restoreClipChildren() {
        val states = clipStates; var i = 0; val n = states.size
        while (i < n) { val state = states[i]; i += 1; (state.first as ViewGroup).clipChildren = state.second as Boolean }
        states.clear()
    }

    /**
     * Returns true only once a drag begins, so taps and small moves still reach the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x; downY = ev.y; dragging = false
                val idx = findChildIndex(null, ev.x, ev.y)
                draggedView = if (idx >= 0) getChildAt(idx) else null
            }
            MotionEvent.ACTION_MOVE -> {
                val dv = draggedView
                if (dv != null && !dragging) {
                    val dx = ev.x - downX; val dy = ev.y - downY; val slop = touchSlop
                    // Compares squared distances, which avoids a square root. With a slop of 8, a
                    // move of (6, 6) gives 72 > 64, so the drag starts.
                    if (dx * dx + dy * dy > slop * slop) {
                        dragging = true; offsetX = downX - dv.left; offsetY = downY - dv.top
                        dragState.value = indexOfChild(dv)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) dv.translationZ = 4 * dimens.density
                        // Let the dragged child draw outside this view and its ancestors; the old flags are restored later.
                        clipChildren = false; val states = clipStates; states.clear()
                        var ancestor: ViewParent? = getParent()
                        // Walks up until the parent is no longer a ViewGroup.
                        while (ancestor is ViewGroup) { states.add(SaveResult(ancestor, ancestor.clipChildren)); ancestor.clipChildren = false; ancestor = ancestor.parent }
                        // Stops ancestors such as scroll containers from taking over the gesture
                        // while the drag runs.
                        updateItemStyles(); getParent()?.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                dragging = false; draggedView = null
            }
        }
        return false
    }

    /**
     * A child wraps to a new row when it would pass the width. Example with width 300, 120-wide
     * children and gap 10: the children start at 0 and 130, and the third would end at 380, so it
     * wraps. The check for curX > 0 means an oversized child still takes a row of its own.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        var curX = 0; var curY = 0; var rowH = 0; val count = childCount; var i = 0
        while (i < count) {
            val child = getChildAt(i)
            if (curX > 0 && curX + child.measuredWidth > width) { curY += rowH + verticalGap; curX = 0; rowH = 0 }
            child.layout(curX, curY, curX + child.measuredWidth, curY + child.measuredHeight)
            curX += child.measuredWidth + horizontalGap; rowH = maxOf(rowH, child.measuredHeight); i += 1
        }
    }

    /**
     * Uses the same wrapping rule as onLayout, so the height it reports matches the rows actually
     * placed. That height is the last row's top plus its tallest child, with no trailing gap.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var curX = 0; var curY = 0; var rowH = 0; val count = childCount; var i = 0
        while (i < count) {
            val child = getChildAt(i); measureChild(child, widthMeasureSpec, heightMeasureSpec)
            if (curX > 0 && curX + child.measuredWidth > width) { curY += rowH + verticalGap; curX = 0; rowH = 0 }
            curX += child.measuredWidth + horizontalGap; rowH = maxOf(rowH, child.measuredHeight); i += 1
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(curY + rowH, heightMeasureSpec))
    }

    /**
     * Events are ignored unless onInterceptTouchEvent has started a drag. Returning true keeps the
     * rest of the gesture coming here.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val dv = draggedView
        if (dv == null || !dragging) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Subtracting the layout position turns the finger-relative target into a
                // translation.
                dv.translationX = ev.x - offsetX - dv.left; dv.translationY = ev.y - offsetY - dv.top
                val targetIdx = findChildIndex(dv, ev.x, ev.y)
                val draggedIdx = indexOfChild(dv)
                // No swaps happen while animating is true.
                if (targetIdx >= 0 && targetIdx != draggedIdx && !animating) {
                    val targetView = getChildAt(targetIdx)
                    val key1 = dv.tag as String; val key2 = targetView.tag as String
                    val oi1 = order.indexOf(key1); val oi2 = order.indexOf(key2)
                    // Each list is swapped only if both keys are found in it, independently of the
                    // other list.
                    if (oi1 >= 0 && oi2 >= 0) { order[oi1] = key2; order[oi2] = key1 }
                    val ki1 = keys.indexOf(key1); val ki2 = keys.indexOf(key2)
                    if (ki1 >= 0 && ki2 >= 0) { keys[ki1] = key2; keys[ki2] = key1 }
                    val minIdx = minOf(draggedIdx, targetIdx); val maxIdx = maxOf(draggedIdx, targetIdx)
                    // Removing the higher index first keeps the lower index valid. For example,
                    // with dragged 1 and target 3, views at 3 then 1 are removed, then target is
                    // added at 1 and the dragged view at 3.
                    removeViewAt(maxIdx); removeViewAt(minIdx)
                    if (draggedIdx < targetIdx) { addView(targetView, minIdx); addView(dv, maxIdx) } else { addView(dv, minIdx); addView(targetView, maxIdx) }
                    // Refreshes the index so the highlight follows the dragged view to its new
                    // slot.
                    dragState.value = indexOfChild(dv); post(TaskRunnable2(dv, ev, this, 10)); updateItemStyles()
                }
            }
            MotionEvent.ACTION_UP -> {
                val animator = dv.animate().translationX(0f).translationY(0f)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) animator.translationZ(0f)
                animator.setDuration(150).withEndAction(ViewClipRunnable(this, 0)).start()
                // The drag state ends here, before the 150 ms settle animation finishes. The
                // listener receives a snapshot copy of keys.
                dragState.value = -1; dragging = false; draggedView = null; listener.invoke(keys.toList())
                getParent()?.requestDisallowInterceptTouchEvent(false); post(ViewClipRunnable(this, 1))
            }
            // Resets like ACTION_UP but does not call the listener. Swaps already made to order
            // and keys stay in place.
            MotionEvent.ACTION_CANCEL -> {
                val animator = dv.animate().translationX(0f).translationY(0f)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) animator.translationZ(0f)
                animator.setDuration(150).withEndAction(ViewClipRunnable(this, 2)).start()
                dragState.value = -1; dragging = false; draggedView = null
                getParent()?.requestDisallowInterceptTouchEvent(false); post(ViewClipRunnable(this, 3))
            }
        }
        return true
    }

}
