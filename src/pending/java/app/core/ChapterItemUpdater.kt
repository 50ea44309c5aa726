/*
 * Supplies four callbacks on a ChapterAdapter, chosen by index, that manage a lazily filled list
 * of chapter rows. Positions count container children, and entry pos - 1 belongs to child pos, so
 * position 0 is always rejected. The update callback empties a built row but pins its measured
 * height so the list keeps its size. ensureLoaded later refills an empty container and returns it
 * to wrap-content height. Both keep owner.rows in step, storing at the chapter's list index either
 * the empty container or the built row.
 */
package app.core

import android.widget.LinearLayout
import org.json.JSONObject

class ChapterItemUpdater(
    private val owner: ChapterAdapter,
    private val index: Int
) : ValueTransform {

    /**
     * Returns Unit for index 0, an Int pixel width for index 1, and otherwise a Boolean telling
     * whether the row was changed. msg must be an Int for every index except 0.
     */
    override fun invoke(msg: Any?): Any? {
        when (index) {
            0 -> {
                // resetRefresh
                owner.state = 2
                owner.refresh()
                owner.notifyChanged()
                return Unit
            }
            1 -> {
                // measureW
                val dp = msg as Int
                // For example, 24 dp at density 2.5 gives 60 px. toInt truncates, so 24 dp at
                // density 1.33 gives 31 px rather than 31.92.
                return (dp * owner.density).toInt()
            }
            2 -> {
                // update
                val pos = msg as Int
                val materialTheme = owner.rows
                // Returns false without any change for a collapsed list, position 0, positions
                // past the entries, collapsed items, and containers that are not yet filled.
                if (!owner.expanded || pos <= 0) return false
                val container = owner.container ?: return false
                val itemIndex = pos - 1
                if (itemIndex !in 0 until owner.entries.size) return false
                if (owner.collapsed.contains(itemIndex)) return false
                val existingView = container.getChildAt(pos)
                val rowContainer = existingView as? LinearLayout
                if (rowContainer == null || rowContainer.childCount == 0) return false
                // A row that has not been measured is left alone, because its height is what holds
                // the space once the children are removed.
                val savedHeight = rowContainer.height
                if (savedHeight <= 0) return false

                val chapterIndexInList = owner.chapters.indexOfFirst {
                    it is ChapterEntry && it.index == itemIndex
                }

                // The current chapter's row is never emptied. It is also the only row ensureLoaded
                // may build as focusable.
                if (chapterIndexInList == owner.currentIndex) return false

                // Spans are cleared while the children are still attached, before they are
                // removed.
                EmoteSpanner.clearSpans(rowContainer)
                rowContainer.removeAllViews()
                val lp = rowContainer.layoutParams as LinearLayout.LayoutParams
                lp.height = savedHeight
                rowContainer.layoutParams = lp

                // The empty container takes the row's slot in rows until ensureLoaded builds it
                // again. A chapter not found in chapters (index -1) leaves rows untouched.
                if (chapterIndexInList >= 0 && chapterIndexInList < materialTheme.size) {
                    materialTheme[chapterIndexInList] = rowContainer
                }
                return true
            }
            else -> {
                // ensureLoaded
                val pos = msg as Int
                val materialTheme = owner.rows
                val danmakuLoader = owner.entries
                if (!owner.expanded || pos <= 0) return false
                val container = owner.container ?: return false
                val itemIndex = pos - 1
                if (itemIndex !in 0 until danmakuLoader.size) return false
                val existingView = container.getChildAt(pos)

                val rowContainer = existingView as? LinearLayout
                if (rowContainer == null) return false
                // An already filled container is not rebuilt, so repeated calls for the same
                // position return false without change.
                if (rowContainer.childCount > 0) return false

                // Touch mode is read at build time, so the focus decision follows the input mode
                // in use at that moment.
                val inTouchMode = owner.activity.window.decorView.isInTouchMode

                val chapterIndexInList = owner.chapters.indexOfFirst {
                    it is ChapterEntry && it.index == itemIndex
                }

                // The row only takes focus outside touch mode when it is the current chapter.
                var itemView = owner.buildRow(
                    danmakuLoader[itemIndex] as JSONObject,
                    itemIndex,
                    !inTouchMode && owner.currentIndex == chapterIndexInList
                )
                rowContainer.addView(itemView)
                // The divider is built from the new row and added after it, so a filled container
                // holds exactly two children.
                rowContainer.addView(owner.buildDivider(itemView))
                val lp = rowContainer.layoutParams as LinearLayout.LayoutParams
                // Wrap-content replaces the height pinned by update, so the rebuilt row sizes
                // itself.
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
                rowContainer.layoutParams = lp

                if (chapterIndexInList >= 0 && chapterIndexInList < materialTheme.size) {
                    materialTheme[chapterIndexInList] = itemView
                }
                return true
            }
        }
    }
}
