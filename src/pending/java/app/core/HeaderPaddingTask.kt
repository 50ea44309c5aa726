package app.core

import android.view.View

/**
 * Keeps the result lists below the floating tab header (kind 0): each view's top padding becomes
 * the header's height. Does nothing while the header has no height yet.
 */
class HeaderPaddingTask(val owner: BlurContainer, val views: Array<out View>, val kind: Int) : Runnable {
    override fun run() {
        val height = owner.tabHeaderLayout.height
        if (height <= 0) return
        for (v in views) {
            if (v.paddingTop != height) v.setPadding(v.paddingLeft, height, v.paddingRight, v.paddingBottom)
        }
    }
}
