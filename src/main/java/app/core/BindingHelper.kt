package app.core

import android.view.KeyEvent
import android.view.View

/**
 * Binds the D-pad and clicks of a page's tab row. For the tab at index i: a click runs
 * onClick(i), a long press onSelect(i) (which starts the reorder on the current tab), down runs
 * onDown(i), left on the first tab runs onLeft; right on the last tab and up stay in the row.
 * While focusController (the tab reorder) runs, the tabs hand every key to it.
 */
object BindingHelper {
    @JvmStatic
    fun bindFocusHandlers(
        views: List<View>,
        onLeft: ItemSource,
        onDown: ValueTransform,
        onClick: ValueTransform,
        onSelect: ValueTransform,
        focusController: RotatingFocusController,
    ) {
        for (view in views) {
            view.setOnClickListener { v ->
                val index = views.indexOf(v)
                if (index >= 0 && !focusController.running) onClick.invoke(index)
            }
            view.isLongClickable = true
            view.setOnLongClickListener { v ->
                val index = views.indexOf(v)
                if (index >= 0) onSelect.invoke(index)
                focusController.running
            }
            view.setOnKeyListener { v, keyCode, event ->
                if (focusController.running) {
                    focusController.onKey(keyCode, event)
                    return@setOnKeyListener true
                }
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                val index = views.indexOf(v)
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (index == 0) { onLeft.invoke(); true } else false
                    KeyEvent.KEYCODE_DPAD_RIGHT -> index == views.lastIndex
                    KeyEvent.KEYCODE_DPAD_UP -> true
                    KeyEvent.KEYCODE_DPAD_DOWN -> { onDown.invoke(index); true }
                    else -> false
                }
            }
        }
    }

    /** Layout params that fill the parent frame (the home tab's full-size layers). */
    @JvmStatic
    fun matchParentParams(context: android.content.Context): android.widget.FrameLayout.LayoutParams =
        android.widget.FrameLayout.LayoutParams(-1, -1)
}
