/*
 * Runs one blocking network job for BackgroundAudioService off the main thread and hands the
 * outcome back on the main looper. The kind picks the job: 0 loads the session's cover as a
 * bitmap, 1 flips the like state of the session's video, and any other value refreshes the live
 * room's stream URL. Every branch catches its own exceptions and leaves the result null on
 * failure. It then posts a TaskRunnable8 carrying the service, the session, the result and a code
 * of 3, 2 or 1 in that order.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvetix.bt.BackgroundAudioService;

import org.json.JSONObject;

public final class BackgroundAudioTask implements Runnable {

    public final int kind;
    public final PlayerSession request;
    public final BackgroundAudioService service;

    public BackgroundAudioTask(PlayerSession request, BackgroundAudioService service, int kind) {
        this.kind = kind;
        this.request = request;
        this.service = service;
    }

    /**
     * This constructor always selects kind 0, the cover load.
     */
    public BackgroundAudioTask(BackgroundAudioService service, PlayerSession request) {
        this.kind = 0;
        this.service = service;
        this.request = request;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object result = null;
        Context service = this.service;
        PlayerSession session = this.request;
        switch (i) {
            case 0: {
                PlayerSession active = BackgroundAudioService.pendingRequest;
                try {
                    ImageRequest2 imageRequest = com.bumptech.glide.Glide.with(service.getApplicationContext()).asBitmap().load(session.coverUrl);
                    imageRequest.getClass();
                    BitmapFutureTarget target = new BitmapFutureTarget(320, 320);
                    imageRequest.into(target, target, imageRequest, Closer.directExecutor);
                    Bitmap bitmap;
                    try {
                        // target.get() blocks this thread until Glide delivers the 320x320 bitmap.
                        // The copy keeps the bitmap handed on separate from the one the target
                        // holds when it is cleared below.
                        bitmap = ((Bitmap) target.get()).copy(Bitmap.Config.ARGB_8888, false);
                    } finally {
                        // Sits in finally, so the Glide request is released whether get() succeeds
                        // or throws.
                        com.bumptech.glide.Glide.with(service.getApplicationContext()).clear(target);
                    }
                    result = bitmap;
                } catch (Exception e) {
                    Log.w("BackgroundAudio", "Unable to load audio cover", e);
                }
                new Handler(Looper.getMainLooper()).post(new TaskRunnable8(service, session, result, 3));
                break;
            }
            case 1: {
                PlayerSession active = BackgroundAudioService.pendingRequest;
                try {
                    BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                    VideoInfo videoInfo = BilibiliApi.getVideoPage(session.bvid);
                    // A missing page yields aid 0, which skips the like request and leaves the
                    // result null.
                    long aid = videoInfo != null ? videoInfo.aid : 0L;
                    if (aid > 0) {
                        // The new state is the inverse of the current one, so each run toggles the
                        // like. The result becomes that new state only if likeVideo reports
                        // success.
                        boolean liked = !bilibiliApi.checkLikeStatus(aid);
                        Boolean newState = liked;
                        if (bilibiliApi.likeVideo(aid, liked)) {
                            result = newState;
                        }
                    }
                } catch (Exception e2) {
                    Log.w("BackgroundAudio", "Unable to like background video", e2);
                }
                new Handler(Looper.getMainLooper()).post(new TaskRunnable8(service, session, result, 2));
                break;
            }
            default: {
                PlayerSession active = BackgroundAudioService.pendingRequest;
                try {
                    JSONObject livePlayUrl = BilibiliApi.INSTANCE.getLivePlayUrl(session.liveRoomId, session.liveQuality, true);
                    if (livePlayUrl != null) {
                        // A missing live_status counts as 1. Any other value discards the
                        // response, so the result stays null.
                        if (livePlayUrl.optInt("live_status", 1) != 1) {
                            livePlayUrl = null;
                        }
                        if (livePlayUrl != null) {
                            result = BackgroundAudioService.pickStreamUrl(livePlayUrl);
                        }
                    }
                } catch (Exception e3) {
                    Log.w("BackgroundAudio", "Unable to refresh live audio URL", e3);
                }
                new Handler(Looper.getMainLooper()).post(new TaskRunnable8(service, session, result, 1));
                break;
            }
        }
    }
}
