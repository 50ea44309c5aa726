package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.List;

import org.json.JSONObject;

/**
 * The player's jobs around the video info, picked by kind. Kind 2 (main thread) puts the IP
 * location fetched for video {@code id} (an aid) into the shown video info. Kind 3 (executor) finds
 * what plays after video {@code text} (a bvid) in the "related" auto-play mode: the first related
 * video; it plays it on the main thread, or tells that there is none, unless request {@code id} is
 * no longer the current one.
 */
public final class BackgroundTask2 implements Runnable {
    public final NativePlayerActivity activity;
    public final long id;
    public final String text;
    public final int kind;
    public final NextEpisodeInfo next;

    public BackgroundTask2(NativePlayerActivity activity, long id, String text, int kind) {
        this(activity, id, text, kind, null);
    }

    public BackgroundTask2(NativePlayerActivity activity, String text, long id, int kind) {
        this(activity, id, text, kind, null);
    }

    private BackgroundTask2(NativePlayerActivity activity, long id, String text, int kind, NextEpisodeInfo next) {
        this.activity = activity;
        this.id = id;
        this.text = text;
        this.kind = kind;
        this.next = next;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        switch (kind) {
            case 2: {
                VideoInfo info = activity.videoInfo;
                // An answer for another video than the one shown is dropped.
                if (info == null || info.aid != id || activity.isFinishing()) {
                    return;
                }
                // Every field but pubLocation is kept (mask bit 16777216 clear).
                activity.videoInfo = VideoInfo.copyWith(info, 0L, null, 0L, null, 0, null, null, text, 36879);
                activity.updateInfoPanel();
                return;
            }
            case 3: {
                NextEpisodeInfo found = null;
                String bvid = text;
                if (bvid != null && bvid.length() > 0) {
                    try {
                        RelatedVideosPage page = BilibiliApi.getRelatedVideosPage(bvid, "");
                        List items = page != null ? (List) page.items : null;
                        if (items != null) {
                            for (Object item : items) {
                                JSONObject card = (JSONObject) item;
                                String nextBvid = card.optString("bvid", "");
                                if (nextBvid.length() > 0 && !nextBvid.equals(bvid)) {
                                    found = new NextEpisodeInfo(nextBvid, card.optLong("cid", 0L), card.optString("title", ""), card.optString("pic", ""));
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        found = null;
                    }
                }
                activity.runOnUiThread(new BackgroundTask2(activity, id, bvid, 4, found));
                return;
            }
            default: {
                if (activity.isFinishing() || activity.isDestroyed() || id != activity.playRequestId) {
                    return;
                }
                if (next == null) {
                    activity.showNoNextEpisode();
                    return;
                }
                android.widget.Toast.makeText(activity, activity.getString(R.string.player_toast_autoplay, next.title), android.widget.Toast.LENGTH_SHORT).show();
                activity.playEpisode(next, false);
            }
        }
    }
}
