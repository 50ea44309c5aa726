/*
 * Restyles a rounded-background text view when it gains or loses focus. On focus it takes a fill
 * derived from the activity's theme color and bright text. On blur it gets a faint theme-dependent
 * fill and dark or light text.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.elvetix.bt.UpSpaceActivity

class TextFocusListener(
    private val textView: TextView,
    private val activity: UpSpaceActivity,
    private val mode: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                // The background must be a GradientDrawable, or this cast throws on the first
                // focus change.
                val bg = textView.background as GradientDrawable
                if (hasFocus) {
                    // In mode 0 the stroke that applyStroke leaves on the drawable is kept. It is
                    // also not cleared on blur.
                    DrawableUtils.applyStroke(activity.themeColor, 179, Color.red(activity.themeColor), Color.green(activity.themeColor), bg)
                    val textColor = 0xF5FFFFFF.toInt()
                    textView.setTextColor(textColor)
                } else {
                    val unselBg = if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF
                    bg.setColor(unselBg)
                    val unselText = if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                    textView.setTextColor(unselText)
                }
            }
            else -> {
                val bg = textView.background as GradientDrawable
                if (hasFocus) {
                    val textUrl = activity.themeColor
                    DrawableUtils.applyStroke(textUrl, 179, Color.red(textUrl), Color.green(textUrl), bg)
                    // Every mode other than 0 clears the stroke after applyStroke, both on focus
                    // and on blur, so only the fill changes.
                    bg.setStroke(0, 0)
                    val textColor = 0xF5FFFFFF.toInt()
                    textView.setTextColor(textColor)
                } else {
                    val unselBg = if (AppPrefs.isLightTheme()) 0x0D000000 else 0x26FFFFFF
                    bg.setColor(unselBg)
                    bg.setStroke(0, 0)
                    val unselText = if (AppPrefs.isLightTheme()) 0xDE000000.toInt() else 0xF5FFFFFF.toInt()
                    textView.setTextColor(unselText)
                }
            }
        }
    }
}
