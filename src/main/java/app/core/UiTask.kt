/*
 * Applies the result of a background operation to a screen. It works as a Runnable that holds a
 * target, a payload, a boolean and a kind code, and run branches on the kind. Each branch casts
 * the target and payload to the types that kind needs, so a mismatched kind throws
 * ClassCastException. The boolean means something different in each branch: append versus first
 * page, success versus failure, send after filling, or followed state. Most branches return early
 * when the host is finishing or detached, then update the lists the target owns, refresh adapters
 * or views, and show a toast. Because run touches views and toasts, it has to run on the thread
 * that owns those views.
 */
package app.core

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.LivePlayerActivity
import com.elvetix.bt.NativePlayerActivity
import com.elvetix.bt.PgcDetailActivity
import com.elvetix.bt.R
import com.elvetix.bt.UpSpaceActivity
import com.elvetix.bt.VideoDetailActivity
import java.io.File
import java.util.Collections
import org.json.JSONObject

/**
 * The payload and refresh fields are read only inside run, where kind decides how each one is
 * interpreted.
 */
class UiTask(val target: Any?, val payload: Any?, val refresh: Boolean, val kind: Int) : Runnable {

    /**
     * Same fields as the primary constructor, with the refresh and payload arguments in swapped
     * order.
     */
    constructor(target: Any?, refresh: Boolean, payload: Any?, kind: Int) : this(target, payload, refresh, kind)

    /**
     * Always produces a kind 7 task, which reports the result of adding follow groups back to the
     * picker panel.
     */
    constructor(refresh: Boolean, target: GroupPickerPanel, payload: ArrayList<Map<String, Any>>) : this(target, payload, refresh, 7)

    override fun run() {
        // Kinds 11 and 13 apply uploader info only when the side or comment panel is currently in
        // this mode.
        val la = PageTab.UP
        // Any kind not listed, including values above 21, falls into the else branch, which casts
        // the target to WatchStatsView.
        when (kind) {
        0 -> {
            val z = target as ChapterAdapter
            val json = payload as JSONObject?
            val activity = z.activity
            val items = z.comments
            // A result for a closed screen or an inactive adapter is dropped before anything is
            // cleared, so the previous list stays as it was.
            if (activity.isFinishing || !z.active) {
                return
            }

            // 首页加载时，清空列表和盖楼缓存
            if (!refresh) {
                // When refresh is false the result is treated as the first page: the comment list
                // and every nested-reply cache are emptied first.
                items.clear()
                z.replyLists.clear()
                z.counts.clear()
                z.firstPages.clear()
                z.pageIndexes.clear()
                z.positions.clear()
                z.expandedPositions.clear()
                z.collapsed.clear()
            }

            // The loading flag is cleared before the null check, so a failed request still lets
            // the next page be requested.
            z.loading = false

            // A null payload means the request failed. On a first page, notifyInserted(0) redraws
            // the now-empty list. On an append nothing changes.
            if (json == null) {
                if (!refresh) {
                    z.notifyInserted(0)
                }
                return
            }

            val cursor = json.optJSONObject("cursor")
            val paginationReply = cursor?.optJSONObject("pagination_reply")
            // A missing cursor or offset gives an empty string. That sets hasMore to false and
            // stops further paging.
            val nextOffset: String = paginationReply?.optString("next_offset", "").orEmpty()
            z.nextOffset = nextOffset
            z.hasMore = nextOffset.isNotEmpty()

            // 读取评论总数并更新标题
            if (!refresh) {
                // The total comes only from the first page, so later pages cannot overwrite the
                // header count.
                val allCount = cursor?.optInt("all_count", 0) ?: 0
                z.commentCount = allCount
                z.countView?.text = activity.getString(R.string.common_comments_with_count, allCount)
            }

            // 解析置顶评论（仅首页）
            if (!refresh) {
                val topReplies = json.optJSONArray("top_replies")
                if (topReplies != null && topReplies.length() > 0) {
                    // Pinned ids are collected so that the same comment is not listed twice when
                    // it also appears among the normal replies.
                    val pinnedRpids = LinkedHashSet<Long>()
                    val length1 = topReplies.length()
                    for (j in 0 until length1) {
                        val obj = topReplies.optJSONObject(j) ?: continue
                        // The marker is written into the parsed object itself, so anything holding
                        // this JSONObject later can see that it is pinned.
                        obj.put("_pinned", true)
                        pinnedRpids.add(obj.optLong("rpid", 0L))
                        items.add(obj)
                    }
                    // 追加普通评论，跳过重复 rpid
                    val replies = json.optJSONArray("replies")
                    val length2 = replies?.length() ?: 0
                    for (k in 0 until length2) {
                        val reply = replies?.optJSONObject(k) ?: continue
                        // Example: pinned rpids {5} and replies [5, 6] give items [pinned 5, 6]. A
                        // reply without an rpid reads as 0 and is also skipped if a pinned entry
                        // lacked one.
                        if (reply.optLong("rpid", 0L) in pinnedRpids) continue
                        items.add(reply)
                    }
                    // Returning here keeps the regular path below from adding the replies a second
                    // time.
                    z.notifyInserted(0)
                    return
                }
            }

            // 常规（无置顶）加载
            val replies = json.optJSONArray("replies")
            // Empty replies on a first page still notify, so the cleared list redraws. An empty
            // append changes nothing.
            if (replies == null || replies.length() == 0) {
                if (!refresh && items.isEmpty()) {
                    z.notifyInserted(0)
                }
                return
            }

            // Example: with 20 comments already loaded, an appended page of 20 notifies from
            // position 20.
            val start = if (refresh) items.size else 0  // refresh=追加时从当前末尾开始；首页加载时 items 已清空为 0
            val length3 = replies.length()
            for (l in 0 until length3) {
                // Unlike the pinned loop, getJSONObject throws if an entry is not an object.
                items.add(replies.getJSONObject(l))
            }
            z.notifyInserted(start)
        }
        1 -> {
            val z = target as ChapterAdapter
            val s1 = payload as String
            // The cursor is placed after the new text. With refresh set, the adapter also
            // recomputes its input state.
            z.inputView?.setText(s1)
            z.inputView?.setSelection(s1.length)
            if (refresh) {
                z.updateInputState()
            }
        }
        2 -> {
            val sb1 = target as DanmakuInputPanel
            val s1 = payload as String
            // The text is put in the input and the cursor moved to its end. With refresh set, it
            // is sent immediately.
            sb1.inputView?.setText(s1)
            sb1.inputView?.setSelection(s1.length)
            if (refresh) {
                sb1.send()
            }
        }
        3 -> {
            val ci = target as FavoritesGridView
            val list = payload as List<Number>
            if (ci.isAttachedToWindow) {
                // Here refresh means the folder sort was saved. The failure path undoes the local
                // reordering.
                if (refresh) {
                    Toast.makeText(ci.context, R.string.fav_folder_sorted, Toast.LENGTH_SHORT).show()
                } else {
                    // 排序失败：按传入的顺序恢复列表
                    val items = ci.favoriteItems
                    val orders = list
                    // The current folders are reordered to follow the given id list. Ids with no
                    // matching folder are dropped by mapNotNull.
                    val byId = items.associateBy { (it as FolderInfo).folderId }
                    val newList = orders.mapNotNull { byId[it.toLong()] }
                    // The list is restored only when every id matched. Example: 5 folders and 4
                    // known ids leave the list untouched, but the failure toast still shows.
                    if (newList.size == items.size) {
                        items.clear()
                        items.addAll(newList)
                        // The grid is rebuilt only at the folder level. Inside a folder the
                        // restored order waits for the next rebuild.
                        if (!ci.inFolder) {
                            ci.rebuildList(false)
                        }
                    }
                    Toast.makeText(ci.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
        4 -> {
            val qj = target as VideoGridPanel
            val list = payload as List<VideoItem>?
            qj.loading = false
            val t = qj.gridAdapter
            val x = qj.cachedItems
            qj.loadingBar.visibility = View.GONE
            qj.state.finishLoading(true)
            // The completion listener runs once and is then cleared, so it fires once per load.
            qj.completionListener?.invoke()
            qj.completionListener = null
            if (qj.isAttachedToWindow) {
                qj.useCachedItems = true
                if (list != null) {
                    // With refresh set, the cache and adapter are replaced. Otherwise only items
                    // whose bvid is not cached are appended. Example: cached {A, B} plus [B, C]
                    // appends C.
                    if (refresh) {
                        x.clear()
                        x.addAll(list)
                        // A copy is passed so the adapter does not share the mutable cache.
                        t.replaceItems(x.toList())
                    } else {
                        val keys = x.map { it.bvid }.toSet()
                        val fresh = list.filter { it.bvid !in keys }
                        x.addAll(fresh)
                        t.appendItems(fresh)
                    }
                }
            }
        }
        5 -> {
            val qj = target as VideoGridPanel
            val aids = payload as ArrayList<Long>
            val attachedToWindow = qj.isAttachedToWindow
            val x = qj.cachedItems
            if (attachedToWindow) {
                // Here refresh means the batch removal succeeded. On failure the grid is left as
                // it is.
                if (!refresh) {
                    Toast.makeText(qj.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
                    return
                }
                // When focus is inside the panel, the exit listener runs before the focused cards
                // disappear.
                if (qj.findFocus() != null) {
                    qj.exitListener.invoke()
                }
                if (qj.selectionMode) {
                    qj.exitSelectionMode()
                }

                val removedIdSet = aids.toSet()
                // The cache is filtered by aid, then the adapter receives a copy.
                x.removeAll { it.aid in removedIdSet }
                qj.gridAdapter.replaceItems(x.toList())
                // The total is clamped at 0, so removing more ids than were counted cannot make it
                // negative.
                qj.totalCount = (qj.totalCount - aids.size).coerceAtLeast(0)

                val r = qj.nextPage
                val c = qj.totalCount
                // 每页 20 条
                val lastPage = if (c <= 0) 1 else (c + 19) / 20
                // The page to reload is clamped into the new page range, since removals can shrink
                // the list below the page that was next.
                qj.loadPage(r.coerceIn(1, lastPage), true)
                Toast.makeText(qj.context, qj.context.getString(R.string.watch_later_batch_result, aids.size), Toast.LENGTH_SHORT).show()
            }
        }
        6 -> {
            val qj = target as VideoGridPanel
            val t = payload as VideoItem
            val x = qj.cachedItems
            // The failure toast shows even when the panel is detached, unlike the success path
            // below.
            if (!refresh) {
                Toast.makeText(qj.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
                return
            }
            if (qj.isAttachedToWindow) {
                qj.exitListener.invoke()
                // Every cached entry with this bvid is removed, but the total drops by exactly
                // one.
                x.removeAll { it.bvid == t.bvid }
                qj.gridAdapter.replaceItems(x.toList())
                qj.totalCount = (qj.totalCount - 1).coerceAtLeast(0)

                val r = qj.nextPage
                val c = qj.totalCount
                // 每页 20 条
                val lastPage = if (c <= 0) 1 else (c + 19) / 20
                // The current page is clamped and reloaded in the same way as the batch removal.
                qj.loadPage(r.coerceIn(1, lastPage), true)
                Toast.makeText(qj.context, R.string.card_option_removed, Toast.LENGTH_SHORT).show()
            }
        }
        7 -> {
            val wj = target as GroupPickerPanel
            val list = payload as ArrayList<Map<String, Any>>
            if (refresh) {
                // The listener receives the group list only on success. The toast reports either
                // outcome.
                wj.listener.invoke(list)
            }
            Toast.makeText(
                wj.activity,
                if (refresh) R.string.follow_group_added else R.string.common_action_failed,
                Toast.LENGTH_SHORT,
            ).show()
        }
        8 -> {
            val mk1 = target as FollowingView
            val initialIndex = (payload as MutableInt).value
            val o = mk1.feedList
            // Focus is restored only while the first tab is selected. Otherwise the result is
            // ignored.
            if (mk1.selectedTab != 0) {
                return
            }
            // Int.MAX_VALUE marks that there is no remembered index, so focus falls back to the
            // feed below.
            if (refresh && initialIndex != Int.MAX_VALUE) {
                // Example: with 10 followed uploaders, index 15 becomes 9. With none, the -1 is
                // raised to 0.
                val safeIndex = initialIndex.coerceAtMost(mk1.followedUps.size - 1).coerceAtLeast(0)
                // Adapter position 0 holds a nested horizontal list. If that row is not bound yet,
                // the code falls through to the feed focus.
                val innerList = o.findViewHolderForAdapterPosition(0)?.itemView as? RecyclerView
                if (innerList != null) {
                    FollowingView.focusItemAt(innerList, safeIndex)
                    return
                }
            }
            // When the adapter has a header, the first feed card sits at position 1 instead of 0.
            val isWide = mk1.feedAdapter.hasHeader
            if (mk1.users.isNotEmpty()) {
                (o as FadingRecyclerView).focusItem(if (isWide) 1 else 0)
            } else {
                mk1.focusHeader()
            }
        }
        // The remove result is handled by HistoryView itself with the same flag and item.
        9 -> HistoryView.applyRemoveResult(target as HistoryView, refresh, payload as VideoItem)
        10 -> {
            val bn1 = target as HistoryView
            val ed = payload as ClearCallback
            val l0 = bn1.localToggleBar
            if (l0 != null) {
                // Focus returns to the local history chip before the lists reset.
                l0.localChip.requestFocus()
            }
            // Only the callback that is still the active request is reset and detached. A stale
            // callback changes nothing here.
            if (bn1.activeRequest == ed) {
                ed.setCleared(false)
                bn1.activeRequest = null
            }
            // On failure the local history preference is switched back on before the reset, so the
            // toggle matches the stored setting.
            if (!refresh) {
                AppPrefs.putBoolPref("local_history_enabled", true)
                bn1.resetAll()
                Toast.makeText(bn1.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
            } else {
                bn1.resetAll()
            }
        }
        11 -> {
            val activity = target as LivePlayerActivity
            val json = payload as JSONObject?
            val y = activity.sidePanel
            // Here refresh carries the follow state. Both the state and the uploader info are
            // applied only when the panel is in uploader mode.
            if (y?.mode == la) {
                if (y != null) {
                    y.following = refresh
                }
                y?.showUpInfo(json)
            }
        }
        12 -> {
            val yj = target as ResultCallback3
            val file = payload as File
            // The flag and file are forwarded unchanged to the callback.
            yj.apply(refresh, file)
        }
        13 -> {
            val activity = target as NativePlayerActivity
            val json = payload as JSONObject?
            val e4 = activity.commentPanel
            // Mirrors kind 11 for the native player's comment panel.
            if (e4?.mode == la) {
                if (e4 != null) {
                    e4.following = refresh
                }
                e4?.showUpInfo(json)
            }
        }
        14 -> {
            val activity = target as NativePlayerActivity
            val msgs = payload as ArrayList<ChatItem>
            // The loading flag is cleared on both outcomes so the favorite button works again.
            activity.favoriteLoading = false
            if (refresh) {
                // The video counts as favorited when any folder in the returned list is checked.
                // An empty list means not favorited.
                activity.favorited = msgs.any { it.checked }
                Toast
                    .makeText(
                        activity,
                        if (activity.favorited) {
                            activity.getString(R.string.video_detail_favorited)
                        } else {
                            activity.getString(R.string.video_detail_favorite_removed)
                        },
                        Toast.LENGTH_SHORT,
                    ).show()
                activity.refreshActionButtons()
                activity.updateFavoriteUi()
                if (activity.favorited) {
                    // An interaction is recorded only when the result leaves the video favorited.
                    activity.recordInteraction(InteractionType.FAV)
                }
            } else {
                UiHelper.showActivityToast(activity, R.string.common_action_failed, activity, 0)
            }
        }
        15 -> {
            val activity = target as NativePlayerActivity
            val s1 = payload as String
            // The cursor is placed after the new text. With refresh set, the activity reacts to
            // the updated input.
            activity.inputField?.setText(s1)
            activity.inputField?.setSelection(s1.length)
            if (refresh) {
                activity.onInputUpdated()
            }
        }
        16 -> {
            val activity = target as PgcDetailActivity
            val fg = payload as ValueHolder
            val detail = fg.value as JSONObject?
            val r0 = PgcDetailActivity.defaultZero
            if (activity.isFinishing) {
                return
            }

            // The detail is stored even when null, and the loading view is still replaced by the
            // content below.
            activity.detailJson = detail
            // Here refresh carries whether the season is followed.
            activity.followed = refresh
            activity.loginPromptEnabled = true
            if (detail != null) {
                activity.seasonType = detail!!.optInt("type", 0)
                val json = detail!!
                val expanded = activity.sectionExpanded
                val sections = activity.sections

                val rights = json.optJSONObject("rights")
                // The preview flag comes from rights.is_preview and is passed to every parsed
                // episode.
                val isPreview = rights != null && rights.optInt("is_preview", 0) == 1

                val positive = json.optJSONObject("positive")
                val newTitle = positive?.optString("title", "") ?: ""
                activity.episodeTitle = newTitle

                // 正片列表
                activity.episodes.clear()
                val episodesArray = json.optJSONArray("episodes")
                if (episodesArray != null) {
                    val length4 = episodesArray.length()
                    for (m in 0 until length4) {
                        activity.episodes.add(activity.parseEpisode(episodesArray.getJSONObject(m), isPreview))
                    }
                }

                // Section episodes and their labels are gathered in matching order. Each label
                // stores a title and that section's episode count, which later give the group
                // boundaries.
                val sectionEpisodes = ArrayList<PgcEpisode>()
                val sectionLabels = ArrayList<SaveResult>()
                val sectionArray = json.optJSONArray("section")
                if (sectionArray != null) {
                    val length5 = sectionArray.length()
                    for (n in 0 until length5) {
                        val obj = sectionArray.optJSONObject(n) ?: continue
                        val sectionTitle = obj.optString("title", "")
                        val sArray = obj.optJSONArray("episodes")
                        // Sections without episodes add no label, so they produce no empty group.
                        if (sArray == null || sArray.length() == 0) continue
                        val length6 = sArray.length()
                        for (i2 in 0 until length6) {
                            sectionEpisodes.add(activity.parseEpisode(sArray.getJSONObject(i2), isPreview))
                        }
                        val totalCount = sArray.length()
                        sectionLabels.add(SaveResult(sectionTitle, totalCount))
                    }
                }

                // 没有正片时，section 里的集作为主列表
                val noMainEpisodes = activity.episodes.isEmpty()
                // With no main episodes, the section episodes become the main list and are
                // reversed along with it below.
                if (noMainEpisodes) {
                    activity.episodes.addAll(sectionEpisodes)
                }

                // 读取番剧完结状态
                val publishObj = json.optJSONObject("publish")
                val isFinished = publishObj != null && publishObj.optInt("is_finish", 0) == 1

                // 未完结时倒序
                if (isFinished) {
                    activity.currentAscending = true
                    activity.headerFocusIndex = 0
                } else {
                    Collections.reverse(activity.episodes)
                    activity.currentAscending = false
                    activity.headerFocusIndex = 0
                }

                // 记录主列表数量
                activity.sortedCount = activity.episodes.size

                // 有正片时，section 的集追加在后面
                if (!noMainEpisodes) {
                    activity.episodes.addAll(sectionEpisodes)
                }

                sections.clear()
                expanded.clear()

                val firstTitle = activity.episodeTitle
                val defaultLabel = if (firstTitle.isBlank()) {
                    activity.getString(R.string.pgc_episodes_title_plain)
                } else {
                    firstTitle
                }

                // 没有正片且只有一个 section 时，用该 section 的标题
                val defaultCurrentLabel = if (noMainEpisodes) {
                    // With no main episodes, a single section's title labels the combined group.
                    // With several sections, the default label is used.
                    val firstSection = if (sectionLabels.size == 1) sectionLabels[0] else null
                    val sectionLabelStr = firstSection?.first as String?
                    if (sectionLabelStr.isNullOrBlank()) {
                        defaultLabel
                    } else {
                        sectionLabelStr
                    }
                } else {
                    defaultLabel
                }

                // The first group spans indices 0 to sortedCount and is skipped when there are no
                // episodes at all.
                if (activity.sortedCount > 0) {
                    sections.add(EpisodeGroup(0, activity.sortedCount, defaultCurrentLabel))
                }

                // 有正片时，每个 section 单独成组
                if (!noMainEpisodes) {
                    // Example: sortedCount 12 and sections of 3 and 5 give groups (0, 12), (12,
                    // 15), (15, 20). A blank section title falls back to the default label.
                    var currentStartIndex = activity.sortedCount
                    for (sLabelResult in sectionLabels) {
                        var labelStr = sLabelResult.first as String
                        if (labelStr.isBlank()) labelStr = defaultLabel

                        val eCount = (sLabelResult.second as Number).toInt()
                        val end = eCount + currentStartIndex
                        sections.add(EpisodeGroup(currentStartIndex, end, labelStr))

                        currentStartIndex = end
                    }
                }

                // 每个分组默认展开
                for (i in 0 until sections.size) {
                    // One expanded flag is kept per group, in the same order as the groups.
                    expanded.add(true)
                }

                // Position is reset before the restore chain, so a season with no usable record
                // starts from scratch.
                activity.currentEpisodeId = 0
                activity.lastPositionSec = 0

                // 定位顺序：本地季度记忆 → 追番记录 → 服务器 last_ep_id
                if (activity.episodes.isNotEmpty()) run restore@{
                    val lastStored = AppPrefs.getPgcLastEpisode(activity.seasonId)
                    val localEpId = (lastStored.first as Number).toLong()
                    val localPos = (lastStored.second as Number).toInt()

                    // The local record for this season wins when its episode id is still present.
                    // It also supplies the playback position.
                    if (localEpId > 0 && activity.episodes.any { it.id == localEpId }) {
                        activity.currentEpisodeId = localEpId
                        activity.lastPositionSec = localPos
                        return@restore
                    }

                    val followRecord = AppPrefs.prefs?.let { p ->
                        val sid = activity.seasonId
                        // Without a valid season id, the follow record is not read.
                        if (sid <= 0) return@let null
                        // Keys are prefixed per account, so records from different accounts are
                        // kept apart.
                        val epIndex = p.getInt(AppPrefs.accountPrefix() + "pgc_season_follow_idx_" + sid, 0)
                        if (epIndex > 0) {
                            val pos = p.getInt(AppPrefs.accountPrefix() + "pgc_season_follow_pos_" + sid, 0)
                            SaveResult(epIndex, pos)
                        } else null
                    }

                    if (followRecord != null) {
                        val savedIdx = (followRecord.first as Number).toInt()
                        val recordPos = (followRecord.second as Number).toInt()

                        // 按集序号找到对应的集
                        val matched = activity.episodes.firstOrNull { ep ->
                            ep.label == savedIdx.toString()
                        }
                        if (matched != null) {
                            activity.currentEpisodeId = matched.id
                            activity.lastPositionSec = recordPos
                            return@restore
                        }
                    }

                    // The server's last episode sets only the id. The position stays 0.
                    val rawLastEpisodeId = json.optJSONObject("user_status")
                        ?.optJSONObject("progress")?.optLong("last_ep_id", 0L) ?: 0L
                    if (rawLastEpisodeId > 0 && activity.episodes.any { it.id == rawLastEpisodeId }) {
                        activity.currentEpisodeId = rawLastEpisodeId
                    }
                }

                // An episode id that is already set is kept. Only an unset one takes the restored
                // episode.
                if (activity.episodeId == 0L) {
                    activity.episodeId = activity.currentEpisodeId
                }

                val newCover = detail!!.optString("cover", "")
                // An existing cover is kept. A scheme-relative cover such as "//host/x.jpg" gets
                // an https prefix.
                if (newCover.isNotEmpty() && activity.cover.isEmpty()) {
                    activity.cover = if (newCover.startsWith("//")) {
                        "https:$newCover"
                    } else {
                        newCover
                    }
                }
            }

            // The views are built whether or not the detail parsed, so the loading view is always
            // hidden.
            activity.loadingView.visibility = View.GONE
            activity.buildDetailViews()
            activity.contentScroll.visibility = View.VISIBLE
        }
        17 -> {
            val e = target as CommentPanel
            val s1 = payload as String
            // Insertion into the comment panel's input is delegated, with the flag passed through.
            e.insertTextToInput(s1, refresh)
        }
        18 -> {
            val dm = target as ContentGridView
            val list = payload as List<VideoItem>
            dm.loading = false
            val y = dm.adapter
            val t = dm.selectedItems
            dm.progressBar.visibility = View.GONE
            // Results are applied only while attached and while more pages were expected.
            if (dm.isAttachedToWindow && dm.hasMore) {
                if (refresh) {
                    t.clear()
                    t.addAll(list)
                    y.replaceItems(t.toList())
                } else {
                    // Appends skip items whose bvid is already selected, in the same way as kind
                    // 4.
                    val keys = t.map { (it as VideoItem).bvid }.toSet()
                    val fresh = list.filter { it.bvid !in keys }
                    t.addAll(fresh)
                    y.appendItems(fresh)
                }
                // An empty page disables further loading. The page counter advances for every
                // applied result.
                dm.canLoadMore = list.isNotEmpty()
                dm.nextPage++
                dm.emptyView.visibility = if (t.isEmpty()) View.VISIBLE else View.GONE
                if (refresh) {
                    // A refresh moves the grid selection back to the first item.
                    dm.gridView.selectPosition(0, false)
                }
            }
        }
        19 -> {
            val j = target as UpSpaceActivity
            val l = payload as Map<String, Any?>?
            val defaultFlag = UpSpaceActivity.defaultFlag

            if (j.isFinishing) {
                return
            }

            // The map is stored even when null. In that case the following flag reads false and
            // the stats block is skipped.
            j.stateMap = l
            j.following = l?.get("following") as? Boolean ?: false

            // 1. 设置头像
            val faceUrl = l?.get("face") as? String ?: ""
            if (faceUrl.isNotEmpty()) {
                // The avatar is loaded at 96 scaled by the screen density.
                j.faceImage?.let { MediaHelper.loadAvatar(it, faceUrl, (j.densityScale * 96).toInt()) }
            }

            // 2. 设置统计数据
            val stat = j.stateMap
            if (stat != null) {
                // Missing or non-numeric stats show as 0.
                val fans = (stat["fans"] as? Number)?.toLong() ?: 0L
                val attention = (stat["attention"] as? Number)?.toLong() ?: 0L
                val likeNum = (stat["likeNum"] as? Number)?.toLong() ?: 0L
                val archiveCount = (stat["archiveCount"] as? Number)?.toLong() ?: 0L

                j.followingStat?.text = j.getString(R.string.up_space_stat_following, j.formatCount(attention))
                j.followStat?.text = j.getString(R.string.up_space_stat_fans, j.formatCount(fans))
                j.likesStat?.text = j.getString(R.string.up_space_stat_likes, j.formatCount(likeNum))
                j.videoCountStat?.text = j.getString(R.string.up_space_stat_archives, j.formatCount(archiveCount))

                // 3. 设置签名（签名为空时隐藏）
                j.signatureView?.let { sv ->
                    val sign = j.stateMap?.get("sign") as? String ?: ""
                    // A blank signature is trimmed to nothing and hides the view.
                    val trimmed = sign.trim().takeIf { it.isNotEmpty() }
                    sv.text = trimmed ?: ""
                    sv.visibility = if (trimmed.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }

            j.refreshTabStyles()
            // The IP location row is updated only when refresh is set. An empty value hides it.
            if (refresh) {
                val ipLocation = l?.get("ipLocation") as? String
                j.followerStat?.let { stat ->
                    if (ipLocation.isNullOrEmpty()) {
                        stat.visibility = View.GONE
                    } else {
                        stat.text = ipLocation
                        stat.visibility = View.VISIBLE
                    }
                }
            }
        }
        20 -> {
            val j = target as UpSpaceActivity
            val json: JSONObject? = payload as JSONObject?
            val defaultFlag = UpSpaceActivity.defaultFlag

            if (j.isFinishing) {
                return
            }

            // The loading state is cleared before parsing, so a failed load can be retried.
            j.collectionListLoading = false
            j.loadingBar?.visibility = View.GONE

            val newList = ArrayList<CollectionInfo>()
            if (json != null) {
                val itemsLists = json.optJSONObject("items_lists")
                if (itemsLists != null) {
                    // 先遍历 seasons_list
                    val seasons = itemsLists.optJSONArray("seasons_list")
                    if (seasons != null) {
                        val length7 = seasons.length()
                        // Seasons are listed before series. The final flag is true for seasons and
                        // false for series.
                        for (p in 0 until length7) {
                            val seasonObj = seasons.getJSONObject(p)
                            val meta = seasonObj.optJSONObject("meta") ?: continue
                            // When the meta cover is empty, the cover of the first archive in the
                            // entry is used.
                            val cover = meta.optString("cover", "").takeIf { it.isNotEmpty() }
                                ?: UpSpaceActivity.firstArchiveCover(seasonObj)
                            newList.add(CollectionInfo(meta.optLong("season_id"), meta.optString("name", ""), UpSpaceActivity.normalizeCoverUrl(cover), meta.optInt("total", 0), true))
                        }
                    }
                    // 再遍历 series_list
                    val series = itemsLists.optJSONArray("series_list")
                    if (series != null) {
                        val length8 = series.length()
                        for (q in 0 until length8) {
                            val seriesObj = series.getJSONObject(q)
                            val meta2 = seriesObj.optJSONObject("meta") ?: continue
                            val cover2 = meta2.optString("cover", "").takeIf { it.isNotEmpty() }
                                ?: UpSpaceActivity.firstArchiveCover(seriesObj)
                            newList.add(CollectionInfo(meta2.optLong("series_id"), meta2.optString("name", ""), UpSpaceActivity.normalizeCoverUrl(cover2), meta2.optInt("total", 0), false))
                        }
                    }
                }
            }

            // A refresh replaces the collections. Otherwise the page is appended. Another page is
            // expected only when this page returned something.
            if (refresh) j.collections.clear()
            j.collections.addAll(newList)
            j.collectionListHasMore = newList.isNotEmpty()
            j.collectionListPage++

            if (j.listMode != ListMode.COLLECTION_LIST) {
                return
            }

            j.videoAdapter?.notifyDataSetChanged()
            if (refresh) {
                j.contentList?.selectPosition(0, false)
            }
        }
        21 -> {
            val view = target as View
            val activity = payload as VideoDetailActivity
            val scroll = activity.contentScroll
            // Nothing scrolls unless the view sits inside the activity's scroll container.
            if (!BiliUtil.isDescendantOf(view, scroll)) return

            // 把 view 的区域换算到滚动容器的坐标
            val viewRect = Rect()
            view.getDrawingRect(viewRect)
            // The view's bounds are converted from its own coordinates to the container's content
            // coordinates, so they compare directly with scrollY.
            scroll.offsetDescendantRectToMyCoords(view, viewRect)

            val scrollTop = scroll.scrollY
            val height = scroll.height
            val scrollBottom = scrollTop + height
            val viewTop = viewRect.top
            val viewBottom = viewRect.bottom

            val danmakuShown = activity.danmakuShown
            // With danmaku shown and a section header focused, the header is placed at about 45%
            // of the height. Example: height 1000 and top 2000 give 1550.
            val target: Int? = if (danmakuShown &&
                (activity.currentSection == DetailSection.EPISODE_HEADER ||
                        activity.currentSection == DetailSection.RELATED_HEADER)) {
                // 分组标题：放在视口约 45% 的位置
                (viewTop - (height * 0.45f).toInt()).coerceAtLeast(0)
            } else if (danmakuShown && !refresh) {
                // With danmaku shown and refresh false, the view's bottom is aligned with the
                // viewport bottom, or the scroll goes to the top if the view fits on the first
                // screen.
                if (viewBottom <= height) 0 else viewBottom - height
            } else if (viewTop < scrollTop) {
                viewTop
            } else if (viewBottom > scrollBottom) {
                viewBottom - height
            } else {
                null
            }

            // Changes of one pixel or less are ignored to avoid jitter. The x delta also brings
            // any horizontal scroll back to 0.
            if (target != null && Math.abs(target - scrollTop) > 1) {
                scroll.smoothScrollBy(0 - scroll.scrollX, target - scroll.scrollY)
            }
        }
        else -> {
            val u = target as WatchStatsView
            val t = payload as VideoItem
            val o = u.cachedItems
            val list = u.itemViews
            val lk1 = u.adapter

            if (refresh) {
                // The cache entry is matched on both bvid and cid, since one bvid can have several
                // cid entries.
                val i2 = o.indexOfFirst { it.bvid == t.bvid && it.cid == t.cid }
                if (i2 >= 0) {
                    o.removeAt(i2)
                }
                val i3 = u.currentList.indexOfFirst { (it as VideoItem).bvid == t.bvid && it.cid == t.cid }
                // If the item is not on screen, only the toast is shown.
                if (i3 < 0) {
                    Toast.makeText(u.context, R.string.card_option_removed, Toast.LENGTH_SHORT).show()
                    return
                } else {
                    val newList = u.currentList.toMutableList()
                    newList.removeAt(i3)
                    // When the removed item was the last one, focus goes to the tab, the grid
                    // clears and the stats reload.
                    if (newList.isEmpty()) {
                        u.focusSelectedTab()
                        u.currentList = emptyList<VideoItem>()
                        u.reloadStats()
                        Toast.makeText(u.context, R.string.card_option_removed, Toast.LENGTH_SHORT).show()
                        return
                    }
                    val j3 = newList.size
                    // Focus moves to the card now at the removed slot. Example: removing index 4
                    // of 5 focuses index 3.
                    list.getOrNull(kotlin.math.min(i3, j3 - 1))?.requestFocus()
                    // Cards from the removed slot onward are rebound to the shifted items, so the
                    // trailing card becomes spare and is removed.
                    for (k3 in i3 until j3) {
                        VideoCardView.bindVideo(list[k3], newList[k3] as VideoItem)
                    }
                    val viewRemoveAt = list.removeAt(list.size - 1)
                    viewRemoveAt.clearCover()
                    val row = viewRemoveAt.parent as? ViewGroup
                    if (row != null) {
                        row.removeView(viewRemoveAt)
                    }
                    if (row != null) {
                        // A row left with no cards is removed. Otherwise a weighted spacer keeps
                        // the remaining cards at their normal width.
                        val realCount = row.children.count { it is VideoCardView }
                        if (realCount == 0) {
                            u.gridContainer.removeView(row)
                        } else {
                            // 用占位 View 补齐行宽
                            val margin = (20 * u.scale).toInt()
                            val spacer = View(u.context)
                            val sp = LinearLayout.LayoutParams(0, 0, 1f)
                            sp.marginStart = margin
                            row.addView(spacer, sp)
                        }
                    }
                    u.currentList = newList
                    val newGroup = u.items.getOrNull(u.selectedIndex) as CommentGroup?
                    if (newGroup != null) {
                        val updatedGroup = CommentGroup(newGroup.id, newGroup.title, newGroup.avatar, newList)
                        val oldPos = u.selectedIndex
                        var newPos = oldPos
                        // 分组按条目数降序，变少后向后移动
                        while (newPos + 1 < u.items.size && (u.items[newPos + 1] as CommentGroup).comments.size > updatedGroup.comments.size) {
                            newPos++
                        }
                        val newItems = u.items.toMutableList()
                        newItems[oldPos] = updatedGroup
                        if (newPos != oldPos) {
                            val movedGroup = newItems.removeAt(oldPos)
                            newItems.add(newPos, movedGroup)
                        }
                        u.items = newItems
                        u.selectedIndex = newPos
                        // Positions are converted into the adapter's visible window, which starts
                        // at scrollOffset.
                        val oldRel = oldPos - u.scrollOffset
                        val newRel = newPos - u.scrollOffset
                        if (newPos == oldPos) {
                            if (!(oldRel < 0 || oldRel >= lk1.items.size)) {
                                lk1.replaceAt(oldRel, updatedGroup)
                            }
                        } else if (oldRel < 0 || oldRel >= lk1.items.size || newRel < 0 || newRel >= lk1.items.size) {
                            lk1.items = u.items.subList(u.scrollOffset, u.pendingIndex) as List<Any>
                            lk1.notifyDataSetChanged()
                        } else {
                            lk1.replaceAt(oldRel, updatedGroup)
                            // Inside the window, the group is replaced and then moved, so the
                            // adapter animates the reorder.
                            if (oldRel != newRel && oldRel in lk1.items.indices && newRel in lk1.items.indices) {
                                val moved = lk1.items.toMutableList()
                                val movedItem = moved.removeAt(oldRel)
                                moved.add(newRel, movedItem)
                                lk1.items = moved
                                lk1.notifyItemMoved(oldRel, newRel)
                            }
                        }
                    }
                    Toast.makeText(u.context, R.string.card_option_removed, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // The failure toast shows only when refresh is false. Every success path returns
            // before reaching it.
            Toast.makeText(u.context, R.string.common_action_failed, Toast.LENGTH_SHORT).show()
        }
        }
    }
}
