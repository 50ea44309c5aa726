/*
 * Runnable whose mode picks one action on a FavoritesGridView: focus the toolbar, refocus the last
 * focused position, load a full list, or realign the grid selection. The loading mode calls
 * BilibiliApi page by page and hands the gathered list to the main thread by posting a RefreshTask
 * on host.mainHandler. That list is the user's folders (RefreshTask mode 1) when isOwnFolders is
 * set, and collections (mode 0) otherwise.
 */
package app.core

internal class ListLoader(
    private val host: FavoritesGridView,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> host.toolbar.requestFocus()
            1 -> host.focusPosition(host.lastFocusedPosition)
            2 -> {
                if (host.isOwnFolders) {
                    val list = ArrayList<FolderInfo>()
                    // At most 20 pages are requested. The loop ends earlier on a null response, a
                    // missing or empty list, or once the gathered size reaches the server's count.
                    for (page in 1..20) {
                        val response = BilibiliApi.getFavoriteFolderList(page, AccountStore.getActiveAccountId())
                        if (response == null) {
                            // Only a failure on the first page records lastError; a later failure
                            // keeps the pages already loaded.
                            if (page == 1) {
                                host.lastError = BilibiliApi.lastError
                            }
                            break
                        }
                        val array = response.optJSONArray("list") ?: break
                        for (index in 0 until array.length()) {
                            val json = array.getJSONObject(index)
                            // Bit 0 of attr becomes the boolean flag: attr 3 gives true, attr 2
                            // gives false.
                            list.add(
                                FolderInfo(
                                    json.optLong("id"),
                                    json.optString("title"),
                                    json.optInt("media_count"),
                                    FavoritesGridView.normalizeCover(json.optString("cover", "")),
                                    (json.optInt("attr", 0) and 1) != 0,
                                    json.optString("intro", "")
                                )
                            )
                        }
                        // A missing count reads as 0, so the loop then stops after one page.
                        if (array.length() == 0 || list.size >= response.optInt("count", 0)) {
                            break
                        }
                    }
                    // The result is posted even when the list is empty, so the main thread gets a
                    // result whenever this branch runs.
                    host.mainHandler.post(RefreshTask(host, list, 1))
                    return
                }
                val list = ArrayList<CollectionInfo>()
                for (page in 1..20) {
                    // Here a null page just stops paging and records no error.
                    val response = BilibiliApi.getHistoryPage(page) ?: break
                    val array = response.optJSONArray("list")
                    if (array != null) {
                        for (index in 0 until array.length()) {
                            val json = array.getJSONObject(index)
                            val upper = json.optJSONObject("upper")
                            val id = json.optLong("id", 0L)
                            val title = json.optString("title", "")
                            // A missing upper object counts as mid 0 for the skip rule.
                            val upperMid = upper?.optLong("mid", 0L) ?: 0L
                            // 跳过已失效且无 UP 主的合集
                            val info = if (id > 0L && (title != "\u8be5\u5408\u96c6\u5df2\u5931\u6548" || upperMid != 0L)) {
                                val cntInfo = json.optJSONObject("cnt_info")
                                val stat = json.optJSONObject("stat")
                                val playCount = FavoritesGridView.resolvePlayCount(
                                    cntInfo?.optLong("play", 0L) ?: 0L,
                                    stat?.optLong("view", 0L) ?: 0L,
                                    json.optLong("view", 0L),
                                    json.optLong("view_count", 0L),
                                    json.optLong("play_count", 0L)
                                )
                                val cover = FavoritesGridView.normalizeCover(json.optString("cover", ""))
                                val upperName = upper?.optString("name", "") ?: ""
                                // The item count falls back from media_count to total, then to 0.
                                val mediaCount = json.optInt("media_count", json.optInt("total", 0))
                                CollectionInfo(id, title, cover, mediaCount, false)
                            } else {
                                null
                            }
                            if (info != null) {
                                list.add(info)
                            }
                        }
                    }
                    // Without has_more, paging continues while page times 50 is below count: with
                    // count 120, page 2 gives 100 < 120 and goes on, and page 3 gives 150 and
                    // stops.
                    if (!response.optBoolean("has_more", page * 50 < response.optInt("count", 0)) || array == null ||
                        array.length() == 0
                    ) {
                        break
                    }
                }
                // Collections go to RefreshTask mode 0, even when the list is empty.
                host.mainHandler.post(RefreshTask(host, list, 0))
            }
            else -> host.gridView.realignSelection()
        }
    }
}
