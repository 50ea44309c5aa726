package app.core

import android.view.View
import android.widget.PopupWindow

/**
 * End of a T9 letter popup (kind 0 the direction popup, kind 1 the key grid): the page forgets the
 * popup and focus returns to the T9 key that opened it.
 */
class DismissHandler(val kind: Int, val owner: BlurContainer, val anchor: View) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        owner.popupWindow = null
        anchor.requestFocus()
    }
}
