/*
 * Runnable carrying one of four kinds of deferred work, chosen by the constructor used and stored
 * in kind; the six other fields are untyped slots that each constructor fills differently and run
 * casts back. Kind 0 applies a resolved stream to an audio service's current session. Kind 1
 * reports a favourite-folder edit on a grid view. Kind 2 fetches a page of followed users and
 * hands the response to that view's main handler as a ListFetchTask. Kind 3, the default branch,
 * merges a fetched message-center tab page into the view's per-tab lists, cursors and adapter.
 * Kinds 0, 1 and 3 touch the player or views directly, while kind 2 only reaches its view through
 * the posted task.
 */
package app.core;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.BackgroundAudioService;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedUpdateTask implements Runnable {

    /**
     * Selects the branch in run: 0 to 2 by constructor, and the fourth constructor sets 3, which
     * lands in the default branch.
     */
    public final int kind;
    /**
     * The slots change meaning by kind. For example, owner is the service in kind 0 but the search
     * keyword in kind 2, and count is a seek position, a page flag, a page size or a tab index.
     */
    public final Object owner;
    public final boolean enabled;
    public final int count;
    public final Object item;
    public final Object data;
    public final Object extra;

    /**
     * Kind 0: item is the session request the stream was resolved for, data the resolved stream
     * plus optional manifest, extra the episode, count the seek position in ms, and enabled
     * whether to start playing.
     */
    public FeedUpdateTask(BackgroundAudioService owner, PlayerSession item, SaveResult data,
                          boolean enabled, EpisodeInfo extra, int count) {
        this.kind = 0;
        this.owner = owner;
        this.item = item;
        this.data = data;
        this.enabled = enabled;
        this.extra = extra;
        this.count = count;
    }

    /**
     * Kind 1: enabled says whether the edit succeeded, item is the new name, data the second
     * stored string, count is compared with 1 for the folder's flag, and extra is the edited
     * folder, matched by folderId.
     */
    public FeedUpdateTask(FavoritesGridView owner, boolean enabled, int count,
                          String item, String data, FolderInfo extra) {
        this.kind = 1;
        this.owner = owner;
        this.enabled = enabled;
        this.count = count;
        this.item = item;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Kind 2: owner is a search keyword or null, data a tag id or null, extra the sort order,
     * count the page size, and enabled is passed through to ListFetchTask.
     */
    public FeedUpdateTask(String owner, FollowingView item, int count,
                          Long data, String extra, boolean enabled) {
        this.kind = 2;
        this.owner = owner;
        this.item = item;
        this.count = count;
        this.data = data;
        this.extra = extra;
        this.enabled = enabled;
    }

    /**
     * Kind 3: count is the tab index, item the raw data kept as pendingData, data the parsed
     * result or null on failure, enabled whether to clear the tab first, and extra user cards
     * keyed by talker id.
     */
    public FeedUpdateTask(MessageCenterView owner, int count, JSONObject item,
                          JSONObject data, boolean enabled, Map extra) {
        this.kind = 3;
        this.owner = owner;
        this.count = count;
        this.item = item;
        this.data = data;
        this.enabled = enabled;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BackgroundAudioService service = (BackgroundAudioService) this.owner;
                PlayerSession request = (PlayerSession) this.item;
                SaveResult result = (SaveResult) this.data;
                boolean autoPlay = this.enabled;
                EpisodeInfo episode = (EpisodeInfo) this.extra;
                int seekPositionMs = this.count;
                // The result is dropped if the service has stopped, is no longer the live
                // instance, or has moved to another request since this one began, so a slow
                // resolve cannot overwrite newer playback.
                if (service.stopped
                        || BackgroundAudioService.instance != service
                        || service.request != request) {
                    return;
                }
                // Skip state is reset before the result is checked, so even a failed resolve ends
                // a skip in progress.
                service.skipping = false;
                service.skipIndex = -1;
                // With no resolved stream the current media stays loaded, and playback only
                // resumes if autoPlay asked for it.
                if (result == null) {
                    if (autoPlay) {
                        ExoPlayer player = service.player;
                        if (player != null) {
                            ExoPlayer exo = player;
                            exo.play();
                        }
                    }
                } else {
                    StreamInfo playInfo = (StreamInfo) result.first;
                    String mpd = (String) result.second;
                    String videoUrl;
                    // A manifest takes priority: the player is pointed at the loopback address on
                    // the proxy's port, built by joinWithInt. Otherwise the stream's direct URL is
                    // used.
                    if (mpd != null) {
                        // The manifest is served by the local server
                        LocalProxy.ensureStarted();
                        LocalProxy.mpdContent = mpd;
                        videoUrl = StringUtil.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd");
                    } else {
                        videoUrl = playInfo.url;
                    }
                    // A null URL is handled like a missing result, so nothing new is loaded.
                    if (videoUrl == null) {
                        if (autoPlay) {
                            ExoPlayer player2 = service.player;
                            if (player2 != null) {
                                ExoPlayer exo2 = player2;
                                exo2.play();
                            }
                        }
                    } else {
                        boolean isMpd = mpd != null;
                        String audioUrl;
                        if (mpd != null) {
                            String mpdText = LocalProxy.mpdContent;
                            // The manifest is read back from the proxy field just set. With no
                            // BaseURL tag, the "" default leaves tag empty and audioUrl null;
                            // without a manifest the video URL doubles as the audio URL.
                            if (mpdText == null) {
                                audioUrl = null;
                            } else {
                                // Text between "<BaseURL ...>" and "</BaseURL>"
                                String afterTag = StringUtils2.substringAfter(mpdText, "<BaseURL", "");
                                String tag = StringUtils2.substringBefore(
                                        StringUtils2.substringAfterChar(afterTag, '>', afterTag), "</BaseURL>");
                                audioUrl = tag.length() > 0 ? tag : null;
                            }
                        } else {
                            audioUrl = videoUrl;
                        }
                        // Request headers are chosen from the audio URL, which is null when the
                        // manifest has no BaseURL.
                        Map headers = MediaHelper.headersForUrl(audioUrl);
                        Iterable segments = playInfo.segments;
                        // Each resolved segment becomes a Segment3 of duration and URL, in the
                        // same order. The list is presized through collectionSizeOrDefault, with
                        // 10 as the fallback.
                        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(segments, 10));

                        for (Object element : segments) {
                            DurlSegment it = (DurlSegment) element;
                            String urlx = it.url;
                            Segment3 segment = new Segment3(it.durationMs, urlx);
                            arrayList.add(segment);
                        }
                        String title4 = episode.title;
                        String videoTitle4 = episode.coverUrl;
                        String persistVideoAid = episode.bvid;
                        long persistSegmentCid = episode.cid;
                        long epId = episode.epId;
                        long persistDurationMs = playInfo.durationMs;
                        int quality = playInfo.quality;
                        int codecId = playInfo.codecId;

                        // Only a session that already has video info gets an updated copy;
                        // otherwise null is passed on to the new session.
                        VideoInfo persistVideoInfo = null;
                        VideoInfo currentInfo = request.videoInfo;
                        if (currentInfo != null) {
                            // The aid is derived from the episode bvid. The title keeps the
                            // current video's title when the bvid is unchanged and switches to the
                            // episode title when the video changed.
                            long aidFromBvid = ViewUtils.bvidToAid(persistVideoAid);
                            String newBvid = episode.bvid;
                            long newCid = episode.cid;
                            String pageTitle = UtilsKt.areEqual(newBvid, request.bvid) ? currentInfo.title : episode.title;
                            String pageCover = episode.coverUrl;
                            // Duration is truncated to whole seconds, for example 125999 ms gives
                            // 125.
                            int durationSec = (int) (playInfo.durationMs / 1000L);
                            PageInfo newPage = new PageInfo(
                                    durationSec,
                                    episode.cid,
                                    episode.title);
                            // The copied info carries a single page, for the new episode's cid and
                            // title.
                            List pageList = UtilsKt.singletonListOf(newPage);
                            persistVideoInfo = VideoInfo.copyWith(currentInfo, aidFromBvid, newBvid, newCid, pageTitle,
                                    durationSec, pageList, pageCover, null, -35856);
                        }

                        // The new session is a copy of the request carrying the resolved URL,
                        // manifest flag, headers, segments, episode fields, stream quality and
                        // codec, and the seek position; startPlayback takes it from here.
                        PlayerSession updated = PlayerSession.copy(request, videoUrl, isMpd, headers, arrayList, 0L,
                                autoPlay, title4, videoTitle4, persistVideoAid, persistSegmentCid, persistDurationMs,
                                epId, quality, codecId, persistVideoInfo, seekPositionMs, 56655168);
                        service.startPlayback(updated);
                    }
                }
                break;
            }
            case 1: {
                FavoritesGridView gridView = (FavoritesGridView) this.owner;
                boolean success = this.enabled;
                int currentPage = this.count;
                String editName = (String) this.item;
                String deleteEdit = (String) this.data;
                FolderInfo updatedEdit = (FolderInfo) this.extra;
                // The view may have been detached while the edit ran; in that case there is no
                // list update and no toast.
                if (!gridView.isAttachedToWindow()) {
                    break;
                }
                if (success) {
                    List favs = gridView.favoriteItems;
                    // The folder is found by folderId rather than by identity, since extra is an
                    // edited copy. idx stays -1 if the folder is no longer in the list.
                    int idx = -1;
                    int position = 0;
                    for (Object folder : favs) {
                        FolderInfo info = (FolderInfo) folder;
                        if (info.folderId == updatedEdit.folderId) {
                            idx = position;
                            break;
                        }
                        ++position;
                    }

                    if (idx >= 0) {
                        // The entry is replaced in place by a copy$default of the existing folder,
                        // carrying the new name, the data string and the count == 1 flag.
                        favs.set(idx, FolderInfo.copy$default((FolderInfo) favs.get(idx), editName, 0, currentPage == 1, deleteEdit, 13));
                        // The grid is rebuilt only at the top level and not during a reorder, so
                        // an open folder or a drag keeps its layout.
                        if (!gridView.inFolder && !gridView.reordering) {
                            gridView.rebuildList(false);
                        }
                    }

                    // The success toast shows even when the folder was not found in the list.
                    Toast.makeText(gridView.getContext(), R.string.fav_folder_updated, Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(gridView.getContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                String keyword = (String) this.owner;
                FollowingView fetcher = (FollowingView) this.item;
                int pageSize = this.count;
                Long tagId = (Long) this.data;
                String order = (String) this.extra;
                boolean fetchParsed = this.enabled;
                JSONObject response;

                // Keyword search takes precedence, then tag id, then the plain following list.
                // response is left null on any failure.
                if (keyword != null) {
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    int page = fetcher.page;
                    try {
                        long mid = AccountStore.getActiveAccountId();
                        // A request needs an active account id above 0 and a non-blank keyword;
                        // otherwise response is null and nothing is sent.
                        if (mid > 0L && !StringUtils2.isBlank(keyword)) {
                            String body = BilibiliApi.httpGet(10000,
                                    "https://api.bilibili.com/x/relation/followings/search?order=desc&order_type=&vmid="
                                    + mid + "&pn=" + page + "&ps=" + pageSize + "&name=" + BilibiliApi.urlEncode(keyword)
                                    + "&gaia_source=main_web&web_location=333.1387", HttpHeaders.build(true, false));
                            if (body != null) {
                                JSONObject root = new JSONObject(body);
                                // Only code 0 counts as success, and the data object is then
                                // passed on as is.
                                if (root.optInt("code") == 0) {
                                    response = root.optJSONObject("data");
                                } else {
                                    response = null;
                                }
                            } else {
                                response = null;
                            }
                        } else {
                            response = null;
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "searchFollowingUsers error", e);
                        response = null;
                    }
                } else if (tagId != null) {
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    long tag = tagId;
                    int page = fetcher.page;
                    try {
                        long mid = AccountStore.getActiveAccountId();
                        if (mid > 0L) {
                            String body = BilibiliApi.httpGet(10000,
                                    "https://api.bilibili.com/x/relation/tag?mid=" + mid + "&tagid=" + tag
                                    + "&pn=" + page + "&ps=" + pageSize, HttpHeaders.build(true, false));
                            if (body != null) {
                                JSONObject root = new JSONObject(body);
                                // A non-zero code is logged together with the server's message and
                                // gives a null response.
                                if (root.optInt("code") != 0) {
                                    Log.w("BilibiliApi",
                                            "getFollowingUsersByTag failed: code=" + root.optInt("code")
                                            + " msg=" + root.optString("message"));
                                    response = null;
                                } else {
                                    // "data" is either the list itself or an object holding "list" and "total"
                                    Object dataNode = root.opt("data");
                                    JSONArray users;
                                    if (dataNode instanceof JSONArray) {
                                        users = (JSONArray) dataNode;
                                    } else if (dataNode instanceof JSONObject) {
                                        users = ((JSONObject) dataNode).optJSONArray("list");
                                    } else {
                                        users = null;
                                    }
                                    if (users != null) {
                                        JSONObject dataObject;
                                        if (dataNode instanceof JSONObject) {
                                            dataObject = (JSONObject) dataNode;
                                        } else {
                                            dataObject = null;
                                        }
                                        int total;
                                        if (dataObject != null) {
                                            total = dataObject.optInt("total", -1);
                                        } else {
                                            total = -1;
                                        }
                                        // has_more uses total when it is present: page 2, size 20,
                                        // total 45 gives 40 < 45, so true. Without a total, a full
                                        // page counts as more, for example 20 of 20.
                                        response = new JSONObject().put("list", users)
                                                .put("has_more", total >= 0 ? page * pageSize < total : users.length() >= pageSize);
                                    } else {
                                        // The first 200 characters of the body are logged to show
                                        // the unexpected shape.
                                        Log.w("BilibiliApi",
                                                "getFollowingUsersByTag missing list: ".concat(StringUtils2.take(body, 200)));
                                        response = null;
                                    }
                                }
                            } else {
                                response = null;
                            }
                        } else {
                            response = null;
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "getFollowingUsersByTag error", e);
                        response = null;
                    }
                } else {
                    // Only this branch passes the order string; the keyword and tag requests
                    // ignore it.
                    response = BilibiliApi.INSTANCE.getFollowingUsers(fetcher.page, pageSize, order);
                }

                // The response, possibly null, goes to the view's main handler along with the
                // query inputs and flag it was made for.
                fetcher.mainHandler.post(new ListFetchTask(fetcher, order, tagId, keyword, response, pageSize, fetchParsed));
                break;
            }
            default: {
                MessageCenterView view = (MessageCenterView) this.owner;
                int tabIndex = this.count;
                JSONObject responseData = (JSONObject) this.item;
                JSONObject result = (JSONObject) this.data;
                boolean clearFirst = this.enabled;
                Map userCards = (Map) this.extra;
                boolean[] tabLoading = view.tabLoading;
                ListAdapter adapter = view.adapter;
                boolean[] tabLoaded = view.tabLoaded;
                boolean[] tabFresh = view.tabFresh;
                View loadingIndicator = view.loadingIndicator;
                List[] tabItems = view.tabItems;

                // The tab stops loading and the refresh gap finishes first, even when the result
                // is later ignored or failed.
                tabLoading[tabIndex] = false;
                OverlayLoader refreshGap = view.refreshGap;
                if (refreshGap == null) {
                    UtilsKt.throwUninitialized("refreshGap");
                    throw null;
                }
                refreshGap.finishLoading(true);
                // Raw data is stored only when present, so a null response keeps earlier
                // pendingData.
                if (responseData != null) {
                    view.pendingData = responseData;
                }

                int currentTab = view.currentTab;
                // A result for a tab that is not on screen is not merged. The shared spinner is
                // hidden only if the visible tab is not loading as well.
                if (tabIndex != currentTab) {
                    if (!tabLoading[currentTab]) {
                        if (loadingIndicator == null) {
                            UtilsKt.throwUninitialized("loadingIndicator");
                            throw null;
                        }
                        loadingIndicator.setVisibility(View.GONE);
                    }
                } else if (view.pendingJump == null) {
                    if (loadingIndicator == null) {
                        UtilsKt.throwUninitialized("loadingIndicator");
                        throw null;
                    }
                    loadingIndicator.setVisibility(View.GONE);
                    // A failed load only shows a toast when the tab has nothing to display, so
                    // existing items stay on screen.
                    if (result == null) {
                        if (tabItems[tabIndex].isEmpty()) {
                            Toast.makeText(view.getContext(), R.string.msg_load_failed, Toast.LENGTH_SHORT).show();
                        }
                        view.updateEmptyView();
                    } else {
                        // Clearing waits until a result has arrived, so a failed refresh keeps the
                        // old list.
                        if (clearFirst) {
                            tabItems[tabIndex].clear();
                        }

                        // parsed starts as the shared empty list and is only ever replaced with
                        // new lists, never added to.
                        List parsed = EmptyList.INSTANCE;
                        if (tabIndex == 0) {
                            JSONArray sessionList = result.optJSONArray("session_list");
                            if (sessionList != null) {
                                ArrayList sessionResults = new ArrayList();
                                parsed = sessionResults;
                                int length = sessionList.length();
                                for (int index = 0; index < length; index++) {
                                    JSONObject session = sessionList.optJSONObject(index);
                                    // Only sessions whose session_type is 1 (also the default when
                                    // the field is missing) and whose talker_id is above 0 are
                                    // listed.
                                    if (session != null && session.optInt("session_type", 1) == 1) {
                                        long talkerId = session.optLong("talker_id", 0L);
                                        if (talkerId > 0L) {
                                            JSONObject accountInfo = session.optJSONObject("account_info");
                                            // userCards is looked up with a boxed Long, so its
                                            // keys must be Long for a match.
                                            UserCardBrief senderCard = (UserCardBrief) userCards.get(talkerId);

                                            // Title: account name, then cached card name, then group name, then uid
                                            String itemTitle = null;
                                            if (accountInfo != null) {
                                                String nickname = accountInfo.optString("name", "");
                                                if (nickname != null && nickname.length() > 0) {
                                                    itemTitle = nickname;
                                                }
                                            }
                                            if (itemTitle == null) {
                                                if (senderCard != null && senderCard.name.length() > 0) {
                                                    itemTitle = senderCard.name;
                                                }
                                                if (itemTitle == null) {
                                                    String groupName = session.optString("group_name", "");
                                                    UtilsKt.checkNotNull(groupName);
                                                    if (groupName.length() > 0) {
                                                        itemTitle = groupName;
                                                    } else {
                                                        itemTitle = view.getFormattedString(R.string.msg_private_uid, talkerId);
                                                    }
                                                }
                                            }

                                            JSONObject lastMsg = session.optJSONObject("last_msg");
                                            // Without last_msg the type is 0, the content is empty
                                            // and the time falls back to session_ts.
                                            int msgType = lastMsg != null ? lastMsg.optInt("msg_type", 0) : 0;
                                            String content = lastMsg != null ? lastMsg.optString("content", "") : null;
                                            String rawContent = content != null ? content : "";
                                            String itemContent = view.parseContent(rawContent, msgType);
                                            long itemTime = lastMsg != null ? lastMsg.optLong("timestamp", 0L) : session.optLong("session_ts", 0L);
                                            // Values above 10^10 are divided by 10^6, for example
                                            // 1700000000123456 becomes 1700000000, which puts them
                                            // in the range of the smaller values.
                                            if (itemTime > 10000000000L) {
                                                itemTime /= 1000000L;
                                            }

                                            // Avatar order: account pic_url, then the cached card
                                            // face, then an empty string.
                                            String itemFace = null;
                                            if (accountInfo != null) {
                                                String face = accountInfo.optString("pic_url", "");
                                                if (face != null && face.length() > 0) {
                                                    itemFace = face;
                                                }
                                            }
                                            if (itemFace == null) {
                                                itemFace = senderCard != null ? senderCard.face : null;
                                                if (itemFace == null) {
                                                    itemFace = "";
                                                }
                                            }
                                            // Protocol-relative URLs such as //host/a.jpg get an
                                            // https: prefix.
                                            if (StringUtils3.startsWith(itemFace, "//", false)) {
                                                itemFace = "https:".concat(itemFace);
                                            }

                                            int status = session.optInt("session_type", 1);
                                            // talkerId fills three of the arguments, and
                                            // session_type is passed as the status.
                                            MessageItem item = new MessageItem(talkerId, itemTime, itemFace, talkerId, itemTitle, itemContent, "", "", "", 0L, talkerId, status);
                                            sessionResults.add(item);
                                        }
                                    }
                                }
                            }
                        } else {
                            List pages;
                            // Tab 3 can carry two arrays, latest.items and total.items.
                            // filterNotNullArgs drops a missing one, and each non-empty array is
                            // kept, latest first.
                            if (tabIndex == 3) {
                                JSONObject latest = result.optJSONObject("latest");
                                JSONArray latestItems = latest != null ? latest.optJSONArray("items") : null;
                                JSONObject total = result.optJSONObject("total");
                                ArrayList candidates = UtilsKt.filterNotNullArgs(new JSONArray[]{latestItems,
                                        total != null ? total.optJSONArray("items") : null});
                                ArrayList nonEmpty = new ArrayList();
                                pages = nonEmpty;
                                for (Object candidate : candidates) {
                                    if (((JSONArray) candidate).length() > 0) {
                                        nonEmpty.add(candidate);
                                    }
                                }
                            } else {
                                // Other tabs use one items array; if it is missing, pages is the
                                // empty parsed list and nothing is parsed.
                                JSONArray items = result.optJSONArray("items");
                                if (items != null) {
                                    pages = UtilsKt.singletonListOf(items);
                                } else {
                                    pages = parsed;
                                }
                            }

                            if (!pages.isEmpty()) {
                                ArrayList pageItems = new ArrayList();
                                int failed = 0;
                                // A bad entry is skipped and counted, so one malformed item does
                                // not lose the whole page.
                                for (JSONArray page : (List<JSONArray>) pages) {
                                    int length = page.length();
                                    for (int index = 0; index < length; index++) {
                                        JSONObject entry = page.optJSONObject(index);
                                        if (entry != null) {
                                            try {
                                                pageItems.add(view.parseItem(tabIndex, entry));
                                            } catch (Exception e) {
                                                failed++;
                                                // Only the first few failures are logged
                                                if (failed <= 2) {
                                                    // Tab index maps to a log name: 0 private, 1 reply,
                                                    // 2 at, 3 like, anything else "?".
                                                    String tabName = tabIndex != 0
                                                            ? (tabIndex != 1 ? (tabIndex != 2 ? (tabIndex != 3 ? "?" : "like") : "at") : "reply")
                                                            : "private";
                                                    String simpleName = e.getClass().getSimpleName();
                                                    String message = e.getMessage();
                                                    Log.w("MsgCenter", "parseItem skip tab=" + tabName + " i=" + index + ": "
                                                            + simpleName + ": " + message);
                                                }
                                            }
                                        }
                                    }
                                }

                                // A summary with parsed and failed counts is logged whenever at
                                // least one entry failed.
                                if (failed > 0) {
                                    Log.w("MsgCenter", "parsePage tab="
                                            + (tabIndex != 0
                                            ? (tabIndex != 1 ? (tabIndex != 2 ? (tabIndex != 3 ? "?" : "like") : "at") : "reply")
                                            : "private")
                                            + " parsed=" + pageItems.size() + " failed=" + failed);
                                }

                                parsed = pageItems;
                            }
                        }

                        // New items are appended, so with clearFirst false a page extends what the
                        // tab already holds.
                        tabItems[tabIndex].addAll(parsed);
                        // Tab 0 reads no cursor. tabFresh is cleared, the same value an ended
                        // cursor gives the other tabs.
                        if (tabIndex == 0) {
                            tabFresh[tabIndex] = false;
                            tabLoaded[tabIndex] = true;
                            if (adapter == null) {
                                UtilsKt.throwUninitialized("adapter");
                                throw null;
                            }

                            adapter.submitList(tabItems[tabIndex]);
                            view.updateEmptyView();
                        } else {
                            JSONObject cursor;
                            // Tab 3 keeps its cursor under total; the other tabs keep it at the
                            // top level.
                            if (tabIndex == 3) {
                                JSONObject total = result.optJSONObject("total");
                                cursor = total != null ? total.optJSONObject("cursor") : null;
                            } else {
                                cursor = result.optJSONObject("cursor");
                            }

                            // Cursor id and time are stored as the tab's newest and oldest
                            // markers, 0 when there is no cursor.
                            view.newestIds[tabIndex] = cursor != null ? cursor.optLong("id", 0L) : 0L;
                            view.oldestIds[tabIndex] = cursor != null ? cursor.optLong("time", 0L) : 0L;
                            // Without a cursor, an empty page counts as the end.
                            boolean isEnd = cursor != null ? cursor.optBoolean("is_end", false) : parsed.isEmpty();
                            tabFresh[tabIndex] = !isEnd;
                            tabLoaded[tabIndex] = true;
                            if (adapter == null) {
                                UtilsKt.throwUninitialized("adapter");
                                throw null;
                            }

                            // The whole tab list is resubmitted, not just the new page.
                            adapter.submitList(tabItems[tabIndex]);
                            view.updateEmptyView();
                        }
                    }
                }
                break;
            }
        }
    }
}
