/*
 * A Runnable that the following page posts in one of two modes, chosen only by the order of the
 * constructor arguments. With position first, it fetches a page of the mixed up list and hands the
 * result to TaskRunner2 through the owner's main handler. With the owner first, it moves focus to
 * the user at that position.
 */
package app.core


class ScrollRunnable2 : Runnable {
    val mode: Int
    val owner: FollowingView
    val position: Int

    constructor(position: Int, owner: FollowingView) {
        this.mode = 0
        this.position = position
        this.owner = owner
    }

    constructor(owner: FollowingView, position: Int) {
        this.mode = 1
        this.owner = owner
        this.position = position
    }

    override fun run() {
        when (mode) {
            0 -> {
                val page = position
                // The fetch runs on whatever thread runs this. The view is touched only through
                // the TaskRunner2 posted to mainHandler.
                val remote = GrpcVideoApi.getDynMixUpList(page, 2)
                owner.mainHandler.post(TaskRunner2(owner, page, remote, 2))
                return
            }
            else -> {
                // With no users, focus goes back to the header instead of the list.
                if (owner.users.isEmpty()) {
                    owner.focusHeader()
                    return
                }
                // Clamps the position to the last user and shifts it by one when the adapter shows
                // a header row. Example: 5 users, position 9 and a header gives index 5.
                val maxIndex = owner.users.lastIndex
                val headerOffset = if (owner.feedAdapter.hasHeader) 1 else 0
                (owner.feedList as FadingRecyclerView).focusItem(position.coerceAtMost(maxIndex) + headerOffset)
                return
            }
        }
    }
}
