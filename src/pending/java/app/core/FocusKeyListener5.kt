package app.core

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

/**
 * Focus styling of a key in the T9 letter grid popup (kind 12): the accent fill while focused, the
 * popup's key colour otherwise.
 */
class FocusKeyListener5(val key: TextView, val owner: BlurContainer, val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val dark = AppPrefs.isDarkMode()
        val bg = key.background as GradientDrawable
        if (hasFocus) {
            bg.setColor(BlurContainer.getOverlayColor())
            key.setTextColor(if (dark) -0x22000000 else -0xa000001)
        } else {
            bg.setColor(if (dark) -1 else -14013910)
            key.setTextColor(if (dark) 0x73000000 else -0x52000001)
        }
    }
}
