/*
 * Packs three kinds of background work into one Runnable, chosen by the constructor and dispatched
 * on kind in run. Kind 0 resolves a stream for an episode for BackgroundAudioService and posts the
 * outcome to the main looper. Kind 1 fetches a season or series page for UpSpaceActivity and posts
 * it to the activity's mainHandler. Kind 2 merges a fetched page into the activity's list while in
 * locate mode. The three Object fields hold different things per kind, so each case casts them
 * back in the order its constructor stored them.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.elvetix.bt.BackgroundAudioService;
import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

public final class MultiActionRunnable implements Runnable {

    /**
     * 0, 1 or 2, fixed by the constructor used; run treats any value other than 0 and 1 as kind 2.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    /**
     * Kind 0 passes it through to FeedUpdateTask, kind 1 passes it as the first argument of the
     * archive call, and kind 2 compares it with the activity's locateGeneration.
     */
    public final int position;
    /**
     * Direction for kinds 1 and 2: true means the newer side of the list and false the older side.
     * Kind 0 forwards it to FeedUpdateTask.
     */
    public final boolean flag;

    public MultiActionRunnable(CollectionInfo source, UpSpaceActivity activity, int position, ValueTransform callback, boolean newer) {
        this.kind = 1;
        this.primary = source;
        this.secondary = activity;
        this.position = position;
        this.tertiary = callback;
        this.flag = newer;
    }

    public MultiActionRunnable(UpSpaceActivity activity, int position, ValueTransform callback, boolean newer, JSONObject obj) {
        this.kind = 2;
        this.primary = activity;
        this.position = position;
        this.secondary = callback;
        this.flag = newer;
        this.tertiary = obj;
    }

    public MultiActionRunnable(EpisodeInfo episodeInfo, PlayerSession playRequest, BackgroundAudioService backgroundAudioService, boolean flag, int position) {
        this.kind = 0;
        this.primary = episodeInfo;
        this.secondary = playRequest;
        this.tertiary = backgroundAudioService;
        this.flag = flag;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EpisodeInfo episodeInfo = (EpisodeInfo) this.primary;
                PlayerSession playRequest = (PlayerSession) this.secondary;
                BackgroundAudioService backgroundAudioService = (BackgroundAudioService) this.tertiary;
                PlayerSession playRequest2 = BackgroundAudioService.pendingRequest;
                SaveResult saveResultJa;
                try {
                    long aid = episodeInfo.aid;
                    StreamInfo urlFromIds;
                    // The bvid lookup is used when the episode has no positive aid or shares the
                    // request's aid. Otherwise the aid lookup runs first, and the bvid lookup is a
                    // fallback when it returns null. fnval is passed only when positive, else
                    // null.
                    if (aid <= 0 || aid == playRequest.aid) {
                        BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                        int fnval = playRequest.fnval;
                        urlFromIds = BilibiliApi.getBvidPlayUrl(bilibiliApi, episodeInfo.bvid, episodeInfo.cid, playRequest.quality, null, fnval > 0 ? Integer.valueOf(fnval) : null, 8);
                    } else {
                        BilibiliApi bilibiliApi2 = BilibiliApi.INSTANCE;
                        int fnval = playRequest.fnval;
                        Integer fnvalOrNull = fnval > 0 ? Integer.valueOf(fnval) : null;
                        urlFromIds = BilibiliApi.getAidPlayUrl(bilibiliApi2, aid, playRequest.quality, null, fnvalOrNull, playRequest.extraParams, false, 36);
                        if (urlFromIds == null) {
                            urlFromIds = BilibiliApi.getBvidPlayUrl(bilibiliApi2, episodeInfo.bvid, episodeInfo.cid, playRequest.quality, null, fnval > 0 ? Integer.valueOf(fnval) : null, 8);
                        }
                    }
                    saveResultJa = null;
                    if (urlFromIds != null) {
                        String strBuildDashManifestWithDefaults = null;
                        // A DASH result must carry its manifest JSON. If it is absent, the
                        // exception is caught below and the outcome becomes null. The codec
                        // argument is lastSegment of codecVersion split on '.'.
                        if (urlFromIds.isDash) {
                            JSONObject dashData = urlFromIds.manifest;
                            if (dashData == null) {
                                throw new IllegalStateException("DASH data unavailable");
                            }
                            strBuildDashManifestWithDefaults = MediaHelper.buildDashManifestWithDefaults(dashData, null, StringUtils2.lastSegment(urlFromIds.codecVersion, '.'), urlFromIds.quality, urlFromIds.extra, 176);
                        }
                        saveResultJa = new SaveResult(urlFromIds, strBuildDashManifestWithDefaults);
                    }
                } catch (Exception e) {
                    Log.w("BackgroundAudio", "Unable to skip episode", e);
                    saveResultJa = null;
                }
                // FeedUpdateTask runs on the main looper and receives the result even when it is
                // null.
                new Handler(Looper.getMainLooper()).post(new FeedUpdateTask(backgroundAudioService, playRequest, saveResultJa, this.flag, episodeInfo, this.position));
                return;
            }

            case 1: {
                CollectionInfo source = (CollectionInfo) this.primary;
                UpSpaceActivity upSpaceActivity = (UpSpaceActivity) this.secondary;
                ValueTransform callback = (ValueTransform) this.tertiary;
                int sharedState = UpSpaceActivity.defaultFlag;
                // The archive call runs on whichever thread executes this runnable;
                // source.isSeason selects season versus series archives for the activity's upMid
                // and the source id.
                JSONObject jSONObjectOptJSONObject = source.isSeason
                        ? BilibiliApi.getSeasonArchives(this.position, upSpaceActivity.upMid, source.id)
                        : BilibiliApi.getSeriesArchives(this.position, upSpaceActivity.upMid, source.id);
                upSpaceActivity.mainHandler.post(new ResultRunnable2(upSpaceActivity, callback, jSONObjectOptJSONObject, this.flag));
                return;
            }

            default: {
                UpSpaceActivity activity = (UpSpaceActivity) this.primary;
                ValueTransform callback = (ValueTransform) this.secondary;
                JSONObject obj = (JSONObject) this.tertiary;
                int sharedState = UpSpaceActivity.defaultFlag;
                // Drops a stale response when the activity is finishing, no longer in locate mode, or
                // has started a newer load since. The loading flags stay untouched and the
                // callback gets false.
                if (activity.isFinishing() || !activity.locateMode || this.position != activity.locateGeneration) {
                    if (callback != null) {
                        callback.invoke(Boolean.FALSE);
                    }
                    return;
                }
                // Only the loading flag for this direction is cleared; the flag for the other side
                // is left as it was.
                if (this.flag) {
                    activity.newerLoading = false;
                } else {
                    activity.olderLoading = false;
                }
                ArrayList videoItems = activity.videoItems;
                // Existing items are keyed by aid with an "a" prefix when aid is positive,
                // otherwise by "b" joined with bvid. Fetched items whose key is already present
                // are dropped as duplicates.
                ArrayList<String> arrayList = new ArrayList<>(CollectionUtils.capacityFor(videoItems, 10));
                for (Object item : videoItems) {
                    VideoItem videoItem = (VideoItem) item;
                    arrayList.add(videoItem.aid > 0 ? StringUtils.withPrefix(videoItem.aid, "a") : StringUtil.concatString("b", videoItem.bvid));
                }
                Set setSet = CollectionsKt.toSet(arrayList);
                Iterable parsedItems = activity.parseItemList(obj);
                ArrayList<VideoItem> list2 = new ArrayList<>();
                for (Object obj3 : parsedItems) {
                    VideoItem videoItem2 = (VideoItem) obj3;
                    if (!setSet.contains(videoItem2.aid > 0 ? StringUtils.withPrefix(videoItem2.aid, "a") : StringUtil.concatString("b", videoItem2.bvid))) {
                        list2.add(videoItem2);
                    }
                }
                if (this.flag) {
                    // More pages on this side are allowed only if this page added something and
                    // the response reports has_more true, so an empty or fully duplicate page ends
                    // paging in this direction.
                    activity.canLoadNewer = (list2.isEmpty() ^ true) && obj != null && obj.optBoolean("has_more", false);
                    if (!list2.isEmpty()) {
                        // The focused adapter position is read before inserting, because
                        // prepending shifts every index: with 5 new items, the item focused at 3
                        // moves to 8.
                        int focusedPosition = -1;
                        ScreenGridView screenGridView = activity.contentList;
                        if (screenGridView != null) {
                            View focusedChild = screenGridView.getFocusedChild();
                            if (focusedChild != null) {
                                ViewHolder viewHolder = screenGridView.findContainingViewHolder(focusedChild);
                                Integer adapterPosition = viewHolder != null ? Integer.valueOf(viewHolder.getAdapterPosition()) : null;
                                if (adapterPosition != null) {
                                    focusedPosition = adapterPosition;
                                }
                            }
                        }
                        videoItems.addAll(0, list2);
                        ObservableAdapter adapter = activity.videoAdapter;
                        if (adapter != null) {
                            adapter.notifyItemRangeInserted(0, list2.size());
                        }
                        if (focusedPosition != -1 && screenGridView != null) {
                            // TaskRunner2 gets the old focused position and the inserted items,
                            // and is posted to the grid so it runs after this insertion and
                            // notification.
                            screenGridView.post(new TaskRunner2(screenGridView, focusedPosition, list2, 17));
                        }
                    }
                } else {
                    activity.canLoadOlder = (list2.isEmpty() ^ true) && obj != null && obj.optBoolean("has_more", false);
                    if (!list2.isEmpty()) {
                        // Older items are appended, so the inserted range starts at the old size:
                        // 20 existing items plus 5 new ones notifies positions 20 to 24.
                        int iSize = videoItems.size();
                        videoItems.addAll(list2);
                        ObservableAdapter adapter2 = activity.videoAdapter;
                        if (adapter2 != null) {
                            adapter2.notifyItemRangeInserted(iSize, list2.size());
                        }
                    }
                }
                activity.updateLocateBounds();
                if (callback != null) {
                    // The callback learns whether any new item was added, not whether the request
                    // succeeded.
                    callback.invoke(!list2.isEmpty());
                }
                return;
            }
        }
    }
}
