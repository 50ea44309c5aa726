/*
 * Runs one of four deferred follow-ups on target, chosen by key, with stub and stubLocal carrying
 * that action's number and flag. Key 0 removes a favorites folder by id and fixes the selection.
 * Key 1 finishes a live-player load attempt. Key 2 feeds a playback start or stop into the usage
 * session. Any other key loads 90 days of watch history and hands it to the view on its main
 * handler. In keys 0 and 1, stubLocal reports success.
 */
package app.core

import android.util.Log
import android.view.View
import android.widget.Toast
import com.elvetix.bt.LivePlayerActivity
import com.elvetix.bt.R

/**
 * Runs one of several follow-up actions on [target], picked by [key].
 */
class PlaybackTask2(val target: Any, val stub: Long, val stubLocal: Boolean, val key: Int) : Runnable {

    /**
     * Reorders the arguments and fixes the key at 0, the folder-removal action.
     */
    constructor(view: FavoritesGridView, stubLocal: Boolean, stub: Long) : this(view, stub, stubLocal, 0)

    override fun run() {
        when (key) {
            0 -> {
                val view = target as FavoritesGridView
                // A detached view is left alone: no list change and no toast.
                if (view.isAttachedToWindow) {
                    if (stubLocal) {
                        val items = view.favoriteItems
                        var found = -1
                        val needle = stub
                        for (i in items.indices) {
                            val stubItem = items[i]
                            // Only the first folder whose folderId equals stub is removed; if none
                            // matches, nothing happens and no toast is shown.
                            if ((stubItem as FolderInfo).folderId == needle) {
                                found = i
                                break
                            }
                        }
                        if (found >= 0) {
                            view.favoriteItems.removeAt(found)
                            // The cards are rebuilt after the list shrinks, so they show the
                            // post-removal contents.
                            view.rebuildList(false)
                            val remaining = view.favoriteItems.size
                            if (remaining > 0) {
                                // The selection stays at the removed slot, clamped to the new last
                                // item: removing index 4 of 5 leaves 4 items and selects 3.
                                val newPos = if (found > remaining - 1) remaining - 1 else found
                                (view.gridView as ScreenGridView).selectPosition(newPos, false)
                            } else {
                                // With no favorites left there is nothing to select, so the
                                // folders are loaded again instead.
                                view.reloadFolders()
                            }
                            Toast.makeText(view.context, R.string.fav_folder_deleted, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(view.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            1 -> {
                val act = target as LivePlayerActivity
                // Results for a load other than the current one are ignored, so a late callback
                // can't change the screen of a newer load.
                if (act.isLoadCurrent(stub)) {
                    act.awaitingFirstFrame = false
                    if (act.loadingSpinner != null) act.loadingSpinner!!.setVisibility(View.GONE)
                    // Here stubLocal true means the stream has ended: the ended view is shown and
                    // keep-screen-on is re-evaluated.
                    if (stubLocal) {
                        act.endedView?.setVisibility(View.VISIBLE)
                        act.updateKeepScreenOn()
                    } else {
                        Toast.makeText(act, act.getString(R.string.live_player_not_live), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            2 -> {
                target as AppSharedController
                // With tracking off, any event just closes the session.
                if (!target.trackingEnabled) {
                    target.finishSession("detail-off", false)
                } else {
                    // stub is counted before the state checks, and on a start it also becomes the
                    // session's start time.
                    target.accumulate(stub)
                    // A playing event while startedCount is 0 ends the session with the second
                    // argument true instead of starting playback.
                    if (stubLocal && target.startedCount == 0) {
                        Log.w("UsageStatsTracker", "ignore playback=true while app is background")
                        target.finishSession("background-playback-event", true)
                    } else if (stubLocal && !target.playing) {
                        target.playing = true
                        target.session.startedAt = stub
                    } else if (!stubLocal && target.playing) {
                        target.finishSession("player-reported-stop", false)
                    }
                }
            }
            else -> {
                val view = target as WatchStatsView
                val dbId = stub
                ViewUtils.initHistory(view.context)
                // The cutoff is in seconds: 90 × 86400 = 7,776,000 seconds before now. It is
                // compared with viewAt.
                val since = (System.currentTimeMillis() / 1000) - 90 * 86400L
                val hist = ViewUtils.cachedHistory(dbId, null).filter { (it as VideoItem).viewAt >= since }
                // The cached, filtered history is posted at once; a synced copy may follow.
                view.mainHandler.post(ActionRunnable8(view, dbId, hist, stubLocal, 4))
                if (stubLocal) {
                    // Only when stubLocal is set is history synced and filtered again against the
                    // same cutoff, then posted a second time.
                    ViewUtils.syncHistory(dbId, PreferenceSupplier(22), null, null)
                    val updated = ViewUtils.cachedHistory(dbId, null).filter { (it as VideoItem).viewAt >= since }
                    view.mainHandler.post(PlayerTask7(view, dbId, updated, 14))
                }
            }
        }
    }
}
