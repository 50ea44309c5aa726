/*
 * Restyles a settings text view when its focus changes, picking colours by mode and by whether the
 * light theme is on. Mode 0 gives the view a new rounded background each time, filled with the
 * theme colour at a set alpha while focused and transparent otherwise. Every other mode recolours
 * the existing background in place, with a stronger reddish fill and a thin stroke while focused.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

class FocusStyler2(
    private val view: TextView,
    private val owner: SettingsPanel2,
    private val mode: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, focused: Boolean) {
        val md = AppPrefs.isLightTheme()
        when (mode) {
            0 -> {
                view.setTextColor(if (focused) -0xA000001 else (if (md) -0x22000000 else -0xA000001))
                view.background = GradientDrawable().apply {
                    setCornerRadius(4f * owner.density)
                    setColor(if (focused) {
                        // In the light theme the theme colour is darkened before use; otherwise
                        // the video-card alpha from AppPrefs applies.
                        val base = if (md) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                        // In the light theme, alpha is fixed at 0.88: 0.88 * 255 = 224.4, which
                        // truncates to 224.
                        val alpha = if (md) 0.88 else AppPrefs.videoCardThemeAlpha()
                        Color.argb((alpha * 255).toInt(), Color.red(base), Color.green(base), Color.blue(base))
                    } else 0)
                }
            }
            1 -> {
                // The view must already hold a GradientDrawable background, or this cast fails.
                val bg = view.background as GradientDrawable
                // Losing focus removes the stroke by setting its width to 0.
                if (focused) { bg.setColor(Color.argb(60,255,100,100)); bg.setStroke((1 * owner.density).toInt(), if (md) -0x22000000 else -0xA000001); view.setTextColor(if (md) -0x22000000 else -0xA000001) } else { bg.setColor(Color.argb(30,255,100,100)); bg.setStroke(0, 0); view.setTextColor(if (md) -0x67000000 else 0xC9FFFFFF.toInt()) }
            }
            else -> {
                val bg = view.background as GradientDrawable
                if (focused) { bg.setColor(Color.argb(60,255,100,100)); bg.setStroke((1 * owner.density).toInt(), if (md) -0x22000000 else -0xA000001); view.setTextColor(if (md) -0x22000000 else -0xA000001) } else { bg.setColor(Color.argb(30,255,100,100)); bg.setStroke(0, 0); view.setTextColor(if (md) -0x67000000 else 0xC9FFFFFF.toInt()) }
            }
        }
    }
}
