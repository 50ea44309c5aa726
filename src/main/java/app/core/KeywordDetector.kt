package app.core

import android.view.View

/**
 * Long-press state of one history entry, shared by its long-click and key listeners: once the
 * press has opened the delete popup, the release of the same press must not also run the entry's
 * search.
 */
class KeywordDetector(val view: View) {
    /** Set when a long press was handled; cleared when its key is released. */
    @JvmField var longPressed = false
}
