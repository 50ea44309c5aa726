/*
 * Runs one of two background jobs, chosen by mode and fixed at construction. Mode 0 treats target
 * as the player activity: it fetches a stream for the given cid, stores it on the activity, posts
 * UI work to the main thread and queues follow-up calls on the activity's executor. Any other mode
 * treats target as a bvid and clears a per-account pending-seek preference.
 */
package app.core;

import android.content.SharedPreferences;
import android.util.Log;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PlaybackWorker implements Runnable {
    public final int mode;
    public final Object target;
    public final long cid;
    public final long progress;
    public final long accountId;

    public PlaybackWorker(Object target, long cid, long progress, long accountId, int mode) {
        this.mode = mode;
        this.target = target;
        this.cid = cid;
        this.progress = progress;
        this.accountId = accountId;
    }

    /**
     * In mode 0, the progress and accountId fields carry the values that are logged as edge and
     * cid.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                NativePlayerActivity activity = (NativePlayerActivity) this.target;
                long nodeCid = this.cid;
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                try {
                    StreamInfo streamInfo = activity.streamInfo;
                    // Keeps the quality of the stream already loaded; only when none is loaded
                    // does it fall back to the activity's default.
                    int quality = streamInfo != null ? streamInfo.qualityId : activity.defaultQualityId();
                    StreamInfo stream = BilibiliApi.fetchStream(BilibiliApi.INSTANCE, activity.bvid, nodeCid, quality, null, null, 24);
                    if (stream != null) {
                        String url = stream.url;
                        // A stream counts as usable if it has dash data or a non-empty url;
                        // otherwise control falls through to the failure task posted with code 23.
                        if (stream.dash != null || !(url == null || url.length() == 0)) {
                            // Stored before the UI task is posted, because the posted tasks
                            // receive the activity and can read this field.
                            activity.streamInfo = stream;
                            if (stream.useDash && stream.dash != null) {
                                String formatPart = StringUtils2.substringBefore(stream.formatName, ".");
                                // The manifest goes into a static field on LocalProxy, so a later
                                // switch replaces the manifest for every reader.
                                LocalProxy.mpdContent = MediaHelper.buildDashManifestWithDefaults(stream.dash, (Object) null, formatPart, stream.timeLength, stream.extraInfo, 176);
                                activity.runOnUiThread(new PlayerTask3(activity, 24));
                            } else {
                                // If dash is present but useDash is false and url is empty, no UI
                                // task is posted here, yet the interactive flag and executor tasks
                                // below still run.
                                if (!(url == null || url.length() == 0)) {
                                    List backupUrls = stream.backupUrls;
                                    activity.runOnUiThread(new TaskRunnable8(activity, stream, backupUrls, 29));
                                }
                            }
                            activity.interactiveMode = stream.interactive || activity.interactiveForced;
                            // The "favorite info" is the view of the video (FavoriteInfo = VideoInfo, its id the aid).
                            VideoInfo favoriteInfo = activity.videoInfo;
                            // Without the view, both media id and type are sent as 0; the view names no type (0).
                            long mediaId = favoriteInfo != null ? favoriteInfo.aid : 0L;
                            int mediaType = 0;
                            activity.executor.execute(new PlayerCallRunnable(activity, nodeCid, mediaType, mediaId, 0));
                            activity.executor.execute(new PlayerTask4(activity, nodeCid, mediaId, 2));
                            // Returning here keeps the failure task from also being posted.
                            return;
                        }
                    }
                    activity.runOnUiThread(new PlayerTask3(activity, 23));
                } catch (Exception e) {
                    Log.w("NativePlayer", "switchToInteractiveNode failed edge=" + this.progress + " cid=" + this.accountId, e);
                    activity.runOnUiThread(new ErrorNotifier2(activity, e, 1));
                }
                return;
            default:
                String bvid = (String) this.target;
                long savedCid = this.cid;
                long savedProgress = this.progress;
                long accountId = this.accountId;
                SharedPreferences sharedPreferences = AppPrefs.prefs;
                if (sharedPreferences != null) {
                    String prefix = "acct" + accountId + "_";
                    // Missing keys read as 0 and -1. The flag is cleared only when both stored
                    // values still match this worker's cid and progress, with the saved progress
                    // narrowed to int first. For example, with accountId 7 every key begins with
                    // acct7_.
                    if (sharedPreferences.getLong(DrawableUtils.concat(prefix, "playback_cid_v3_", bvid), 0) == savedCid && sharedPreferences.getLong(DrawableUtils.concat(prefix, "playback_progress_v3_", bvid), (long) -1) == ((long) ((int) savedProgress))) {
                        sharedPreferences.edit().remove(prefix + "playback_seek_pending_" + bvid).apply();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
