/*
 * Adapts one FavoritesGridView callback per kind into a ValueTransform. The kind picks the action,
 * and the argument is cast to the type that action expects, so passing the wrong type throws
 * ClassCastException. Kinds 1 and 8 do the same thing. The result is always Unit, so callers get
 * no value back.
 */
package app.core

import android.app.Activity
import android.view.View
import com.elvetix.bt.R

class ViewAction(val owner: FavoritesGridView, val kind: Int) : ValueTransform {
    override fun invoke(p: Any): Any {
        when (kind) {
            0 -> {
                // The bare cast still checks that the argument is an Int, even though the value is
                // unused.
                p as Int
                owner.sidebarHandler.invoke()
            }
            1 -> {
                p as Int
                FavoritesGridView.loadPageFlags(owner, p, 6)
            }
            2 -> {
                FavoritesGridView.scrollToAnchor(owner, p as View)
            }
            3 -> {
                FavoritesGridView.onVideoClick(owner, p as VideoItem)
            }
            4 -> {
                p as VideoItem
                val view: View = owner
                // The new-folder dialog opens only when the view's context is an Activity;
                // otherwise the action does nothing.
                val act = view.context as? Activity
                if (act != null) {
                    val title = view.context.getString(R.string.card_option_new_folder)
                    SearchController(act, title, "", "", false, ActionHandler2(owner, 2)).showFavoriteFolderDialog()
                }
            }
            5 -> {
                val video = p as VideoItem
                // An out-of-range selected index gives null, so nothing is started. An element
                // that is not a FolderInfo would make the cast throw.
                val folder = owner.favoriteItems.getOrNull(owner.selectedIndex) as FolderInfo?
                if (folder != null) {
                    Thread(TaskRunnable8(video, folder, owner, 14)).start()
                }
            }
            6 -> {
                val video = p as VideoItem
                // Kinds 6 and 7 differ only in the boolean passed to showFavoritePicker.
                owner.showFavoritePicker(video, true)
            }
            7 -> {
                val video = p as VideoItem
                owner.showFavoritePicker(video, false)
            }
            8 -> {
                p as Int
                FavoritesGridView.loadPageFlags(owner, p, 6)
            }
            9 -> {
                p as Int
                (owner.gridView as ScreenGridView).realignSelection()
            }
            else -> {
                p as Int
                // Each SORT_OPTIONS entry is a SaveResult whose second value is the sort field
                // string.
                val field = (FavoritesGridView.SORT_OPTIONS[p] as SaveResult).second as String
                // Picking the current sort again reloads page 1 only when the grid is showing
                // favorites inside a folder. A different field goes through setSortKey.
                if (owner.sortKey == field) {
                    if (owner.isFavorites && owner.inFolder) FavoritesGridView.loadPageFlags(owner, 1, 4)
                } else {
                    owner.setSortKey(field)
                }
            }
        }
        return Unit
    }
}
