package app.core

import android.content.Intent
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.VideoDetailActivity

/**
 * The up-space collections grid's card callbacks (ContentGridView). Kind 0, a click: a collection
 * card opens that collection (its videos replace the list, the card's position is kept for the
 * way back); a video card opens the video (the detail screen first when that setting is on) and
 * its position is kept for the focus on return. Kind 1: a card at position was bound or focused,
 * so the next page may load.
 */
class ItemCallback(private val owner: ContentGridView, private val kind: Int) : ValueTransform {
    override fun invoke(value: Any?): Any {
        if (kind != 0) {
            ContentGridView.loadMoreIfNeeded(owner, value as Int)
            return MediaHelper.UNIT
        }
        val item = value as VideoItem
        val position = owner.adapter.items.indexOf(item)
        if (item.isFavoriteFolderCard && !owner.hasMore) {
            // A collection card carries the collection's id as its aid.
            val collection = owner.items.firstOrNull { it.id == item.aid } ?: return MediaHelper.UNIT
            owner.pendingFocusPosition = if (position >= 0) position else 0
            owner.currentRequest = collection
            owner.hasMore = true
            owner.selectedItems.clear()
            owner.adapter.replaceItems(emptyList<Any>())
            owner.loadMore(true)
            return MediaHelper.UNIT
        }
        if (position >= 0) owner.pendingFocus = position
        val context = owner.context
        val intent = if (AppPrefs.isVideoDetailBeforePlay()) {
            Intent(context, VideoDetailActivity::class.java).apply {
                putExtra("bvid", item.bvid)
                putExtra("title", item.title)
                putExtra("pic", item.pic)
                putExtra("view", item.view)
                putExtra("danmaku", item.danmaku)
                putExtra("duration", item.duration)
            }
        } else {
            Intent(context, NativePlayerActivity::class.java).apply {
                putExtra("bvid", item.bvid)
                putExtra("cid", item.cid)
            }
        }
        context.startActivity(intent)
        return MediaHelper.UNIT
    }
}
