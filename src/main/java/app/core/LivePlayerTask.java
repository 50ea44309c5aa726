package app.core;

import android.util.Log;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.LivePlayerActivity;

import org.json.JSONObject;

/**
 * The live player's own tasks, picked by kind. Kind 0 is the stall watchdog (main thread): a
 * player still buffering when it fires has its stream recovered. Kind 1 (executor) loads the
 * anchor page for the side panel: the anchor's newest videos and whether the viewer follows them,
 * handed to UiTask kind 11. Kind 2 (executor) loads the room's interaction members and PK period,
 * handed back as kind 4. Kind 3 (main thread) hides the controls. Kind 4 (main thread) applies
 * loaded members unless the screen is gone.
 */
public final class LivePlayerTask implements Runnable {
    /** How many of the anchor's videos the anchor page lists. */
    public static final int ANCHOR_VIDEO_COUNT = 30;

    public final int kind;
    public final LivePlayerActivity activity;
    public final Object payload;

    public LivePlayerTask(int kind, LivePlayerActivity activity) {
        this(kind, activity, null);
    }

    public LivePlayerTask(int kind, LivePlayerActivity activity, Object payload) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        LivePlayerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                ExoPlayer player = activity.player;
                // Only a stream that is still stuck buffering while meant to play is recovered;
                // a paused or already recovered player is left alone.
                if (player != null && !activity.paused && player.getPlaybackState() == Player.STATE_BUFFERING) {
                    activity.stallCount++;
                    activity.recoverLiveStream("stall");
                }
                return;
            }
            case 1: {
                long uid = activity.anchorUid;
                if (uid <= 0L) return;
                JSONObject page = null;
                boolean following = false;
                try {
                    page = BilibiliApi.getSpaceVideos(ANCHOR_VIDEO_COUNT, uid, "pubdate");
                    following = BilibiliApi.checkFollowStatus(uid);
                } catch (Exception e) {
                    Log.w("LivePlayer", "anchor page load failed", e);
                }
                if (!activity.finished) {
                    activity.mainHandler.post(new UiTask(activity, page, following, 11));
                }
                return;
            }
            case 2: {
                RoomSession session = activity.roomSession;
                int roomId = session != null ? session.sourceRoomId : activity.roomId;
                LiveInteractInfo info = null;
                try {
                    info = BilibiliApi.getInteractFromRoom(roomId);
                } catch (Exception e) {
                    Log.w("LivePlayer", "interact info load failed", e);
                }
                if (info != null && !activity.finished) {
                    activity.mainHandler.post(new LivePlayerTask(4, activity, info));
                }
                return;
            }
            case 3: {
                // Hiding waits while a side panel is open; audio-only keeps its controls.
                CommentPanel panel = activity.sidePanel;
                if (activity.audioOnly || (panel != null && panel.isShowing())) return;
                activity.controlsVisible = false;
                activity.updateControlsVisibility();
                return;
            }
            default: {
                if (activity.finished || activity.isDestroyed()) return;
                activity.onMembersUpdated((LiveInteractInfo) payload);
            }
        }
    }
}
