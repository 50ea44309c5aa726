/*
 * Tracks how one video is watched and reports that progress. Each report reads fresh values
 * through the ValueProvider suppliers, saves the position under account-prefixed SharedPreferences
 * keys, records a history entry via buildPlaybackRecord, and passes the server report to a
 * ProgressTask or StopTask on bgExecutor. start() opens a session: it sets startTimeSec and a new
 * sessionId, starts the played-time clock and posts heartbeatTask on the main Handler.
 * pauseTimer() and resume() stop and restart that clock and the heartbeat. When the blana supplier
 * is true, reportProgress writes only the blana_* keys and no background task is sent, and
 * reportEnd does nothing. A true released field makes both report methods return at once.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class PlaybackReporter {
    private static final String TAG = "ProgressReporter";
    /**
     * Compared with the supplier's duration in heartbeatInterval: 1800 or more picks the 30000 ms
     * interval, anything lower the 15000 ms one.
     */
    private static final int DURATION_THRESHOLD = 1800;
    private static final long REPORT_INTERVAL_SHORT_MS = 15000;
    private static final long REPORT_INTERVAL_LONG_MS = 30000;

    static {
        new MediaHelper2(27);
    }

    /**
     * Bound to the main looper, so heartbeatTask is always posted and removed through the main
     * thread's queue.
     */
    public final Handler mainHandler;
    public final ExecutorService bgExecutor;
    /**
     * Suppliers are read on every call rather than cached; the casts expect ExoPlayer, String,
     * Number, Boolean or VideoInfo values, and unboxing a null Number or Boolean throws
     * NullPointerException.
     */
    public final ValueProvider playerSupplier;
    public final ValueProvider bvidSupplier;
    public final ValueProvider cidSupplier;
    public final ValueProvider collectionIdSupplier;
    public final ValueProvider videoInfoSupplier;
    public final ValueProvider blanaEnabledSupplier;
    public final ValueProvider episodeIdSupplier;
    public final ValueProvider durationSupplier;
    public final ValueProvider seasonIdSupplier;
    public final ValueProvider subTypeSupplier;
    public final ValueProvider stateSupplier;
    
    /**
     * Epoch seconds set by start(); 0 means no session, and the report methods then fall back to
     * the current time.
     */
    public long startTimeSec;
    public int maxProgressSec;
    /**
     * An empty string means no session id yet; reportHeartbeat creates one on demand.
     */
    public String sessionId;
    public boolean released;
    /**
     * Played-time clock: accumulatedTimeMs holds closed running spans, and resumeRealtimeMs is the
     * elapsedRealtime at which the current span began, 0 while paused. Using elapsedRealtime keeps
     * wall-clock changes out of the count.
     */
    public long accumulatedTimeMs;
    public long resumeRealtimeMs;
    
    /**
     * Null before start() and after reset(); resume() does nothing while it is null.
     */
    public ScheduledTask heartbeatTask;

    public PlaybackReporter(ExecutorService bgExecutor, ValueProvider playerSupplier, ValueProvider bvidSupplier,
                            ValueProvider cidSupplier, ValueProvider collectionIdSupplier,
                            ValueProvider videoInfoSupplier, ValueProvider blanaEnabledSupplier,
                            ValueProvider episodeIdSupplier, ValueProvider durationSupplier,
                            ValueProvider seasonIdSupplier, ValueProvider subTypeSupplier,
                            ValueProvider stateSupplier) {
        this.bgExecutor = bgExecutor;
        this.playerSupplier = playerSupplier;
        this.bvidSupplier = bvidSupplier;
        this.cidSupplier = cidSupplier;
        this.collectionIdSupplier = collectionIdSupplier;
        this.videoInfoSupplier = videoInfoSupplier;
        this.blanaEnabledSupplier = blanaEnabledSupplier;
        this.episodeIdSupplier = episodeIdSupplier;
        this.durationSupplier = durationSupplier;
        this.seasonIdSupplier = seasonIdSupplier;
        this.subTypeSupplier = subTypeSupplier;
        this.stateSupplier = stateSupplier;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.sessionId = "";
    }

    /**
     * Bit 0 of flags forces mode 2, and the report is always non-critical. Example: resume passes
     * (3, 2); 2 & 1 is 0, so mode 3 is kept.
     */
    public static void reportProgressWithMode(PlaybackReporter reporter, int mode, int flags) {
        if ((flags & 1) != 0) {
            mode = 2;
        }
        reporter.reportProgress(mode, false);
    }

    /**
     * Returns null when there is no video info, the bvid is blank or cid is not positive;
     * otherwise it builds a history record with the progress and the current time in seconds.
     */
    public final VideoItem buildPlaybackRecord(int progressSeconds, int durationSeconds) {
        Object bvidObj;
        Object cidObj;
        VideoInfo info = (VideoInfo) this.videoInfoSupplier.get();
        if (info == null) return null;
        
        bvidObj = this.bvidSupplier.get();
        cidObj = this.cidSupplier.get();
        Object collIdObj = this.collectionIdSupplier.get();
        
        // These casts run before the validity check, so a null cid or collection id throws instead
        // of returning null.
        long cid = ((Number) cidObj).longValue();
        long collectionId = ((Number) collIdObj).longValue();
        String bvid = (String) bvidObj;
        
        if (StringUtils2.isBlank(bvid) || cid <= 0) return null;
        
        List<PageInfo> pages = info.pages;
        PageInfo pageMatch = null;
        // Takes the first page whose cid matches, so its duration can replace the whole video's
        // duration.
        for (PageInfo page : pages) {
            if (page.cid == cid) {
                pageMatch = page;
                break;
            }
        }
        
        // Example: a matching page lasts 600 and the caller passes 0, so 600 is used; if no page
        // matches, info.duration is compared instead.
        int reportDuration = Math.max(pageMatch != null ? pageMatch.duration : info.duration, durationSeconds);
        long seasonId = ((Number) this.seasonIdSupplier.get()).longValue();
        // The record is typed "pgc" only when both collection and season ids are positive; it then
        // carries the season id where an archive record carries the aid.
        boolean isPgc = collectionId > 0 && seasonId > 0;
        long nowSec = TimeUtils.now() / 1000;
        
        return new VideoItem(
            bvid,
            info.title,
            info.pic,
            info.ownerName,
            info.ownerFace,
            info.ownerMid,
            info.viewCount,
            info.danmakuCount,
            reportDuration,
            info.pubdate,
            cid,
            info.aid,
            "", null, null, null, null, null, 0L, 0,
            0, 0, null, null, progressSeconds, nowSec, collectionId, false, isPgc, 0L, null, null, null, false,
            null, 0, null, isPgc ? "pgc" : "archive",
            isPgc ? seasonId : info.aid, null, 0, 0L, 0, null, null, null, null, false, false, false, 0,
            -385884160, 4194207
        );
    }

    /**
     * Example: a duration of 2400 gives 30000 ms, and 900 gives 15000 ms.
     */
    public final long heartbeatInterval() {
        int duration = ((Number) this.durationSupplier.get()).intValue();
        return duration >= DURATION_THRESHOLD ? REPORT_INTERVAL_LONG_MS : REPORT_INTERVAL_SHORT_MS;
    }

    /**
     * Cancels the pending heartbeat but keeps heartbeatTask set, so resume() can post it again. A
     * second call adds nothing because resumeRealtimeMs is already 0.
     */
    public final void pauseTimer() {
        ScheduledTask task = this.heartbeatTask;
        if (task != null) {
            this.mainHandler.removeCallbacks(task);
        }
        if (this.resumeRealtimeMs > 0) {
            this.accumulatedTimeMs += SystemClock.elapsedRealtime() - this.resumeRealtimeMs;
            this.resumeRealtimeMs = 0L;
        }
    }

    /**
     * Adds any running span to the stored total and truncates to whole seconds. Example: 42500 ms
     * stored plus 3000 ms running gives 45. Negative sums clamp to 0.
     */
    public final int currentPlayedSeconds() {
        long runningTime = this.resumeRealtimeMs > 0 ? SystemClock.elapsedRealtime() - this.resumeRealtimeMs : 0L;
        int elapsedSeconds = (int) ((this.accumulatedTimeMs + runningTime) / 1000);
        return elapsedSeconds < 0 ? 0 : elapsedSeconds;
    }

    /**
     * Sends only when aid and cid are positive, the personalized_recommend_enabled pref is on, a
     * track id is cached for this aid and an access token exists; otherwise it returns without
     * sending. Exceptions are logged and not rethrown.
     */
    public final void reportHeartbeat(long aid, long cid, int currentProgressSeconds, int playedSeconds, int durationSeconds, long startTimeSec, int stateOrPlayed) {
        String effectiveSessionId = this.sessionId;
        // The id is created lazily and stored, so later reports share it until start() replaces
        // it.
        if (effectiveSessionId.length() == 0) {
            effectiveSessionId = MediaHelper2.randomHexString();
            this.sessionId = effectiveSessionId;
        }

        if (aid > 0 && cid > 0) {
            try {
                if (AppPrefs.getBoolPref("personalized_recommend_enabled", true)) {
                    String traceId;
                    LongKeyLruMap lockTarget = TextCache.cache;
                    // Reads under the cache object's lock, matching any other code that
                    // synchronizes on TextCache.cache.
                    synchronized (lockTarget) {
                        Impression impression = (Impression) lockTarget.get(aid);
                        traceId = impression != null ? impression.trackId : null;
                    }
                    
                    if (traceId == null) return;

                    SharedPreferences prefs = AccountStore.getActivePrefs();
                    String token = prefs != null ? prefs.getString("access_token", null) : null;
                    if (token == null) return;
                    
                    long activeMid = AccountStore.getActiveAccountId();

                    // A linked map keeps insertion order, so fields are joined in this order.
                    // playedSeconds fills all three time fields, and currentProgressSeconds fills
                    // both progress fields.
                    Map<String, String> payloadList = MapUtils.linkedMapOfPairs(
                        new SaveResult("access_key", token),
                        new SaveResult("aid", String.valueOf(aid)),
                        new SaveResult("cid", String.valueOf(cid)),
                        new SaveResult("type", "3"),
                        new SaveResult("sub_type", "0"),
                        new SaveResult("epid", "0"),
                        new SaveResult("sid", "0"),
                        new SaveResult("mid", String.valueOf(activeMid)),
                        new SaveResult("track_id", traceId),
                        new SaveResult("from_spmid", "tm.recommend.0.0"),
                        new SaveResult("spmid", "main.ugc-video-detail.0.0"),
                        new SaveResult("auto_play", "0"),
                        new SaveResult("play_type", String.valueOf(stateOrPlayed)),
                        new SaveResult("play_status", "0"),
                        new SaveResult("play_mode", "1"),
                        new SaveResult("network_type", "1"),
                        new SaveResult("start_ts", String.valueOf(startTimeSec)),
                        new SaveResult("session", effectiveSessionId),
                        new SaveResult("played_time", String.valueOf(playedSeconds)),
                        new SaveResult("actual_played_time", String.valueOf(playedSeconds)),
                        new SaveResult("total_time", String.valueOf(playedSeconds)),
                        new SaveResult("last_play_progress_time", String.valueOf(currentProgressSeconds)),
                        new SaveResult("max_play_progress_time", String.valueOf(currentProgressSeconds)),
                        new SaveResult("video_duration", String.valueOf(durationSeconds)),
                        new SaveResult("list_play_time", "0"),
                        new SaveResult("miniplayer_play_time", "0"),
                        new SaveResult("paused_time", "0"),
                        new SaveResult("mobi_app", "android"),
                        new SaveResult("platform", "android"),
                        new SaveResult("build", "9080300"),
                        new SaveResult("user_status", "1")
                    );

                    // The flow field is added only when the cached text is non-empty.
                    String flowData = TextCache.getText(aid);
                    if (flowData.length() > 0) {
                        payloadList.put("report_flow_data", flowData);
                    }

                    // Signing happens after every field is in the map; a field added after this
                    // point would not be part of the signed parameters.
                    Map<String, String> signedParams = WbiSigner.signAppParams(payloadList);
                    
                    // Joins the signed entries with "&", formatted by EntryFormatter, to make the
                    // form-encoded body.
                    String postData = CollectionsKt.joinToString(signedParams.entrySet(), "&", null,
                            new EntryFormatter(0), 30);
                    
                    Map<String, String> headers = BilibiliApi.buildHeaders(true);
                    Map<String, String> extraHeaders = AppContextHolder.toSingletonMap(
                        new SaveResult("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                    );
                    
                    // The form Content-Type is merged into the base headers so the POST body is
                    // read as url-encoded.
                    Map<String, String> combinedHeaders = MapHelpers.plus(headers, extraHeaders);
                    
                    BilibiliApi.httpPost("https://api.bilibili.com/x/report/heartbeat/mobile", postData, combinedHeaders);
                }
            } catch (final Exception err) {
                Log.e("BilibiliApi", "reportAppHeartbeat error", err);
            }
        }
    }

    /**
     * Returns early when released, when there is no player, when the position is negative or when
     * cid is not positive. isCritical selects commit, which writes synchronously and whose failure
     * is logged, over apply, which writes asynchronously.
     */
    public final void reportProgress(int progressType, boolean isCritical) {
        if (this.released) return;
        ExoPlayer player = (ExoPlayer) this.playerSupplier.get();
        if (player == null) return;
        
        long positionMs = player.getCurrentPosition();
        // Integer division truncates: 12999 ms becomes 12 s.
        long positionSec = positionMs / 1000;
        long cid = ((Number) this.cidSupplier.get()).longValue();
        String bvid = (String) this.bvidSupplier.get();
        
        if (positionSec < 0 || cid <= 0) return;
        
        boolean isBlana = ((Boolean) this.blanaEnabledSupplier.get()).booleanValue();
        
        // The blana branch saves history and the blana_* keys, then returns; it sends no
        // background report and does not update maxProgressSec.
        if (isBlana) {
            int duration = ((Number) this.durationSupplier.get()).intValue();
            int progress = (int) positionSec;
            VideoItem record = this.buildPlaybackRecord(progress, duration);
            if (record != null) {
                AppPrefs.recordHistory(record, null, 6);
            }
            long viewAtSec = System.currentTimeMillis() / 1000;
            SharedPreferences prefs = AppPrefs.prefs;
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putLong(DrawableUtils.concat(AppPrefs.accountPrefix(), "blana_cid_", bvid), cid)
                            .putInt(AppPrefs.accountPrefix() + "blana_progress_" + bvid, progress)
                            .putInt(AppPrefs.accountPrefix() + "blana_duration_" + bvid, duration)
                            .putLong(DrawableUtils.concat(AppPrefs.accountPrefix(), "blana_view_at_", bvid), viewAtSec);
                    if (isCritical) {
                        if (!editor.commit()) {
                            Log.w(TAG, "Failed to persist BLana seek progress");
                        }
                    } else {
                        editor.apply();
                    }
                }
            }
            // Both branches end by passing the truncated position, cid and bvid to
            // UiPoster.runOnMainThread.
            UiPoster.runOnMainThread(progress, cid, bvid);
            return;
        }
        
        long epId = ((Number) this.episodeIdSupplier.get()).longValue();
        int duration = ((Number) this.durationSupplier.get()).intValue();
        long currentTimeSec = System.currentTimeMillis() / 1000;
        // Without a started session, startTs equals now, so the elapsed value below is 0.
        long startTs = this.startTimeSec > 0 ? this.startTimeSec : currentTimeSec;
        
        // Only mode 0 reports wall seconds since start. Example: startTs 1000 and now 1075 give
        // 75. Other modes give 0, and a clock moved backwards clamps to 0.
        int actualState = progressType == 0 ? (int)(currentTimeSec - startTs) : 0;
        if (actualState < 0) actualState = 0;
        
        this.maxProgressSec = Math.max(this.maxProgressSec, (int)positionSec);
        long collId = ((Number) this.collectionIdSupplier.get()).longValue();
        long sid = ((Number) this.seasonIdSupplier.get()).longValue();
        int subType = ((Number) this.subTypeSupplier.get()).intValue();
        int playedSec = this.currentPlayedSeconds();
        
        VideoItem item = this.buildPlaybackRecord((int)positionSec, duration);
        if (item != null) {
            AppPrefs.recordHistory(item, null, 6);
        }
        
        AppPrefs.savePgcLastEpisode((int)positionSec, sid, collId);
        
        SharedPreferences prefs = AppPrefs.prefs;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Position and cid are stored as longs under v3 keys made from the account prefix
                // and the bvid.
                editor.putLong(DrawableUtils.concat(AppPrefs.accountPrefix(), "playback_progress_v3_", bvid), (int)positionSec)
                        .putLong(DrawableUtils.concat(AppPrefs.accountPrefix(), "playback_cid_v3_", bvid), cid);
                if (isCritical) {
                    // The seek-pending flag is set only for critical saves, which are also the
                    // only ones committed synchronously.
                    editor.putBoolean(AppPrefs.accountPrefix() + "playback_seek_pending_" + bvid, true);
                }
                if (isCritical) {
                    if (!editor.commit()) {
                        Log.w(TAG, "Failed to persist seek progress");
                    }
                } else {
                    editor.apply();
                }
            }
        }
        
        long accountId = AccountStore.getActiveAccountId();
        
        // The task receives this reporter together with a snapshot of every value read above.
        ProgressTask task = new ProgressTask(
            epId, cid, positionSec, duration, this, actualState, playedSec, 
            startTs, collId, sid, subType, progressType, bvid, accountId
        );
        
        this.bgExecutor.execute(task);
        
        UiPoster.runOnMainThread((int)positionSec, cid, bvid);
    }

    /**
     * Runs only for non-blana playback with positive cid and episode id. It clears the saved v3
     * position, cid and seek flag, resets the PGC last episode to 0, records history with progress
     * -1 and queues a StopTask.
     */
    public final void reportEnd() {
        if (this.released) return;
        if (((Boolean) this.blanaEnabledSupplier.get()).booleanValue()) return;
        
        long cid = ((Number) this.cidSupplier.get()).longValue();
        String bvid = (String) this.bvidSupplier.get();
        if (cid <= 0) return;
        
        long epId = ((Number) this.episodeIdSupplier.get()).longValue();
        if (epId <= 0) return;
        
        int duration = ((Number) this.durationSupplier.get()).intValue();
        long currentTime = System.currentTimeMillis() / 1000;
        long startTs = this.startTimeSec > 0 ? this.startTimeSec : currentTime;
        
        this.maxProgressSec = Math.max(this.maxProgressSec, -1);
        int playedSec = this.currentPlayedSeconds();
        long collId = ((Number) this.collectionIdSupplier.get()).longValue();
        long sid = ((Number) this.seasonIdSupplier.get()).longValue();
        int subType = ((Number) this.subTypeSupplier.get()).intValue();
        
        SharedPreferences prefs = AppPrefs.prefs;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Each removal is chained onto the editor the previous call returned; a null stops
                // the chain before apply.
                SharedPreferences.Editor editor1 = editor.remove(AppPrefs.accountPrefix() + "playback_progress_v3_" + bvid);
                if (editor1 != null) {
                    SharedPreferences.Editor editor2 = editor1.remove(AppPrefs.accountPrefix() + "playback_cid_v3_" + bvid);
                    if (editor2 != null) {
                        SharedPreferences.Editor editor3 = editor2.remove(AppPrefs.accountPrefix()
                                + "playback_seek_pending_" + bvid);
                        if (editor3 != null) {
                            editor3.apply();
                        }
                    }
                }
            }
        }
        AppPrefs.savePgcLastEpisode(0, sid, collId);
        
        // Progress -1 goes into the history record as the position for a finished playback.
        VideoItem item = this.buildPlaybackRecord(-1, duration);
        if (item != null) {
            AppPrefs.recordHistory(item, null, 6);
        }
        
        int actualPlayed = this.currentPlayedSeconds();
        StopTask task = new StopTask(epId, cid, duration, this, playedSec, actualPlayed, startTs, collId, sid, subType, 4);
        this.bgExecutor.execute(task);
    }

    /**
     * Only works after start(). It reposts the heartbeat with a full fresh interval, starts the
     * clock only if it is paused so that repeated calls keep the span, then sends a non-critical
     * mode-3 report.
     */
    public final void resume() {
        ScheduledTask task = this.heartbeatTask;
        if (task == null) return;
        
        this.mainHandler.removeCallbacks(task);
        this.mainHandler.postDelayed(task, heartbeatInterval());
        
        if (this.resumeRealtimeMs == 0L) {
            this.resumeRealtimeMs = SystemClock.elapsedRealtime();
        }
        
        reportProgressWithMode(this, 3, 2);
    }

    /**
     * reset() runs first so any old heartbeat is removed before a new task replaces the reference.
     */
    public final void start() {
        reset();
        this.startTimeSec = System.currentTimeMillis() / 1000;
        this.maxProgressSec = 0;
        this.sessionId = MediaHelper2.randomHexString();
        this.accumulatedTimeMs = 0L;
        // The clock starts at once, so played time counts from start().
        this.resumeRealtimeMs = SystemClock.elapsedRealtime();
        
        ScheduledTask task = new ScheduledTask(12, this);
        this.heartbeatTask = task;
        // The interval is read from the duration supplier now, when the heartbeat is posted.
        this.mainHandler.postDelayed(task, heartbeatInterval());
    }

    /**
     * Drops the heartbeat and zeroes timing fields; sessionId and released are left as they are.
     */
    public final void reset() {
        ScheduledTask task = this.heartbeatTask;
        if (task != null) {
            this.mainHandler.removeCallbacks(task);
        }
        this.heartbeatTask = null;
        this.startTimeSec = 0L;
        this.maxProgressSec = 0;
        this.accumulatedTimeMs = 0L;
        this.resumeRealtimeMs = 0L;
    }
}
