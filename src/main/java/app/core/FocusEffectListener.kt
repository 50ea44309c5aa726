/*
 * Restyles a view when it gains or loses focus. The integer kind given at construction picks the
 * behaviour, and target is cast to the type that kind expects. Kinds 0, 2, 3 and 8 recolor a
 * holder's GradientDrawable background and its title or label text. Kinds 1, 4, 5, 6 and 9 pass
 * the focus change to a method on the target, kind 7 restrokes a search field, and any other kind
 * is treated as a ClickAction2. Nothing is cached: theme colors are read from AppPrefs on every
 * focus change, so a theme switch shows on the next change.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.TextView

class FocusEffectListener(
    val kind: Int,
    val target: Any
) : OnFocusChangeListener {

    /**
     * Builds a kind 8 listener whose target is the given settings holder.
     */
    constructor(b: SettingsItemHolder, container: BlurContainer) : this(8, b)

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The kind must match the target's type. Each branch casts target without checking, so a
        // mismatch throws ClassCastException on the first focus change.
        when (kind) {
            8 -> {
                val holder = target as SettingsItemHolder
                // If the background is not a GradientDrawable, the safe cast yields null and the
                // whole branch leaves the view untouched, text color included.
                val drawable = holder.container.background as? GradientDrawable
                if (drawable != null) {
                    if (hasFocus) {
                        // Focused settings rows take the overlay color from BlurContainer rather
                        // than the theme color that kinds 0, 2 and 3 use.
                        drawable.setColor(BlurContainer.getOverlayColor())
                        holder.title?.setTextColor(-167772161)
                    } else {
                        drawable.setColor(if (AppPrefs.isLightTheme()) -1 else -14013910)
                        holder.title?.setTextColor(if (!AppPrefs.isLightTheme()) -167772161 else -570425344)
                    }
                }
                return
            }

            3 -> {
                val itemHolder = target as ItemHolder4
                val container = itemHolder.container
                val label = itemHolder.label
                val drawable = container.background as? GradientDrawable
                if (drawable != null) {
                    if (hasFocus) {
                        val themeColor = if (AppPrefs.isLightTheme())
                            AppPrefs.darkenColor(AppPrefs.themeColor())
                        else
                            AppPrefs.themeColor()
                        // Same themed fill as SelectionFocusListener2: the light theme uses a fixed
                        // 0.88, which is 224 of 255.
                        val alpha = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                        // The alpha fraction is multiplied by 255 and truncated, so a dark-theme
                        // videoCardThemeAlpha of 0.5 becomes 127. The red and green channels are
                        // split out of the same theme color that is passed as the first argument.
                        DrawableUtils.setColorWithAlpha(
                            themeColor,
                            (alpha * 255.0).toInt(),
                            Color.red(themeColor),
                            Color.green(themeColor),
                            drawable
                        )
                        label.setTextColor(-167772161)
                    } else {
                        // When unfocused, kind 3 clears the fill to color 0 instead of the
                        // theme-dependent fill that kinds 0 and 8 use, so only the focused item
                        // shows a background.
                        drawable.setColor(0)
                        label.setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                    }
                }
                return
            }

            0 -> {
                // Kind 0 matches kind 8 when unfocused but uses the themed fill of kind 3 when
                // focused.
                val holder = target as TextViewHolder
                val drawable = holder.container.background as? GradientDrawable
                if (drawable != null) {
                    if (hasFocus) {
                        val themeColor = if (AppPrefs.isLightTheme())
                            AppPrefs.darkenColor(AppPrefs.themeColor())
                        else
                            AppPrefs.themeColor()
                        val alpha = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                        DrawableUtils.setColorWithAlpha(
                            themeColor,
                            (alpha * 255.0).toInt(),
                            Color.red(themeColor),
                            Color.green(themeColor),
                            drawable
                        )
                        holder.label?.setTextColor(-167772161)
                    } else {
                        drawable.setColor(if (AppPrefs.isLightTheme()) -1 else -14013910)
                        holder.label?.setTextColor(if (!AppPrefs.isLightTheme()) -167772161 else -570425344)
                    }
                }
                return
            }

            // Kind 1 ignores hasFocus: the picker refreshes its tab selection both when focus is
            // gained and when it is lost.
            1 -> {
                (target as EmotePicker).updateTabSelection()
                return
            }

            2 -> {
                val itemHolder = target as ItemHolder3
                val drawable = itemHolder.row.background as? GradientDrawable
                if (drawable != null) {
                    if (hasFocus) {
                        val themeColor = if (AppPrefs.isLightTheme())
                            AppPrefs.darkenColor(AppPrefs.themeColor())
                        else
                            AppPrefs.themeColor()
                        val alpha = if (!AppPrefs.isLightTheme()) AppPrefs.videoCardThemeAlpha() else 0.88
                        DrawableUtils.setColorWithAlpha(
                            themeColor,
                            (alpha * 255.0).toInt(),
                            Color.red(themeColor),
                            Color.green(themeColor),
                            drawable
                        )
                        itemHolder.title?.setTextColor(-167772161)
                    } else {
                        // Kind 2 rows have their own unfocused fill and title colors, which differ
                        // from those of kinds 0 and 8.
                        drawable.setColor(if (AppPrefs.isLightTheme()) 1728053247 else 1294608938)
                        itemHolder.title?.setTextColor(if (AppPrefs.isLightTheme()) -1728053248 else -905969665)
                    }
                }
                return
            }

            4 -> {
                val historyView = target as HistoryView
                // The focused view itself must be a TextView here, because it is cast and passed
                // to styleButton.
                historyView.styleButton(view as TextView, hasFocus)
                return
            }

            5 -> {
                // Passes the holder's item view rather than the focused view, with 0 as the first
                // argument.
                ViewUtils.updateFocusState(0, (target as androidx.recyclerview.widget.RecyclerView.ViewHolder).itemView, hasFocus)
                return
            }

            6 -> {
                (target as ActionDispatcher2).onFocusChanged(hasFocus)
                return
            }

            7 -> {
                val blurContainer = target as BlurContainer
                val strokeView = blurContainer.searchField
                val strokeWidth = blurContainer.density
                // Unlike the other drawable branches, this cast is unchecked, so a search field
                // without a GradientDrawable background throws.
                val drawable = strokeView.background as GradientDrawable
                if (hasFocus) {
                    // The stroke width is 1.5 times density, truncated: density 2.0 gives 3 px,
                    // and density 1.5 gives 2 px (2.25 truncated). Only the stroke changes; the
                    // fill is left as it is.
                    drawable.setStroke(
                        (strokeWidth * 1.5f).toInt(),
                        if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                    )
                } else {
                    drawable.setStroke((strokeWidth * 1.5f).toInt(), if (AppPrefs.isLightTheme()) 1107296256 else 1560281087)
                    // Only losing focus posts ViewTask3 with code 6, to run 100 ms later on the
                    // container's main handler. Gaining focus schedules nothing.
                    blurContainer.mainHandler.postDelayed(ViewTask3(blurContainer, 6), 100L)
                }
                return
            }

            9 -> {
                (target as ReorderGridLayout).updateItemStyles()
                return
            }

            else -> {
                // Every kind not matched above, including 10 and negative values, ends up here.
                val action = target as ClickAction2
                action.onFocusChanged(hasFocus)
                return
            }
        }
    }
}
