package app.core

import android.view.View
import android.widget.PopupWindow

/** A click on a key of the T9 letter grid: the popup closes and the key's letter is typed. */
class DeleteFocusListener3(
    val owner: BlurContainer,
    val items: List<String>,
    val index: Int,
    val window: PopupWindow,
) : View.OnClickListener {
    override fun onClick(v: View) {
        window.dismiss()
        owner.appendKeyword(items[index])
    }
}
