/*
 * Repaints the stroke of each list item's background so that keyboard focus and the current
 * selection show as a coloured border. Each entry pairs an item index with its container view,
 * whose background must be a GradientDrawable. On invoke every entry is checked: a focused
 * container gets the theme colour, darkened in the light theme; the entry whose index equals
 * selection.value gets a fixed theme-dependent colour; all others get a transparent stroke. The
 * selected index is read when invoke runs, not when the task is built.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

class FocusStrokeTask(
    val items: ArrayList<Any?>,
    val dims: SettingsPanel2,
    val selection: MutableInt,
    val mode: Int
) : ItemSource {
        override fun invoke() {
            when (mode) {
                0 -> {
                    for (it in items) {
                        // A non-SaveResult item or a non-GradientDrawable background throws
                        // ClassCastException and stops the loop part way, leaving earlier entries
                        // repainted.
                        val entry = it as SaveResult
                        val index = entry.first
                        val container = entry.second as android.view.View
                        val background = container.background as GradientDrawable
                        // Stroke width in pixels, truncated: density 2.75 gives 5.5, so 5 px; a
                        // density below 0.5 gives 0.
                        val width = (2 * dims.density).toInt()
                        // Focus takes priority over selection: a focused entry gets the theme
                        // colour, darkened in the light theme, even when it is also the selected index.
                        val color = if (container.hasFocus()) {
                            if (AppPrefs.isLightTheme()) {
                                AppPrefs.darkenColor(AppPrefs.themeColor())
                            } else {
                                AppPrefs.themeColor()
                            }
                        } else if (index == selection.value) {
                            if (AppPrefs.isLightTheme()) -570425344 else -167772161
                        } else {
                            // Unfocused, unselected entries still get a stroke, only transparent,
                            // so a border painted on an earlier pass disappears.
                            Color.TRANSPARENT
                        }
                        background.setStroke(width, color)
                    }
                }
                else -> {
                    // Any mode other than 0 comes here and paints each entry by the same rules.
                    for (it in items) {
                        val entry = it as SaveResult
                        val index = entry.first
                        val container = entry.second as android.view.View
                        val background = container.background as GradientDrawable
                        val width = (2 * dims.density).toInt()
                        val color = if (container.hasFocus()) {
                            if (AppPrefs.isLightTheme()) {
                                AppPrefs.darkenColor(AppPrefs.themeColor())
                            } else {
                                AppPrefs.themeColor()
                            }
                        } else if (index == selection.value) {
                            if (AppPrefs.isLightTheme()) -570425344 else -167772161
                        } else {
                            Color.TRANSPARENT
                        }
                        background.setStroke(width, color)
                    }
                }
            }
    }
}
