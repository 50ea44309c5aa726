/*
 * Applies the results of a video-detail load to a VideoDetailActivity in one pass, unless the
 * activity is finishing. It copies the video info, the newest matching playback record, and owner,
 * relation, tag and follow data onto the activity, builds the episode list from the collection
 * season or else from a multi-page video, and picks a starting page. It then swaps the loading
 * view for the content and starts follow-up work: season details, like/coin/favorite state,
 * related videos, hints, and either the publish time or a history request.
 */
package app.core;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoInfoApplier implements Runnable {
    public final VideoDetailActivity activity;
    public final String baseAvatar;
    public final VideoItem baseEpisode;
    public final Map baseEpisodeMap;
    public final String basePlayerParams;
    public final long cookieUid;
    public final VideoAction detailResult;
    public final long myMid;
    public final String ownerName;
    public final List staffList;
    public final boolean startImmediately;
    public final VideoItem storedEpisode;
    public final Map storedEpisodeMap;
    public final List tmpRelated;
    public final VideoInfo videoInfo;

    /**
     * All inputs are captured here; run() copies them into locals and writes them onto the
     * activity.
     */
    public VideoInfoApplier(VideoDetailActivity videoDetailActivity, VideoInfo favoriteInfo, VideoItem favoriteRequest, VideoItem favoriteRequest2, Map map, long mid, String avatar, String owner, List list, boolean start, Map episodeMap, ArrayList arrayList, VideoAction videoAction, String playerParams, long uid) {
        this.activity = videoDetailActivity;
        this.videoInfo = favoriteInfo;
        this.baseEpisode = favoriteRequest;
        this.storedEpisode = favoriteRequest2;
        this.baseEpisodeMap = map;
        this.myMid = mid;
        this.baseAvatar = avatar;
        this.ownerName = owner;
        this.staffList = list;
        this.startImmediately = start;
        this.storedEpisodeMap = episodeMap;
        this.tmpRelated = arrayList;
        this.detailResult = videoAction;
        this.basePlayerParams = playerParams;
        this.cookieUid = uid;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoDetailActivity activity = this.activity;
        VideoInfo info = this.videoInfo;
        VideoItem base = this.baseEpisode;
        VideoItem stored = this.storedEpisode;
        Map relation = this.baseEpisodeMap;
        long mid = this.myMid;
        String avatar = this.baseAvatar;
        String owner = this.ownerName;
        List staff = this.staffList;
        boolean start = this.startImmediately;
        Map episodeMap = this.storedEpisodeMap;
        Collection related = this.tmpRelated;
        VideoAction result = this.detailResult;
        String playerParams = this.basePlayerParams;
        long uid = this.cookieUid;
        int requestCode = VideoDetailActivity.DEFAULT_POSITION;
        // The activity may be closing by the time this runs; then nothing is applied and no
        // follow-up work starts.
        if (activity.isFinishing()) {
            return;
        }
        activity.videoInfo = info;
        AtomicBoolean refreshing = AuthManager.refreshing;
        // Records only count when they belong to the account currently signed in
        if (!AuthManager.INSTANCE.isLoggedIn() || AccountStore.getActiveAccountId() != uid) {
            // The base record is dropped whenever the user is signed out or another account is
            // active, whatever the uid.
            base = null;
        }
        // The stored record is checked only for a positive uid; with uid 0 or less it is kept even
        // when the base record was dropped.
        if (uid > 0L && (!AuthManager.INSTANCE.isLoggedIn() || AccountStore.getActiveAccountId() != uid)) {
            stored = null;
        }
        // The later viewAt wins and a tie goes to the stored record: base 100 and stored 100 picks
        // stored.
        if (stored != null && (base == null || stored.viewAt >= base.viewAt)) {
            base = stored;
        }
        activity.playbackRecord = base;
        activity.relation = relation;
        activity.ownerMid = mid;
        // The name comes before the avatar in the posted result (see VideoDetailTask kind 0).
        activity.ownerName = avatar;
        activity.ownerFace = owner;
        activity.hasMid = mid > 0L;
        // The ninth value of the posted result is the video's tags (VideoDetailTask kind 0).
        activity.tags = staff;
        // A missing relation map, a missing key or a non-Boolean value all leave isFollowing
        // false.
        Object following = relation != null ? relation.get("following") : null;
        Boolean followingFlag = following instanceof Boolean ? (Boolean) following : null;
        activity.isFollowing = followingFlag != null ? followingFlag.booleanValue() : false;
        activity.seasonFollowed = start;
        // ...and the eleventh the follow state of the staff members, by mid.
        activity.staffFollow = episodeMap;
        if (related != null) {
            // A supplied related list replaces the current one and resets the paging cursor; null
            // leaves both alone and leads to loadRelated near the end.
            activity.relatedItems.clear();
            activity.relatedItems.addAll(related);
            activity.relatedCursor = "";
            // danmakuShown is true only when the layout preference is 1, and it is set only when a
            // related list came with the result.
            activity.danmakuShown = (AppPrefs.getIntPref("video_detail_layout", 0) == 1);
        }
        // Failure is reported but not fatal: the steps below still hide the loading view, bind,
        // and start the follow-up work.
        if (info == null) {
            String reason = BilibiliApi.lastError;
            if (reason == null) {
                reason = activity.getString(R.string.player_error_unknown);
                UtilsKt.checkNotNullExpressionValue("getString(...)", reason);
            }
            Toast.makeText(activity, activity.getString(R.string.player_error_video_info, reason), Toast.LENGTH_LONG).show();
            String bvid = activity.bvid;
            long aid = activity.aid;
            boolean fromPlayer = activity.fromPlayer;
            String lastError = BilibiliApi.lastError;
            Log.w("VideoDetail", "getVideoInfo null bvid=" + bvid + " aid=" + aid + " fromPlayer=" + fromPlayer + " reason=" + lastError);
        }
        if (info != null) {
            // Entries are appended to the activity's existing list; nothing here clears it first.
            ArrayList episodes = activity.episodes;
            UgcSeason season = info.ugcSeason;
            List pages = info.pages;
            // A collection season takes priority; pages fill the list only when there is no season
            // and more than one page.
            if (season != null) {
                String title = season.title;
                if (title.length() == 0) {
                    title = activity.getString(R.string.video_detail_collection);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", title);
                }
                activity.episodeSectionTitle = title;
                for (UgcSection section : (List<UgcSection>) season.sections) {
                    ArrayList sectionEpisodes = section.episodes;
                    int size = sectionEpisodes.size();
                    int index = 0;
                    while (index < size) {
                        Object item = sectionEpisodes.get(index);
                        index++;
                        Credit episode = (Credit) item;
                        UgcArcInfo arc = episode.arcInfo;
                        // Without arcInfo an episode gets duration 0, an empty cover, counts of
                        // -1, pubdate 0 and one part.
                        episodes.add(new Episode(episode.title, episode.cid, episode.aid, episode.bvid, 0, arc != null ? arc.duration : 0, arc != null ? arc.picUrl : "", arc != null ? arc.viewCount : -1L, arc != null ? arc.danmakuCount : -1L, arc != null ? arc.pubdate : 0L, arc != null ? arc.partCount : 1));
                    }
                }
                UtilsKt.checkNotNullParameter("<this>", episodes);
                // Reversal happens after every section is added, so the whole list runs last to
                // first.
                Collections.reverse(episodes);
                activity.isPartList = false;
                activity.episodeScrollIndex = 0;
                boolean hasCovers = false;
                // Stops at the first episode with a non-empty cover; an empty list leaves
                // hasEpisodeCovers false.
                for (int index = 0; index < episodes.size(); index++) {
                    if (((Episode) episodes.get(index)).cover.length() > 0) {
                        hasCovers = true;
                        break;
                    }
                }
                activity.hasEpisodeCovers = hasCovers;
            } else if (pages.size() > 1) {
                String string = activity.getString(R.string.video_detail_parts);
                UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                activity.episodeSectionTitle = string;
                activity.isPartList = true;
                activity.episodeScrollIndex = 0;
                for (PageInfo page : (List<PageInfo>) pages) {
                    String title = page.part;
                    if (title.length() == 0) {
                        // An empty part name falls back to a label built from "P" and the page
                        // number.
                        title = DrawableUtils.concat("P", page.page);
                    }
                    long cid = page.cid;
                    long aid = info.aid;
                    String bvid = info.bvid;
                    int pageNumber = page.page;
                    int duration = page.duration;
                    // Page entries carry no cover, -1 view and danmaku counts, pubdate 0 and one
                    // part each.
                    episodes.add(new Episode(title, cid, aid, bvid, pageNumber, duration, "", -1L, -1L, 0L, 1));
                }
            }
            // Pick the page to start from: last watched, then the default one, then the saved one
            if (activity.selectedCid <= 0L && info.pages.size() > 1) {
                // Only cids belonging to this video's pages are accepted, so a saved cid not among
                // them is skipped; if none of the three sources matches, selectedCid becomes 0.
                HashSet set = new HashSet<>();
                for (PageInfo page : (Iterable<PageInfo>) info.pages) {
                    set.add(page.cid);
                }
                SaveResult lastPage = AppPrefs.getPendingSeek(info.bvid);
                long longValue;
                if (lastPage != null && set.contains(lastPage.first)) {
                    longValue = ((Number) lastPage.first).longValue();
                } else {
                    long cid = info.cid;
                    if (cid > 0L && set.contains(cid)) {
                        longValue = info.cid;
                    } else {
                        SaveResult savedPage = AppPrefs.getPlaybackPosition(info.bvid);
                        if (savedPage != null && set.contains(savedPage.first)) {
                            longValue = ((Number) savedPage.first).longValue();
                        } else {
                            longValue = 0L;
                        }
                    }
                }
                activity.selectedCid = longValue;
            }
        }
        View loadingView = activity.loadingView;
        // loadingView and contentScroll must already be set before this runs; otherwise
        // throwUninitialized is called with the field name.
        if (loadingView == null) {
            UtilsKt.throwUninitialized("loadingView");
            throw null;
        }
        loadingView.setVisibility(View.GONE);
        activity.infoLoaded = true;
        activity.bindVideoInfo();
        View contentScroll = activity.contentScroll;
        if (contentScroll == null) {
            UtilsKt.throwUninitialized("contentScroll");
            throw null;
        }
        contentScroll.setVisibility(View.VISIBLE);
        // This season-detail check runs only in layout 1; the labelled break stops at the first
        // episode found, so at most one ActionTask is queued.
        if (info != null && (AppPrefs.getIntPref("video_detail_layout", 0) == 1)) {
            UgcSeason season = info.ugcSeason;
            if (season != null) {
                List sections = season.sections;
                if (!sections.isEmpty()) {
                    Iterator iterator = sections.iterator();
                    // Fetch season details once if any episode lacks its publish date
                    outer:
                    while (iterator.hasNext()) {
                        ArrayList sectionEpisodes = ((UgcSection) iterator.next()).episodes;
                        if (sectionEpisodes.isEmpty()) {
                            continue;
                        }
                        int size = sectionEpisodes.size();
                        int index = 0;
                        while (index < size) {
                            Object item = sectionEpisodes.get(index);
                            index++;
                            UgcArcInfo arc = ((Credit) item).arcInfo;
                            if ((arc != null ? arc.pubdate : 0L) <= 0L) {
                                activity.runOnWorker(new ActionTask(info, season, activity, 16));
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        // Preloaded like, coin and favorite state is applied directly; without it, a worker task
        // of kind 5 fetches it for the current aid, skipped when videoInfo is null.
        if (result != null) {
            activity.liked = result.liked;
            activity.coined = result.coined;
            activity.favorited = result.favorited;
            activity.updateActionIconTints();
        } else {
            VideoInfo current = activity.videoInfo;
            if (current != null) {
                long aid = current.aid;
                activity.runOnWorker(new VideoDetailTask2(aid, activity, 5));
            }
        }
        // Null means related videos were not preloaded and are loaded now; an empty list builds no
        // section.
        if (related == null) {
            activity.loadRelated(true);
        } else if (!related.isEmpty()) {
            activity.buildRelatedSection();
        }
        if (!activity.fromPlayer) {
            // The first hint is posted with a 1000 ms delay and only while its shown flag is still
            // false.
            if (!AppPrefs.getBoolPref("video_detail_hint_shown", false)) {
                activity.mainHandler.postDelayed(new ActivityTask(activity, 2), 1000L);
            }
            // The layout hint waits until the first hint is marked shown and none is showing; its
            // flag is saved before posting, so it appears once.
            if (!activity.hintShowing && AppPrefs.getBoolPref("video_detail_hint_shown", false) && !AppPrefs.getBoolPref("video_detail_layout_hint_shown", false)) {
                View layoutToggle = activity.layoutToggle;
                // Nothing is shown or saved if the toggle view does not exist.
                if (layoutToggle != null) {
                    AppPrefs.putBoolPref("video_detail_layout_hint_shown", true);
                    String string = activity.getString(R.string.video_detail_layout_hint);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                    activity.hideHints();
                    layoutToggle.post(new TaskRunnable2(activity, layoutToggle, string, 14));
                }
            }
        }
        // A non-empty playerParams value goes to setPublishTime and returns early, so no history
        // request is made.
        if (playerParams.length() > 0) {
            activity.setPublishTime(playerParams);
            return;
        }
        if (!(AppPrefs.getIntPref("video_detail_layout", 0) == 1)) {
            VideoInfo current = activity.videoInfo;
            if (current != null) {
                long aid = current.aid;
                // historyRequested stops repeat runs from queuing the kind-1 task again; it runs
                // only outside layout 1 and for a positive aid.
                if (!activity.historyRequested && aid > 0L) {
                    activity.historyRequested = true;
                    activity.runOnWorker(new VideoDetailTask2(aid, activity, 1));
                }
            }
        }
    }
}
