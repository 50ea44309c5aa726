package app.core

import android.widget.TextView

/** Posted once the T9 letter grid is shown (kind 4): its first key takes focus. */
class StatsTracker2(val kind: Int, val keys: List<TextView>) : Runnable {
    override fun run() {
        keys.firstOrNull()?.requestFocus()
    }
}
