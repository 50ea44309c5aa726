package app.core

import android.view.View
import android.widget.TextView

/** A long press on a history entry opens its delete popup next to it. */
class HistoryLongClickListener(
    val detector: KeywordDetector,
    val owner: BlurContainer,
    val keyword: String,
    val view: TextView,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        detector.longPressed = true
        owner.showHistoryDeletePopup(keyword, view)
        return true
    }
}
