/*
 * Runs one of many UI and player actions on target, chosen by kind. Most kinds cast target to one
 * type and make one call. Kinds 1 and 3 to 6 reach private media3 methods through reflection. Kind
 * 8 delivers an ExoPlayer message. Kind 14 sorts children by their distance from a scroll window.
 * Kind 15 builds a video list from local favorites or the offline cache and posts it back to its
 * panel. Kind 23 runs a blocking accept loop. Running a kind with a target of the wrong type
 * throws ClassCastException.
 */
package app.core

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.PgcDetailActivity
import com.elvetix.bt.R
import java.net.ServerSocket

/**
 * Runs one of several UI actions on [target], picked by [kind].
 */
class UiTask3(val kind: Int, val target: Any) : Runnable {

    /**
     * Builds the kind-8 task with message as target; the player argument is not kept.
     */
    constructor(player: ExoPlayer, message: PlayerMessage) : this(8, message)

    private fun deliverMessage() {
        val msg = target as PlayerMessage
        try {
            // The message's monitor is taken and released at once, before the handler runs.
            synchronized(msg) {}
            try {
                msg.target.handleMessage(msg.type, msg.payload)
            } finally {
                // Marking the message processed in finally means it happens even when the handler
                // throws, so the message does not stay pending.
                msg.markAsProcessed(true)
            }
        } catch (e: ExoPlaybackException) {
            BaseModel.logErrorWithThrowable("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
            // Only ExoPlaybackException is logged and wrapped. Other exceptions propagate unchanged.
            throw RuntimeException(e)
        }
    }

    override fun run() {
        when (kind) {
            0 -> (target as SideloadPanel).installBtn.requestFocus()

            1 -> {
                // media3's AsynchronousMediaCodecCallback flush-completed step (private there):
                // under its lock, unless shut down, one pending flush is done; at zero the
                // callback flushes, below zero it fails with IllegalStateException.
                libraryStep(target, target.javaClass, "onFlushCompleted")
            }

            2 -> {
                val req = target as DownloadDetailPanel
                val ctx = req.context as Context
                Toast.makeText(ctx, ctx.getString(R.string.bg_image_qr_save_failed), Toast.LENGTH_LONG).show()
            }

            3 -> {
                // media3's CompositingVideoSinkProvider flush step (private there): unlike kind 1
                // this takes no lock; at zero pending flushes the frame render control is
                // flushed, below zero it throws with the negative count as message.
                libraryStep(target as CompositingVideoSinkProvider, CompositingVideoSinkProvider::class.java, "flushInternal")
            }

            4 -> {
                // media3's DefaultAnalyticsCollector release step (private there): sends the
                // player-released event (1028) to its listeners, then releases the listener set.
                libraryStep(target as DefaultAnalyticsCollector, DefaultAnalyticsCollector::class.java, "releaseInternal")
            }

            5 -> {
                // media3's DefaultAudioSink skipped-silence report (private there): once 300000 us
                // of silence were skipped the renderer is told and the count starts again.
                libraryStep(target as DefaultAudioSink, DefaultAudioSink::class.java, "maybeReportSkippedSilence")
            }

            6 -> {
                // media3's DefaultTimeBar stop-scrubbing step (private there), not cancelled.
                val bar = target as DefaultTimeBar
                // The parameter type must be the primitive boolean for getDeclaredMethod to match
                // the declared signature.
                val step = DefaultTimeBar::class.java.getDeclaredMethod("stopScrubbing", Boolean::class.javaPrimitiveType)
                step.isAccessible = true
                step.invoke(bar, false)
            }

            7 -> {
                (target as SystemUiTouchFilter).reset()
            }

            8 -> deliverMessage()

            9 -> {
                val ci = target as CallbackSet
                val cb = ci.listener
                // The listener is called with null only when one is set.
                cb?.invoke(null)
            }

            10 -> {
                (target as PageBar).requestInitialFocus()
            }

            11 -> {
                val sp = target as SearchPanel
                val etKeyword = sp.inputField
                etKeyword.requestFocus()
                // Focus is requested before the keyboard, since showSoftInput acts on the view
                // that takes the input.
                val imm = sp.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(etKeyword, InputMethodManager.SHOW_IMPLICIT)
            }

            12 -> {
                (target as ProtoWriter).flush()
            }

            13 -> {
                (target as HintBannerOverlay).hide(true)
            }

            14 -> {
                val owner = target as GlideImageLoader
                // With no tracked requests there is nothing to refresh or preload.
                if (owner.viewRequests.isEmpty()) {
                    return
                }
                // Either missing view ends the pass.
                val scrollView = owner.requestOptions.get() as ScrollView? ?: return
                val content = owner.transitionOptions.get() as ViewGroup? ?: return
                // A scroll view that has not been laid out has height 0 and would put every child
                // inside the window, so the pass is skipped.
                val viewH = scrollView.height
                if (viewH <= 0) {
                    return
                }
                val scrollY = scrollView.scrollY
                val bottomY = scrollY + viewH
                val r90 = viewH / 2
                val r140 = viewH * 3
                val r160 = viewH * 2
                val n = content.childCount
                for (i in 0 until n) {
                    val child = content.getChildAt(i) ?: continue
                    val bottom = child.bottom
                    val top = child.top
                    // Visible window [scrollY, scrollY + viewH]. Children within half a height of
                    // it are refreshed with false. Children more than a full height away are
                    // refreshed with true. Those in between are left as they are. Example: viewH
                    // 1000, scrollY 2000: a child at top 3400 is refreshed with false, at 3600
                    // skipped, at 4100 refreshed with true.
                    if (bottom >= scrollY - viewH && top <= bottomY + viewH) {
                        if (bottom >= scrollY - r90 && top <= bottomY + r90) {
                            owner.refreshViews(child, false)
                        }
                    } else {
                        owner.refreshViews(child, true)
                    }
                    // The same banding by child index uses wider margins. Within 2 heights
                    // errorPlaceholder is invoked, beyond 3 heights loadingPlaceholder is invoked,
                    // and between 2 and 3 neither is.
                    if (bottom >= scrollY - r140 && top <= bottomY + r140) {
                        if (bottom >= scrollY - r160 && top <= bottomY + r160) {
                            owner.errorPlaceholder?.invoke(i)
                        }
                    } else {
                        owner.loadingPlaceholder?.invoke(i)
                    }
                }
            }

            15 -> {
                val panel = target as ManagerPanelView
                val saveResults = if (panel.isLocalFavorites) {
                    val out = ArrayList<SaveResult>()
                    for (folder in LocalFavorites.getAllVideos() as List<LocalFavVideo>) {
                        val nodes = folder.nodes as List<LocalFavNode>
                        val bookmarks = ArrayList<LocalFavNode>()
                        for (n in nodes) {
                            // An empty screenshotRel marks a bookmark; the next loop takes the
                            // rest as screenshots, so each node lands in exactly one group.
                            if (n.screenshotRel.length == 0) bookmarks.add(n)
                        }
                        val screenshots = ArrayList<LocalFavNode>()
                        for (n in nodes) {
                            if (n.screenshotRel.length > 0) screenshots.add(n)
                        }

                        if (bookmarks.isNotEmpty()) {
                            // Each non-empty group becomes one entry keyed by its newest
                            // createdAt. Its item carries the group size and its oldest createdAt
                            // divided by 1000.
                            val newest = bookmarks.maxOf { it.createdAt }
                            val count = bookmarks.size
                            val oldest = bookmarks.minOfOrNull { it.createdAt } ?: 0L
                            val video = VideoItem(
                                folder.bvid, folder.title, folder.pic, folder.ownerName, "", folder.ownerMid, 0L, 0L,
                                folder.duration, 0L, 0L, 0L, "", "", "", "", "", emptyList<String>(), 0L, 0, 0, 0, "", "",
                                0, 0L, 0L, false, false, 0L, "", "", "", false, "", 0, "", "", 0L, "",
                                true, count, oldest / 1000L, 0, "", "bookmark",
                                false, "", "", false, false, false, 0, false
                            )
                            out.add(SaveResult(newest, video))
                        }
                        if (screenshots.isNotEmpty()) {
                            val newest = screenshots.maxOf { it.createdAt }
                            // Only the screenshot group is sorted, and its first element's
                            // screenshotRel becomes the badge.
                            val qualities = screenshots.sortedWith(KeyComparator2(27))
                            val count = qualities.size
                            val oldest = qualities.minOfOrNull { it.createdAt } ?: 0L
                            val badge = qualities.firstOrNull()?.screenshotRel ?: ""
                            val video = VideoItem(
                                folder.bvid, folder.title, folder.pic, folder.ownerName, "", folder.ownerMid, 0L, 0L,
                                folder.duration, 0L, 0L, 0L, "", "", "", "", "", emptyList<String>(), 0L, 0, 0, 0, "", "",
                                0, 0L, 0L, false, false, 0L, "", "", "", false, "", 0, "", "", 0L, "",
                                true, count, oldest / 1000L, qualities.size, badge, "screenshot",
                                false, "", "", false, false, false, 0, false
                            )
                            out.add(SaveResult(newest, video))
                        }
                    }
                    // The entries are ordered by SortComparator(2) on the key pair, and only the
                    // VideoItems are kept.
                    out.sortedWith(SortComparator(2)).map { it.second }
                } else {
                    (OfflineCache.getAllEntries(panel.context) as List<DownloadEntry>).map { entry ->
                        val ctx = panel.context
                        val state = entry.state
                        // The NAS badge is used only when remoteBase is non-blank and the state is
                        // exactly completed. Otherwise the localized state is used.
                        val overrideState = if (entry.remoteBase.isBlank() || state != "completed") {
                            OfflineCache.localizedState(ctx, state)
                        } else {
                            ctx.getString(R.string.offline_cache_badge_nas)
                        }
                        val quality = OfflineCache.formatBytes(entry.totalBytes)
                        val parts = listOf(overrideState, entry.qualityLabel, quality).filter {
                            !it.isBlank()
                        }
                        // Blank parts are dropped before joining, so a missing label leaves no
                        // empty gap: "A", "" and "B" give "A · B".
                        val dir = parts.joinToString(" · ")
                        VideoItem(
                            bvid = entry.bvid,
                            title = entry.title,
                            pic = entry.pic,
                            ownerName = dir,
                            ownerFace = entry.ownerFace,
                            ownerMid = entry.ownerMid,
                            view = entry.totalBytes,
                            danmaku = 0L,
                            duration = entry.durationSec,
                            pubdate = entry.updatedAtMs / 1000L,
                            cid = entry.cid,
                            aid = entry.aid,
                            badge = overrideState,
                            rcmdTag = entry.qualityLabel,
                            isOfflineCache = true,
                            offlineId = entry.id,
                            offlineCacheState = entry.state
                        )
                    }
                }

                // The list is built where this task runs, then handed to the panel through its
                // handler.
                panel.handler.post(WorkerTask(panel, saveResults, 8))
            }

            16 -> {
                val arg = target as ProgressRingView
                // Resetting alpha and progress after hiding means the ring starts from full
                // opacity and zero progress when shown again.
                arg.setVisibility(View.GONE)
                arg.setAlpha(1.0f)
                arg.setProgress(0.0f)
            }

            17 -> {
                val panel = target as PgcDetailActivity
                for (adapter in panel.episodeAdapters) {
                    adapter.notifyDataSetChanged()
                }
                val focused = panel.episodeLists.getOrNull(panel.sectionIndex)
                // The current section's list scrolls to episodeFocusIndex; a missing section skips
                // the scroll.
                focused?.scrollToPosition(panel.episodeFocusIndex)
                panel.updateSortAndPageButtons()
                if (panel.hasEpisodeId) {
                    val pendingRecycler = panel.episodeLists.getOrNull(panel.sectionIndex)
                    // The follow-up is posted to the recycler, so it runs on a later loop turn,
                    // after the refresh and scroll requested above.
                    pendingRecycler?.post(WorkerTask(pendingRecycler, panel, 28))
                }
            }

            18 -> {
                val root = target as PgcHomeView
                val viewAdapter = root.contentAdapter
                // A detached or empty grid gets no selection.
                if (!root.isAttachedToWindow || viewAdapter.getItemCount() == 0) {
                    return
                }
                val grid = root.contentGrid ?: return
                val focused = grid.findFullyVisiblePosition()
                    .takeIf { it != -1 && it < viewAdapter.getItemCount() }
                    ?: 0
                grid.selectPosition(focused, true)
            }

            19 -> {
                (target as ScrollView).fullScroll(130)
            }

            20 -> {
                (target as PlayerControlView).hide()
            }

            21 -> {
                (target as PlayerView).invalidate()
            }

            22 -> {
                val popup = target as PopupWindow
                // A popup that isn't showing has no window to dim.
                if (!popup.isShowing) {
                    return
                }
                val rootView = popup.contentView.rootView
                // Only a root whose layout params are WindowManager params can be updated;
                // otherwise nothing changes.
                val lp = rootView.layoutParams as? WindowManager.LayoutParams ?: return
                lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                // A lighter dim in the light theme: 0.35 versus 0.60.
                lp.dimAmount = if (AppPrefs.isLightTheme()) 0.35f else 0.60f
                val windowManager = rootView.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                // The window keeps its old dim until updateViewLayout applies the changed params.
                windowManager?.updateViewLayout(rootView, lp)
            }

            23 -> {
                val server = target as ServerSocket
                try {
                    // accept() blocks, so this loop holds its thread for as long as the server
                    // runs. Each client is handled on its own new thread.
                    while (RemoteInputServer.running) {
                        try {
                            val socket = server.accept()
                            Thread(ClientHandler(socket, 2), "RemoteInputClient").start()
                        } catch (ignored: Exception) {
                            // An accept failure after running turns false ends the loop. While
                            // still running, the failure is ignored and the loop goes on.
                            if (!RemoteInputServer.running) return
                        }
                    }
                } catch (e: Exception) {
                    // Errors outside the accept call end the loop and are only logged.
                    Log.w("RemoteInputServer", "server error", e)
                }
            }

            24 -> {
                @Suppress("UNCHECKED_CAST")
                val headers = target as Map<String, String>
                // With no latest request the headers are dropped.
                val poll = RemoteInputServer.latestRequest() ?: return
                poll.setHeaders(headers)
            }

            25 -> {
                val remoteView = target as KeyFrameLayout
                remoteView.requestFocus()
            }

            26 -> {
                val adapter = target as DanmakuTask
                adapter.invoke()
            }

            27 -> {
                val adapter = target as SearchController
                // The keyboard is requested only when not private and the input already has focus.
                // The 1 passed is InputMethodManager.SHOW_IMPLICIT.
                if (!adapter.isPrivate) {
                    val input = adapter.input as android.widget.EditText
                    if (input.hasFocus()) {
                        val imm = adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.showSoftInput(input, 1)
                    }
                }
            }

            28 -> {
                val settingsActivity = target as SettingsPanel
                val container = settingsActivity.container
                val tabs = ArrayList<View>()
                // Focusables are collected in the order addFocusables reports them, and the first
                // gets focus. An empty container does nothing.
                container.addFocusables(tabs, View.FOCUS_DOWN)
                val arg = tabs.firstOrNull()
                arg?.requestFocus()
            }

            else -> {
                val player = target as ContentGridView
                // The pending focus position is selected without the true flag used in kind 18.
                player.gridView.selectPosition(player.pendingFocusPosition, false)
            }
        }
    }

    /** Runs a media3 object's own private no-argument step on [owner] (kinds 1, 3, 4 and 5). */
    private fun libraryStep(owner: Any, type: Class<*>, name: String) {
        // getDeclaredMethod searches only type itself and throws NoSuchMethodException if name
        // isn't declared there. Exceptions thrown by the step reach the caller wrapped in
        // InvocationTargetException.
        val method = type.getDeclaredMethod(name)
        method.isAccessible = true
        method.invoke(owner)
    }
}
