/*
 * Carries out one small job per instance when run, picked by taskId, with receiver, argument and
 * extra cast to whatever that job needs. The jobs include sizing and scrolling fixes that read
 * laid-out view geometry, late responses that are dropped if the screen has moved on, the usage
 * tracker's restore and snapshot steps, a timed overlay that dims the screen around one view, and
 * two calls into media3 private steps by reflection. Kinds share no state with each other; each
 * reads and writes only the objects it was given. Passing values of the wrong type for a kind
 * makes run throw ClassCastException.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.video.VideoRendererEventListener

import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.PgcDetailActivity
import com.elvetix.bt.R
import com.elvetix.bt.UpSpaceActivity
import com.elvetix.bt.VideoDetailActivity

import org.json.JSONObject

class TaskRunnable2(
    val receiver: Any?,
    val argument: Any?,
    val extra: Any?,
    val taskId: Int
) : Runnable {

    /**
     * Builds kind 9: the tab container, selected index and panel become receiver, argument and
     * extra, in the order kind 9 casts them.
     */
    constructor(
        tabContainer: LinearLayout,
        selectedTab: MutableInt,
        dims: SettingsPanel2,
        panel: LinearLayout
    ) : this(tabContainer, selectedTab, panel, taskId = 9)

    override fun run() {
        when (taskId) {
            0 -> {
                val activity = receiver as NativePlayerActivity
                val ids = argument as List<Int>
                val id = extra as Int
                activity.playlist = ids
                // An id absent from the list gives indexOf -1, which is stored as is.
                activity.playlistIndex = ids.indexOf(id)
                activity.playlistOffset = 0
                // Playlist, index and offset are all set before reloadPlaylist is called.
                activity.reloadPlaylist()
            }
            // Caps the episode list height to the room left in the content scroll below the
            // container. Example: scroll height 1000 with no padding, container top 300, container
            // padding 20 + 20 and a 60 px tab row give 1000 - 300 - 100 = 600; if the minimum is
            // 200 px the height stays 600, then it is capped again by episodeListMaxHeight.
            1 -> {
                val activity = receiver as PgcDetailActivity
                val container = argument as LinearLayout
                val listView = extra as MaxHeightRecyclerView2
                if (!activity.isFinishing()) {
                    val visibleHeight = activity.contentScroll.height -
                            activity.contentScroll.paddingTop -
                            activity.contentScroll.paddingBottom
                    // Before the scroll view is laid out its height is 0, so nothing changes.
                    if (visibleHeight > 0) {
                        val topOnScreen = container.top
                        val tabHeight = if (container.childCount > 0) {
                            container.getChildAt(0).height
                        } else 0
                        val bottomPadding =
                            container.paddingTop + container.paddingBottom + tabHeight
                        val available = visibleHeight - topOnScreen - bottomPadding
                        val minDpPx =
                            (AppPrefs.episodeMinUsableHeightDp() * VideoDetailActivity.uiScale).toInt()
                        // The list never goes below the minimum usable height, even if that pushes
                        // it past the visible area.
                        val maxHeight = if (available < minDpPx) minDpPx else available
                        val cap = Math.min(activity.episodeListMaxHeight, maxHeight)
                        // The list is relaid out only when the cap changes; a cap of 0 or less
                        // leaves it untouched.
                        if (cap > 0 && listView.maxHeightPx != cap) {
                            listView.maxHeightPx = cap
                            listView.requestLayout()
                        }
                    }
                }
            }
            // Scrolls the horizontal tab strip so the active tab sits in the middle.
            2 -> {
                val panel = receiver as CommentPanel
                val tabContainer = argument as LinearLayout
                val scrollView = extra as HorizontalScrollView
                // A negative episodeOffset encodes a child index: -1 gives child 0, -3 gives child
                // 2; otherwise pageOffset is the index.
                val activeChildIndex = if (panel.episodeOffset < 0)
                    (-panel.episodeOffset) - 1
                else
                    panel.pageOffset
                // getChildAt returns null for an out-of-range index, and the job then ends.
                val target = tabContainer.getChildAt(activeChildIndex) ?: return
                val childLeft = target.left
                val visibleLeft = scrollView.scrollX
                val visibleRight = visibleLeft + scrollView.width
                // 只在目标不完全可见时滚动
                if (target.right > visibleRight || target.left < visibleLeft) {
                    // Centering example: tab left 500, tab width 100 and strip width 400 give 500
                    // - 200 + 50 = 350; tabs near the start give a negative target, which becomes
                    // 0.
                    val scrollTarget = childLeft - scrollView.width / 2 + target.width / 2
                    scrollView.smoothScrollTo(if (scrollTarget < 0) 0 else scrollTarget, 0)
                }
            }
            // Keeps the focused comment row visible: the first row scrolls to the top, the last to
            // the bottom, any other row is brought on screen with 14 dp of room above and below
            // it.
            3 -> {
                val panel = receiver as CommentPanel
                val sc = argument as ScrollView
                val focusedView = extra as View
                val peekPadding = (14 * panel.density).toInt()
                when (panel.selectedIndex) {
                    0 -> sc.smoothScrollTo(0, 0)
                    (panel.itemViews as List<*>).size - 1 -> {
                        val child = sc.getChildAt(0)
                        sc.smoothScrollTo(0, child?.height ?: 0)
                    }
                    else -> {
                        val rect = Rect(
                            0,
                            -peekPadding,
                            focusedView.width,
                            focusedView.height + peekPadding
                        )
                        // The rectangle is in the focused view's own coordinates, so its negative
                        // top asks for the peek space above it; true makes the scroll immediate.
                        focusedView.requestRectangleOnScreen(rect, true)
                    }
                }
            }
            4 -> {
                val panel = receiver as CommentPanel
                val replyData = argument as JSONObject
                val page = extra as JSONObject
                // 面板已切换到其他模式时丢弃陈旧响应
                if (panel.mode == PageTab.COMMENTS && panel.currentUserId != 0L) {
                    panel.applyReplyPage(replyData, page)
                }
            }
            5 -> {
                // PlayerView's surface-sync register step (media3's SurfaceSyncGroupCompatV34,
                // private there): the surface view joins a sync group and the view is redrawn.
                val binder = receiver as Any
                val sfv = argument as SurfaceView
                val activity = extra as Runnable
                // Class.forName and getDeclaredMethod throw if media3 has no class or method by
                // these names.
                libraryStep(binder, Class.forName("androidx.media3.ui.PlayerView\$SurfaceSyncGroupCompatV34"),
                    "lambda\$postRegister\$1", SurfaceView::class.java, sfv, Runnable::class.java, activity)
            }
            6 -> {
                // The search page's suggestions for a query (ViewTask3 3 posts them): shown only
                // while the query is still the one they were fetched for.
                val container = receiver as BlurContainer
                val key = argument as String
                val items = extra as Collection<String>
                val current = container.query
                val pending = container.suggestWords
                // The query is trimmed before the comparison, so a query of " cat " accepts
                // suggestions fetched for "cat".
                if (current.trim() == key) {
                    // The suggestions replace the old ones rather than adding to them.
                    pending.clear()
                    pending.addAll(items)
                    container.updateHotAndSuggestions()
                }
            }
            // Shows a brief banner, with the download-success text when no message is given, then
            // runs the settings refresh callbacks.
            7 -> {
                val banner = receiver as BannerView
                val message = argument as String?
                val dims = extra as SettingsPanel2
                BannerView.showTextBriefly(banner,
                    message ?: dims.context.getString(R.string.settings_sw_video_download_ok)
                )
                dims.runRefreshCallbacks()
            }
            8 -> {
                val cacheTextView = receiver as TextView
                val dims = argument as SettingsPanel2
                val text = extra as String
                // The cache size text is placed into the formatted cache label.
                cacheTextView.text = dims.context.getString(R.string.settings_other_cache_current, text)
            }
            9 -> {
                SettingsPanel2.requestFirstFocus(receiver as LinearLayout, argument as MutableInt, extra as LinearLayout)
            }
            // Moves a dragged view so it follows the touch point. Example: event.x 300 with
            // offsetX 40 puts the view's left at 260; a view laid out at left 200 gets
            // translationX 60.
            10 -> {
                val view = receiver as View
                val event = argument as MotionEvent
                val layout = extra as ReorderGridLayout
                val gridLeft = event.x - layout.offsetX
                val gridTop = event.y - layout.offsetY
                view.translationX = gridLeft - view.left
                view.translationY = gridTop - view.top
            }
            11 -> {
                val search = receiver as BiliSpaceSearch
                val activity = argument as UpSpaceActivity
                val editText = extra as EditText
                // The keyboard is requested only if the search panel is still showing when this
                // runs.
                if (search.isPanelShowing()) {
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            12 -> {
                // A backup's usage statistics restored while the tracker runs (BackupItem 5 posts
                // it on the tracker's thread): the backup's files (name -> bytes) go into
                // files/usage_stats, then the tracker loads them as UsageStatsTask 1 does: the
                // per-day totals and today's transitions, the day figures, today's samples, the
                // baselines and the foreground session.
                val controller = receiver as AppSharedController
                val raw = argument as MutableMap<String, *>
                val callback = extra as ActionCallback
                // Pending sampler runs are removed before the maps are rebuilt; the timer restarts
                // at the end only under the tracking conditions.
                controller.handler.removeCallbacks(controller.samplerTask)
                controller.buckets.clear()
                controller.samples.clear()
                controller.dirty = false
                // The import result is not used until the callback at the end.
                val migrated = ViewUtils.importUsageStats(controller.context, raw)
                controller.buckets.putAll(controller.loadDayStats())
                val now = System.currentTimeMillis()
                val today = MediaHelper.formatTimestamp(now)
                // The tracker's next save writes these back, so they come from the restored files.
                controller.usageMap.clear()
                controller.usageMap.putAll(AppSharedController.loadUsageMap(controller.context))
                controller.dailyMap.clear()
                val todayEntries = AppSharedController.loadDailyEntries(controller.context, today)
                // Today's entries and samples are added only when non-empty, so no empty entry is
                // made for today.
                if (todayEntries.isNotEmpty()) controller.dailyMap[today] = todayEntries
                val todaySamples = controller.loadSamples(today)
                if (todaySamples.isNotEmpty()) controller.samples[today] = todaySamples
                // 优先使用持久化的最近活跃时间作为基线，缺失时退回当前时间
                val persisted = AppSharedController.loadUsageStats(controller.context)
                // A missing or non-positive persisted firstSeen falls back to now.
                val baseline = persisted?.firstSeen?.takeIf { it > 0L } ?: now
                controller.stats.firstSeen = baseline
                controller.stats.resetTime = now
                // These are set to now only while tracking is on, and to 0 otherwise.
                controller.session.startMs = if (controller.trackingEnabled && controller.startedCount > 0) now else 0L
                controller.session.lastMs = if (controller.trackingEnabled && controller.loaded) now else 0L
                // 累计总量从持久化恢复，缺失时为 -1
                controller.stats.rxBase = persisted?.rxBase ?: -1L
                controller.stats.txBase = persisted?.txBase ?: -1L
                controller.stats.lastRx = persisted?.lastRx ?: -1L
                controller.stats.lastTx = persisted?.lastTx ?: -1L
                // The counters get the same four baselines, -1 included where nothing was
                // persisted.
                controller.counters.resetBaseline(
                    controller.stats.rxBase,
                    controller.stats.txBase,
                    controller.stats.lastRx,
                    controller.stats.lastTx
                )
                // Same condition as session.startMs above, so the timer runs only when a session
                // start was recorded.
                if (controller.trackingEnabled && controller.startedCount > 0) {
                    controller.startTimer()
                }
                // The callback gets the import result after all maps and baselines are reloaded.
                callback.invoke(migrated)
            }
            // Builds a statistics snapshot for one day and posts it to mainHandler as
            // TaskDispatcher kind 25 for the updater.
            13 -> {
                val controller = receiver as AppSharedController
                val targetDay = argument as String?
                val updater = extra as UsageStatsUpdater
                val now = System.currentTimeMillis()
                if (controller.detailedMetrics) {
                    controller.recordDetailed(now)
                }
                val todayDate = MediaHelper.formatTimestamp(System.currentTimeMillis())
                // A null targetDay means today.
                val day = targetDay ?: todayDate
                // A day with no bucket gets a new, empty DayStats that is not stored in buckets.
                val today = controller.buckets[day] as DayStats? ?: DayStats(day)
                val days = controller.buckets.values.map { it as DayStats }.sortedBy { it.day }
                // Today's samples come from memory, copied with toList so the snapshot keeps this
                // list; other days are loaded with loadSamples.
                val samples = if (day == todayDate) {
                    (controller.samples[day] as List<*>?)?.toList() ?: emptyList()
                } else {
                    controller.loadSamples(day)
                }
                val snapshot = StatsSnapshot(
                    now,
                    day,
                    today.snapshot(),
                    ArrayList(days.map { it.snapshot() }),
                    samples,
                    controller.detailedMetrics,
                    controller.idleThresholdMs,
                    controller.estimateDiskBytes()
                )
                controller.mainHandler.post(TaskDispatcher(updater, snapshot, 25))
            }
            // Dims the whole screen except the anchor view, shows the hint in a banner next to it,
            // and removes the overlay after 3 seconds.
            14 -> {
                val activity = receiver as VideoDetailActivity
                val anchor = argument as View
                val hint = extra as String
                if (!activity.isFinishing && anchor.isAttachedToWindow) {
                    val width = activity.rootFrame.width
                    val height = activity.rootFrame.height
                    if (width > 0 && height > 0) {
                        val hole = Rect()
                        anchor.getDrawingRect(hole)
                        // The anchor's bounds are converted into rootFrame coordinates, then inset
                        // by a negative amount, which grows the hole by 8 scaled px on every side.
                        activity.rootFrame.offsetDescendantRectToMyCoords(anchor, hole)
                        hole.inset(
                            -(8 * VideoDetailActivity.uiScale).toInt(),
                            -(8 * VideoDetailActivity.uiScale).toInt()
                        )
                        // A hole entirely below or above the root frame ends the job without an
                        // overlay.
                        if (hole.top >= height || hole.bottom <= 0) return
                        // A black mask at alpha 130 of 255 in the light theme and 200 in the dark
                        // theme.
                        val maskColor = Color.argb(if (AppPrefs.isLightTheme()) 130 else 200, 0, 0, 0)
                        // 挖空区域限制在根布局范围内
                        val clip = Rect(
                            hole.left.coerceIn(0, width),
                            hole.top.coerceIn(0, height),
                            hole.right.coerceIn(0, width),
                            hole.bottom.coerceIn(0, height)
                        )
                        val gapPx = (12 * VideoDetailActivity.uiScale).toInt()
                        val bannerHeightPx = (60 * VideoDetailActivity.uiScale).toInt()
                        val over = FrameLayout(activity)
                        // Four blocks surround the hole. Example in a 1080 x 1920 frame with clip
                        // (100, 500, 400, 700): full-width bands 0-500 and 700-1920, then side
                        // strips 0-100 and 400-1080 covering rows 500-700.
                        activity.addColoredBlock(
                            over, maskColor,
                            0, 0, width, clip.top
                        )
                        activity.addColoredBlock(
                            over, maskColor,
                            0, clip.bottom, width, height
                        )
                        activity.addColoredBlock(
                            over, maskColor,
                            0, clip.top, clip.left, clip.bottom
                        )
                        activity.addColoredBlock(
                            over, maskColor,
                            clip.right, clip.top, width, clip.bottom
                        )
                        val bannerView = BannerView(activity)
                        val params =
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                            )
                        params.leftMargin = clip.left
                        val below = clip.bottom + gapPx
                        // The banner goes below the hole if it fits. Otherwise it is
                        // bottom-aligned above the hole: with height 1920, clip top 1700, gap 12
                        // and banner 60, bottomMargin is 1920 - 1700 + 12 = 232, capped at 1860 so
                        // the banner stays on screen.
                        if (below + bannerHeightPx <= height) {
                            params.topMargin = below
                        } else {
                            params.gravity = Gravity.BOTTOM
                            val bottomValue = height - clip.top + gapPx
                            val maxBottom = height - bannerHeightPx
                            params.bottomMargin = if (bottomValue > maxBottom) maxBottom else bottomValue
                        }
                        over.addView(bannerView, params)
                        activity.rootFrame.addView(
                            over, FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                        // The delayed removal reads commentContainer when it fires, not the local
                        // overlay.
                        activity.commentContainer = over
                        over.alpha = 0f
                        // The overlay fades in over 200 ms while the banner shows the hint.
                        over.animate().alpha(1f).setDuration(200).start()
                        bannerView.showPersistent(hint)
                        activity.mainHandler.postDelayed({
                            if (!activity.isFinishing) {
                                (activity.commentContainer as? FrameLayout)?.let { ov ->
                                    activity.rootFrame.removeView(ov)
                                }
                                activity.commentContainer = null
                            }
                        }, 3000)
                    }
                }
            }
            // Shows the extra details panel once any line of the info text is ellipsized; before
            // the text is laid out its layout is null and nothing happens.
            15 -> {
                val tvInfo = receiver as TextView
                val activity = argument as VideoDetailActivity
                val panelRight = extra as LinearLayout?
                val layout = tvInfo.layout
                if (layout != null) {
                    for (line in 0 until layout.lineCount) {
                        if (layout.getEllipsisCount(line) > 0) {
                            activity.detailsShown = true
                            panelRight?.setVisibility(View.VISIBLE)
                            break
                        }
                    }
                }
            }
            // Same height cap as kind 1, except that with danmaku shown the room is measured from
            // focusPosition: scroll height 1600 with focusPosition 400 leaves 1200.
            16 -> {
                val activity = receiver as VideoDetailActivity
                val container = argument as LinearLayout
                val listView = extra as MaxHeightRecyclerView
                if (!activity.isFinishing) {
                    val space = if (activity.danmakuShown)
                        activity.contentScroll.height - activity.focusPosition
                    else
                        activity.contentScroll.height - activity.contentScroll.paddingTop -
                                activity.contentScroll.paddingBottom
                    if (space > 0) {
                        val topOnScreen = container.top
                        val tabHeight = if (container.childCount > 0) {
                            container.getChildAt(0).height
                        } else {
                            0
                        }
                        val bottomPadding =
                            container.paddingTop + container.paddingBottom + tabHeight
                        val available = space - topOnScreen - bottomPadding
                        val minDpPx = (AppPrefs.episodeMinUsableHeightDp() * VideoDetailActivity.uiScale).toInt()
                        val maxHeight = if (available < minDpPx) minDpPx else available
                        val cap = Math.min(activity.episodeListMaxHeight, maxHeight)
                        if (cap > 0 && listView.maxHeightPx != cap) {
                            listView.maxHeightPx = cap
                            listView.requestLayout()
                        }
                    }
                }
            }
            // Refreshes episode publish dates from archiveMap, keyed by aid; episodes missing from
            // the map are skipped.
            17 -> {
                val activity = receiver as VideoDetailActivity
                val archiveMap = argument as Map<Long, Long>
                val season = extra as UgcSeason
                val defaultEpisodes = activity.episodes
                if (!activity.isFinishing) {
                    var updated = 0
                    for (i in defaultEpisodes.indices) {
                        val freshPubdate = archiveMap[defaultEpisodes[i].aid] ?: continue
                        val qs = defaultEpisodes[i]
                        if (qs.pubdate != freshPubdate) {
                            // A new Episode is built with every field copied except pubdate, and
                            // replaces the old one in place.
                            defaultEpisodes[i] =
                                Episode(
                                    qs.title,
                                    qs.cid,
                                    qs.aid,
                                    qs.bvid,
                                    qs.page,
                                    qs.duration,
                                    qs.cover,
                                    qs.viewCount,
                                    qs.danmakuCount,
                                    freshPubdate,
                                    qs.partCount
                                )
                            updated++
                        }
                    }
                    // The adapter is notified only when at least one date changed, but the count
                    // is logged every time.
                    if (updated > 0) activity.episodeAdapter?.notifyDataSetChanged()
                    Log.w(
                        "VideoDetail",
                        "getSeasonArchivePubdates source=app transport=http seasonId=" + season.seasonId +
                                " matched=" + updated + " episodes=" + defaultEpisodes.size
                    )
                }
            }
            else -> {
                // media3's video event dispatcher step (private there): the player's listener takes
                // the new input format (the player keeps it, the analytics collector sends 1017).
                val dispatcher = receiver as VideoRendererEventListener.EventDispatcher
                // Every taskId not listed above comes here, including negative numbers.
                val format = argument as Format
                val call = extra as DecoderReuseEvaluation?
                libraryStep(dispatcher, VideoRendererEventListener.EventDispatcher::class.java,
                    "lambda\$inputFormatChanged\$2", Format::class.java, format, DecoderReuseEvaluation::class.java, call)
            }
        }
    }

    /** Runs a media3 object's own private two-argument step on [owner] (kind 5 and the default kind). */
    private fun libraryStep(owner: Any, type: Class<*>, name: String, firstType: Class<*>, first: Any?, secondType: Class<*>, second: Any?) {
        // getDeclaredMethod looks only at methods declared on type itself; setting isAccessible
        // allows the private call, and an exception thrown inside comes back wrapped in
        // InvocationTargetException.
        val method = type.getDeclaredMethod(name, firstType, secondType)
        method.isAccessible = true
        method.invoke(owner, first, second)
    }
}
