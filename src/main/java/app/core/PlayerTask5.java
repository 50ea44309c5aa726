/*
 * Runs jobs for the native player activity: the constructor's type picks one of seventeen numbered
 * cases or the default branch in run, and token carries a per-job long such as a request id, a
 * timestamp or an id passed to an API. Many branches do blocking network work through BilibiliApi
 * and then hand the result back with mainHandler.post or runOnUiThread, wrapped in another
 * Runnable. Branches that affect playback compare token with activity.playRequestId, so results
 * for a superseded request are dropped. The stall branch, type 9, chooses between waiting,
 * switching CDN host and starting a background line probe.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.os.SystemClock;
import android.util.Log;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of several {@link NativePlayerActivity} jobs, chosen by {@code type}, for the given {@code token}.
 */
public final class PlayerTask5 implements Runnable {
    /**
     * Types not matched by cases 0 to 16 fall to the default branch, which reloads the last played
     * stream.
     */
    public final int type;
    /**
     * Its meaning depends on type: it is compared with playRequestId in types 3, 6 and 11, with
     * lastProgressTime in types 8 and 9, and used as the cid in the type 15 request.
     */
    public final long token;
    public final NativePlayerActivity activity;

    public PlayerTask5(long token, NativePlayerActivity activity, int type) {
        this.type = type;
        this.token = token;
        this.activity = activity;
    }

    @Override
    public final void run() {
        long token = this.token;
        NativePlayerActivity activity = this.activity;
        switch (type) {
            case 0:
            WeakReference weakReference0 = NativePlayerActivity.instanceRef;
            activity.processId(token);
return;
            case 1:
            WeakReference weakReference = NativePlayerActivity.instanceRef;
            // Both API calls block this thread; the follow status and the space videos are then
            // delivered together to the main thread through PlayerResultTask.
            boolean checkFollowStatus = BilibiliApi.INSTANCE.checkFollowStatus(token);
            JSONObject spaceVideos = BilibiliApi.getSpaceVideos(6, token, null);
            activity.mainHandler.post(new PlayerResultTask(activity, checkFollowStatus, spaceVideos, 13));
return;
            case 2:
            WeakReference weakReference2 = NativePlayerActivity.instanceRef;
            // The coin request runs here, and only its boolean outcome goes to TaskRunner4 on the
            // main thread.
            boolean coinVideo = BilibiliApi.INSTANCE.coinVideo(token);
            activity.mainHandler.post(new TaskRunner4(activity, coinVideo, 2));
return;
            case 3:
            // The refreshing flag is cleared before the token check, so a stale failure still
            // releases it; the banner and the error appear only while token still equals
            // playRequestId.
            activity.urlRefreshing = false;
            if (token == activity.playRequestId) {
                String string = activity.getString(R.string.player_banner_refresh_failed);
                UtilsKt.checkNotNullParam("getString(...)", string);
                activity.showBanner(string);
                String string2 = activity.getString(R.string.player_error_fetch_url);
                UtilsKt.checkNotNullParam("getString(...)", string2);
                activity.showPlaybackError(string2);
return;
            }
return;
            case 4:
            WeakReference weakReference3 = NativePlayerActivity.instanceRef;
            String videoIpLocation = BilibiliApi.INSTANCE.getVideoIpLocation(token);
            if (videoIpLocation != null) {
                // Only a non-null location is forwarded to the UI thread; a null result posts
                // nothing.
                activity.runOnUiThread(new BackgroundTask2(activity, token, videoIpLocation, 2));
return;
            }
return;
            case 5:
            WeakReference weakReference4 = NativePlayerActivity.instanceRef;
            NativePlayerActivity.loadStream(activity, StringUtils.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd"), true, null, token, null, false, 0L, 112);
            activity.onLocalStreamStarted();
return;
            case 6:
            // Same handling as type 3.
            activity.urlRefreshing = false;
            if (token == activity.playRequestId) {
                String string3 = activity.getString(R.string.player_banner_refresh_failed);
                UtilsKt.checkNotNullParam("getString(...)", string3);
                activity.showBanner(string3);
                String string4 = activity.getString(R.string.player_error_fetch_url);
                UtilsKt.checkNotNullParam("getString(...)", string4);
                activity.showPlaybackError(string4);
                return;
            }
            return;
            case 7:
            WeakReference weakReference5 = NativePlayerActivity.instanceRef;
            // Same handling as type 5.
            NativePlayerActivity.loadStream(activity, StringUtils.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd"), true, null, token, null, false, 0L, 112);
            activity.onLocalStreamStarted();
return;
            case 8:
            ExoPlayer reconnectPlayer = activity.player;
            // Playback state 2 is ExoPlayer's buffering state, so the reconnect banner shows only
            // while the player is still buffering and the last progress is older than the token
            // time.
            if (reconnectPlayer != null && reconnectPlayer.getPlaybackState() == 2 && activity.lastProgressTime < token) {
                String string5 = activity.getString(R.string.player_banner_network_reconnecting);
                UtilsKt.checkNotNullParam("getString(...)", string5);
                activity.showBanner(string5);
return;
            }
return;
            case 9:
            ExoPlayer stallPlayer = activity.player;
            // Returns early unless the player exists, the activity is alive, no fallback is
            // running, the player is buffering while set to play, and stall checks are enabled.
            if (stallPlayer == null || activity.isFinishing() || activity.isDestroyed() || activity.fallbackInProgress || stallPlayer.getPlaybackState() != 2 || !stallPlayer.getPlayWhenReady() || activity.stallCheckDisabled) {
                return;
            }
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // With stall recovery skipped by preference, the only action is to schedule the next
            // check.
            if (AppPrefs.skipStallRecovery()) {
                activity.rescheduleStallCheck();
                return;
            } else if (activity.lastProgressTime < token) {
                activity.handleStall("buffer stall");
                return;
            } else {
                if (!activity.lineSwitchDisabled) {
                    ManifestUrls manifestUrls = activity.manifestUrls;
                    long jElapsedRealtime = SystemClock.elapsedRealtime();
                    SaveResult swap = null;
                    // Host swaps are tried only while counter is below 8, and each swap adds one
                    // to it.
                    if (manifestUrls.counter < 8) {
                        // The current host is the first non-null of baseUrl, manifestUrl and
                        // activeKey; if all three are null, no swap happens.
                        String from = manifestUrls.baseUrl;
                        if (from == null) {
                            from = manifestUrls.manifestUrl;
                        }
                        if (from == null) {
                            from = manifestUrls.activeKey;
                        }
                        if (from != null) {
                            Long fromSpeed = (Long) manifestUrls.timestampsByKey.get(from);
                            // A current host with no recorded value gets a baseline of 0.
                            long baseline = fromSpeed != null ? fromSpeed : 0L;
                            // other hosts that are not cooling down
                            ArrayList<String> candidates = new ArrayList<>();
                            for (Object o : manifestUrls.getAllBaseUrls()) {
                                String host = (String) o;
                                if (!UtilsKt.areEqual(host, from) && !manifestUrls.isRecentlyChecked(jElapsedRealtime, host)) {
                                    candidates.add(host);
                                }
                            }
                            // prefer the fastest host measured faster than the current one
                            String to = null;
                            long best = 0L;
                            for (String host : candidates) {
                                Long speed = (Long) manifestUrls.timestampsByKey.get(host);
                                // Unmeasured candidates count as -1 here, so they never beat the
                                // baseline; for example, with a baseline of 300, candidates
                                // measured at 200 and 500 choose the 500 one.
                                if ((speed != null ? speed.longValue() : -1L) > baseline) {
                                    // This reads the same map value again through
                                    // MapHelper.getValue; the check above has already shown that
                                    // it is non-null.
                                    long value = ((Number) MapHelper.getValue(manifestUrls.timestampsByKey, host)).longValue();
                                    if (to == null || best < value) {
                                        to = host;
                                        best = value;
                                    }
                                }
                            }
                            // otherwise take the first host that has not been measured yet
                            if (to == null) {
                                for (String host : candidates) {
                                    if (!manifestUrls.timestampsByKey.containsKey(host)) {
                                        to = host;
                                        break;
                                    }
                                }
                            }
                            if (to != null) {
                                // The abandoned host goes into recentKeys with the current elapsed
                                // time, and the chosen host becomes baseUrl.
                                manifestUrls.recentKeys.put(from, jElapsedRealtime);
                                manifestUrls.baseUrl = to;
                                manifestUrls.lastUpdateMillis = jElapsedRealtime;
                                manifestUrls.counter++;
                                manifestUrls.lastSeen++;
                                swap = new SaveResult(from, to);
                            }
                        }
                    }
                    // A successful swap logs the old and new host and only reschedules the check;
                    // the stall counter is left untouched.
                    if (swap != null) {
                        final String fromHost = (String) swap.first;
                        final String toHost = (String) swap.second;
                        activity.logOverlay().info(UiHelper.concatFive("cdn  ▶ 卡顿:", fromHost, " 太慢,当前分片续传改走 ", toHost, "（不重建）"));
                        activity.rescheduleStallCheck();
                        return;
                    }
                }
                // When no swap is made, each check adds one stall. Reaching stallThreshold resets
                // the count to 0; with a threshold of 3, for example, the third check without a
                // swap enters the probe path.
                int stallCount = activity.stallCount + 1;
                activity.stallCount = stallCount;
                if (stallCount >= activity.stallThreshold) {
                    activity.stallCount = 0;
                    if (activity.lineSwitchDisabled) {
                        activity.rescheduleStallCheck();
                        return;
                    }
                    StreamInfo streamInfo = activity.streamInfo;
                    final JSONObject streamUrlData = streamInfo != null ? streamInfo.rawJson : null;
                    // A probe starts only if none is running, fewer than maxLineProbes have been
                    // used, and the stream JSON is present; otherwise the check is just
                    // rescheduled.
                    if (!activity.lineProbing) {
                        int probeCount = activity.lineProbeCount;
                        if (probeCount < activity.maxLineProbes && streamInfo != null && streamUrlData != null) {
                            activity.lineProbeCount = probeCount + 1;
                            final int quality = streamInfo.quality;
                            final String codec = streamInfo.codec;
                            // Duration is cut to whole seconds, so 125900 ms becomes 125.
                            final int durationSec = (int) (streamInfo.durationMs / 1000);
                            // Headers are derived from the first stream URL found in the JSON, or
                            // from null if there is none.
                            final Map<String, String> mapHeadersForUrl = MediaHelper.headersForUrl((String) ListUtils.firstOrNull(StreamUrls.collectStreamUrls(streamUrlData)));
                            // The current request id is captured and passed to the probe task
                            // along with the other values taken here.
                            final long requestToken = activity.playRequestId;
                            // The URL now playing is preferred; otherwise MediaHelper picks one
                            // from the JSON for this quality and codec.
                            String baseUrl = activity.getCurrentStreamUrl();
                            if (baseUrl == null) {
                                baseUrl = MediaHelper.getBaseUrl(streamUrlData, quality, codec);
                            }
                            // lineProbing is set and the stall check cancelled before the probe is
                            // queued, so no second probe can start while this one runs.
                            activity.lineProbing = true;
                            activity.cancelStallCheck();
                            String string6 = activity.getString(R.string.player_banner_line_probing);
                            UtilsKt.checkNotNullParam("getString(...)", string6);
                            activity.showBanner(string6);
                            activity.logOverlay().info("cdn  ▶ 卡顿自愈:后台测速选线…");
                            activity.executor.execute(new CommentLoadTask(streamUrlData, quality, codec, mapHeadersForUrl, activity, requestToken, durationSec, baseUrl));
                            return;
                        }
                    }
                    activity.rescheduleStallCheck();
                    return;
                }
                activity.rescheduleStallCheck();
                return;
            }
            case 10:
            // Replays the last load with its saved URL, flag and options and the token, but
            // without lastPlayExtra, unlike the default branch.
            NativePlayerActivity.loadStream(activity, activity.lastPlayUrl, activity.lastPlayFlag, null, token, activity.lastPlayOptions, false, 0L, 96);
return;
            case 11:
            // The token is checked both before and after the blocking compat request, because
            // playRequestId can change while that request runs.
            if (token == activity.playRequestId) {
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                String videoUrl = activity.videoUrl;
                String videoId = activity.bvid;
                StreamInfo videoPlayUrlCompat = bilibiliApi.getVideoPlayUrlCompat(videoId, videoUrl);
                if (token == activity.playRequestId) {
                    String playUrl = videoPlayUrlCompat != null ? videoPlayUrlCompat.url : null;
                    // Only a non-empty URL counts as success. Success stores the stream, works out
                    // the resume position and hands playback setup to VfBuilder on the UI thread.
                    if (playUrl != null && playUrl.length() != 0) {
                        activity.streamInfo = videoPlayUrlCompat;
                        activity.logOverlay().info("retry  ← compat " + BiliUtil.formatQualityLabel(videoPlayUrlCompat));
                        Log.w("NativePlayer", "QFB-banner (compat) WILL-FIRE actualQn=" + videoPlayUrlCompat.quality + " label=" + BiliUtil.formatQualityLabel(videoPlayUrlCompat));
                        List alternativeAudios = videoPlayUrlCompat.audioTracks;
                        long resumePosition = activity.resolveResumePosition(videoPlayUrlCompat, activity.resumePositionMs);
                        activity.resumePositionMs = resumePosition;
                        // hasResumePosition is true only for a positive position.
                        activity.hasResumePosition = resumePosition > 0;
                        activity.runOnUiThread(new VfBuilder(token, activity, videoPlayUrlCompat, resumePosition, videoPlayUrlCompat.backupUrls, 3));
return;
                    }
                    // Failure clears fallbackInProgress; while that flag is set, the type 9 stall
                    // check returns early.
                    activity.fallbackInProgress = false;
                    activity.logOverlay().error("✖ CompatFallback 也失败");
                    activity.runOnUiThread(new PlayerTask(activity, 0));
return;
                }
return;
            }
return;
            case 12:
            WeakReference weakReference7 = NativePlayerActivity.instanceRef;
            try {
                // The finally block clears localStreamPending even if loadStream or
                // onLocalStreamStarted throws.
                NativePlayerActivity.loadStream(activity, "http://127.0.0.1:" + LocalProxy.port + "/video.mpd", true, null, token, null, false, 0L, 112);
                activity.onLocalStreamStarted();
            } finally {
                activity.localStreamPending = false;
            }
return;
            case 13:
            WeakReference weakReference8 = NativePlayerActivity.instanceRef;
            // Folders are requested for the active account. A null response or a missing list
            // array gives null, which is still posted to PlayerTask7.
            JSONObject favoriteFolders = BilibiliApi.INSTANCE.getFavoriteFolders(AccountStore.getActiveAccountId(), token);
            JSONArray folderList = favoriteFolders != null ? favoriteFolders.optJSONArray("list") : null;
            activity.mainHandler.post(new PlayerTask7(activity, folderList, token, 2));
return;
            case 14:
            WeakReference weakReference9 = NativePlayerActivity.instanceRef;
            if (activity.shouldRefresh(token)) {
                activity.refreshPlayback();
                return;
            }
            return;
            case 15:
            // The curve state is reset first, so it is cleared even when the preference is off.
            activity.pbpLoaded = false;
            activity.pbpValue = 0;
            activity.pbpIndex = -1;
            AppPrefs appPrefs2 = AppPrefs.INSTANCE;
            // With show_pbp_curve off, which is also the default when unset, no request is made
            // and PlayerTask3 runs on the UI thread instead.
            if (!AppPrefs.getBoolPref("show_pbp_curve", false)) {
                activity.runOnUiThread(new PlayerTask3(activity, 7));
return;
            }
            BilibiliApi api = BilibiliApi.INSTANCE;
            int[] iArrPbp = null;
            try {
                // token goes into the request URL as the cid, and 10000 is passed as httpGet's
                // timeout argument.
                String response = BilibiliApi.httpGet(10000, "https://bvc.bilivideo.com/pbp/data?cid=" + token, HttpHeaders.build(false, false));
                if (response != null) {
                    JSONObject events = new JSONObject(response).optJSONObject("events");
                    if (events != null) {
                        JSONArray defaultEvents = events.optJSONArray("default");
                        if (defaultEvents != null) {
                            int length = defaultEvents.length();
                            int[] values = new int[length];
                            // Entries that are not integers become 0, so the array always has one
                            // slot for each JSON element.
                            for (int index = 0; index < length; index++) {
                                values[index] = defaultEvents.optInt(index, 0);
                            }
                            iArrPbp = values;
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("BilibiliApi", "getPbpData error", e);
                iArrPbp = null;
            }
            if (iArrPbp != null) {
                activity.runOnUiThread(new WorkerTask(activity, iArrPbp, 17));
return;
            }
return;
            case 16:
            NativePlayerActivity.processDeferredId(activity, token);
return;
            default:
            // Any other type reloads the last stream with every saved argument, including
            // lastPlayExtra.
            NativePlayerActivity.loadStream(activity, activity.lastPlayUrl, activity.lastPlayFlag, activity.lastPlayExtra, token, activity.lastPlayOptions, false, 0L, 96);
return;
        }
    }

    /**
     * Sets the same three fields as the other constructor; only the parameter order differs.
     */
    public PlayerTask5(NativePlayerActivity activity, long token, int type) {
        this.type = type;
        this.activity = activity;
        this.token = token;
    }
}
