/*
 * Keeps a TextView's maxLines at the number of whole lines that fit in its height minus vertical
 * padding, clamped to between 1 and lineCount, and recomputes it only when a layout changes the
 * height.
 */
package app.core

import android.view.View
import android.widget.TextView

/**
 * Fits a TextView's max lines to its laid-out height, capped at [lineCount].
 */
class MaxLinesLayoutListener(val lineCount: Int) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
        val height = b - t
        if (height == oldB - oldT) return
        val textView = v as TextView
        val lineH = textView.lineHeight
        // A zero line height would make the division below fail.
        if (lineH <= 0) return
        val available = height - textView.paddingTop - textView.paddingBottom
        // Integer division drops a partial line: 250 px available at 48 px per line gives 5 lines.
        var maxLines = available / lineH
        if (maxLines < 1) {
            maxLines = 1
        }
        if (maxLines > lineCount) {
            maxLines = lineCount
        }
        if (textView.maxLines != maxLines) {
            textView.maxLines = maxLines
        }
    }
}
