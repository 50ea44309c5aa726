/*
 * Runs one of two deferred jobs when invoke is called, and option picks which one. With option 0
 * it returns whatever the DataSource read gives for the source bytes and the two colors. With any
 * other value it restyles each tab row against the selected index and returns Unit. Focus takes
 * priority over selection: a focused row gets a color1 glow border and near-white text and icon,
 * the selected row gets a color2 fill, and every other row is transparent with dimmer text. In the
 * light theme the glow alpha is 0.88 * 255, truncated to 224.
 */
package app.core

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import java.io.Serializable

/**
 * option chooses the role. 0 reads from a DataSource; any other value restyles rows, with action
 * as the ArrayList<KeyRowViews> and source as the selected index.
 */
class DeferredTabStyler(private val action: Any, private val source: Serializable, private val color1: Int, private val color2: Int, private val option: Int) : ItemSource {
    /**
     * The casts of action and source fail with ClassCastException if option does not match what
     * was passed to the constructor.
     */
    override fun invoke(): Any? {
        return when (option) {
            0 -> (action as DataSource).read(
                source as ByteArray,
                color1,
                color2
            )

            else -> { @Suppress("UNCHECKED_CAST") val items = action as ArrayList<KeyRowViews>; val selection = source as MutableInt; items.forEachIndexed { index, item -> val row = item.view; val label = item.label; val icon = item.icon; val background = row.background as GradientDrawable; when { item.view.hasFocus() -> { DrawableUtils.applyGlowBorder(color1, ((if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()) * 255).toInt(), Color.red(color1), Color.green(color1), background); label.setTextColor(0xF5FFFFFF.toInt()); icon.setColorFilter(PorterDuffColorFilter(0xF5FFFFFF.toInt(), PorterDuff.Mode.SRC_IN)) }

                // This branch is reached only when the row lacks focus, because the focus case is
                // tested first.
                index == selection.value -> { background.setColor(color2); label.setTextColor(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()); icon.setColorFilter(PorterDuffColorFilter(if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt(), PorterDuff.Mode.SRC_IN)) }

                else -> { background.setColor(Color.TRANSPARENT); label.setTextColor(if (AppPrefs.isLightTheme()) 0x99000000.toInt() else 0xC9FFFFFF.toInt()); icon.setColorFilter(PorterDuffColorFilter(if (AppPrefs.isLightTheme()) 0x73000000 else 0xADFFFFFF.toInt(), PorterDuff.Mode.SRC_IN)) } }; val info = item.info
            // Custom rows always show their icon. Other rows show it only when their key is
            // locked. INVISIBLE keeps the icon's space so labels do not shift. This runs after the
            // colors are set, whichever color branch was taken.
            if (info.custom) icon.visibility = View.VISIBLE else icon.visibility =
                if (AppPrefs.isKeyLocked(info.key)) View.VISIBLE else View.INVISIBLE }
            Unit }
        }
    }
}
