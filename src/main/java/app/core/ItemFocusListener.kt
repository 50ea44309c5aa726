/*
 * Updates the look of option rows in a key settings list as focus moves. In mode 0 it works out,
 * from the KeyRowViews entry at the shared position, whether the row's action index is available
 * and currently selected. It then paints the row background, label colour and radio circle for one
 * of three states: unavailable, focused or idle. position is a shared MutableInt that is read on
 * each focus change, so whoever moves it decides which entry is consulted.
 */
package app.core

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Two behaviours, chosen by the constructor. Mode 0 restyles a single ActionRow row. Mode 1 hands
 * everything to updateActionItems. The type of target must match the mode, because onFocusChange
 * casts it without checking.
 */
class ItemFocusListener : View.OnFocusChangeListener {
    private val mode: Int
    /**
     * This is a mutable cursor into items. It is read when focus changes rather than at
     * construction, so other code can move it in between.
     */
    private val position: MutableInt
    private val target: Any
    private val items: ArrayList<Any?>
    private val color: Int
    private val radius: Float
    private val activity: Activity
    private val labels: ArrayList<Any?>

    /**
     * This overload is picked when the first argument is the position. The selection becomes
     * target, and mode 1 is fixed.
     */
    constructor(position: MutableInt, selection: MutableInt, items: ArrayList<Any?>, color: Int, radius: Float, activity: Activity, labels: ArrayList<Any?>) {
        mode = 1
        this.position = position
        this.target = selection
        this.items = items
        this.color = color
        this.radius = radius
        this.activity = activity
        this.labels = labels
    }

    constructor(items: ArrayList<Any?>, position: MutableInt, row: ActionRow, radius: Float, color: Int, labels: ArrayList<Any?>, activity: Activity) {
        mode = 0
        this.items = items
        this.position = position
        this.target = row
        this.radius = radius
        this.color = color
        this.labels = labels
        this.activity = activity
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                val holder = target as ActionRow
                val btn = holder.radio
                val idx = holder.action
                val pos = position.value
                // getOrNull gives null for an out-of-range position. That makes info null and the
                // row unavailable, instead of throwing.
                val entry = items.getOrNull(pos) as KeyRowViews?
                val info = entry?.info
                // A null or empty key never counts as locked. A non-empty key is locked when
                // AppPrefs reports it as locked.
                val locked = info?.key?.let { it.isNotEmpty() && AppPrefs.isKeyLocked(it) } ?: false
                val available = info != null && !locked && info.hasOption(idx)
                // A row is selected when the getter's current value equals this row's action
                // index. For example, a getter returning 3 selects only the row with action 3. The
                // getter's result must be a Number.
                val selected = available && info != null && (info.valueGetter.invoke() as Number).toInt() == idx
                val row = holder.container
                val nameTv = holder.label
                val rowBg = row.background as GradientDrawable
                val r = radius
                val t = color
                // Unavailability wins over focus: a locked or unsupported option stays
                // transparent, and its circle is drawn unselected even while the row is focused.
                if (!available) {
                    rowBg.setColor(Color.TRANSPARENT)
                    nameTv.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                    MediaUtils.setCircleBackground(btn, r, t, false, false)
                } else if (hasFocus) {
                    // Example: in the light theme the alpha is 0.88 * 255 = 224.4, truncated to 224.
                    val fa = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                    DrawableUtils.setAlphaColor(t, (fa * 255).toInt(), Color.red(t), Color.green(t), rowBg)
                    nameTv.setTextColor(0xF5FFFFFF.toInt())
                    MediaUtils.setCircleBackground(btn, r, t, selected, true)
                } else {
                    rowBg.setColor(Color.TRANSPARENT)
                    // An idle selected row shows its label in the colour t. Other idle rows use
                    // the theme's dimmed text colour.
                    nameTv.setTextColor(if (selected) t else if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt())
                    MediaUtils.setCircleBackground(btn, r, t, selected, false)
                }
                // Only the row with action index 8 also refreshes the speed boost label. The casts
                // assume that labels holds ActionRow values and items holds KeyRowViews.
                @Suppress("UNCHECKED_CAST")
                if (idx == 8) MediaUtils.updateSpeedBoostLabel(labels as List<ActionRow>, items as List<KeyRowViews>, position, t, activity)
            }
            else -> {
                // Here items is cast to a list of MasterRow, whereas mode 0 treats its entries as
                // KeyRowViews, so the list passed in must suit the constructor used.
                @Suppress("UNCHECKED_CAST")
                MediaUtils.updateActionItems(position, target as MutableInt, items as List<MasterRow>, color, radius, activity, labels as List<ActionRow>)
            }
        }
    }
}
