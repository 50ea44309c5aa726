package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.NativePlayerActivity;

/**
 * Supplies values from a NativePlayerActivity to its progress reporter (PlayerMenuAction 26); kind
 * picks which one. Each get() reads the activity again, so reports follow the part that plays.
 * The kinds are those of the background audio service's suppliers (InstanceFactory).
 */
public final class PlayerCallback implements ValueProvider, ItemSource {
    public final NativePlayerActivity activity;
    public final int kind;

    public PlayerCallback(NativePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** Same as {@link #get}. */
    @Override
    public final Object invoke() {
        return get();
    }

    @Override
    public final Object get() {
        NativePlayerActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                ExoPlayer player = activity.player;
                // Returns false when there is no player.
                return Boolean.valueOf(player != null && player.isPlaying());
            }
            case 1:
                return activity.bvid == null ? "" : activity.bvid;
            case 2:
                return Long.valueOf(activity.currentCid);
            case 3:
                return Long.valueOf(activity.currentEpisodeId);
            case 4:
                return activity.videoInfo;
            case 5: {
                // A plug-in (BLana) source plays: progress stays local.
                String source = activity.getSource();
                return Boolean.valueOf(source != null && source.length() > 0);
            }
            case 6: {
                // Prefers the aid from the video info, else the screen's aid, else the one of the bvid.
                VideoInfo info = activity.videoInfo;
                if (info != null) {
                    return Long.valueOf(info.aid);
                }
                if (activity.aid > 0) {
                    return Long.valueOf(activity.aid);
                }
                return Long.valueOf(ViewUtils.bvidToAid(activity.bvid == null ? "" : activity.bvid));
            }
            case 7: {
                // Whole seconds: the player's duration, or the known duration without one.
                ExoPlayer player = activity.player;
                long durationMs = player != null ? player.getDuration() : 0L;
                if (durationMs <= 0) {
                    durationMs = activity.durationMs;
                }
                return Integer.valueOf((int) (Math.max(0L, durationMs) / 1000));
            }
            case 8:
                return Long.valueOf(activity.seasonId);
            case 9:
                return Integer.valueOf((int) activity.seasonType);
            default:
                return activity.player;
        }
    }
}
