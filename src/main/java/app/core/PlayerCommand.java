package app.core;

import android.content.Intent;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

/**
 * A callback bound to one player activity; kind selects what it does. It is handed out as a
 * function of no arguments ({@link ItemSource}/{@link Action}), as a value supplier
 * ({@link ValueProvider}) and as the danmaku-block plug-in's change listener ({@link #refresh}).
 * <ul>
 * <li>8: the D-pad repress debounce goes back to automatic.</li>
 * <li>9: opens the detail screen of the video.</li>
 * <li>12 pauses and 14 resumes the player (the interactive choice overlay).</li>
 * <li>13: the position in ms; 15: the length of the part in ms (the choice overlay's
 * ratioProvider: its choices show that long before the end).</li>
 * <li>17: the theme colour; 21: the title of the video.</li>
 * <li>19: an interactive video ended without a jump target: the end overlay.</li>
 * <li>20: the interactive edge loader ({@link #fallback} when the edges need a login).</li>
 * <li>25/27: the source key now playing; 26/28: the request token now current (SubtitleView
 * compares them with those its subtitle lines were loaded for).</li>
 * <li>29: the player (the reporter's player supplier).</li>
 * <li>any other kind: the danmaku rules changed, so the danmaku list is taken up again from the
 * current position.</li>
 * </ul>
 */
public final class PlayerCommand implements ItemSource, Action, ValueProvider {
    public final NativePlayerActivity activity;
    public final int kind;

    public PlayerCommand(NativePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        NativePlayerActivity activity = this.activity;
        ExoPlayer player = activity.player;
        switch (this.kind) {
            case 8:
                AppPrefs.putBoolPref("dpad_repress_debounce_manual", false);
                return MediaHelper.UNIT;
            case 9: {
                Intent intent = new Intent(activity, VideoDetailActivity.class);
                intent.putExtra("bvid", activity.bvid);
                activity.startActivity(intent);
                return MediaHelper.UNIT;
            }
            case 12:
                if (player != null) {
                    player.pause();
                }
                return MediaHelper.UNIT;
            case 13:
                return Long.valueOf(player != null ? player.getCurrentPosition() : 0L);
            case 14:
                if (player != null) {
                    player.play();
                }
                return MediaHelper.UNIT;
            case 15: {
                long duration = player != null ? player.getDuration() : C.TIME_UNSET;
                // An unknown duration reads as 0: no choices show.
                return Long.valueOf(duration == C.TIME_UNSET || duration <= 0 ? 0L : duration);
            }
            case 17:
                return Integer.valueOf(activity.themeColor);
            case 19:
                activity.showCompletionOverlay();
                return MediaHelper.UNIT;
            case 21:
                return activity.videoTitle;
            case 25:
            case 27:
                // The source now playing: loaded subtitle lines apply only while it is the one they were asked for.
                return activity.sourceKey;
            case 26:
            case 28:
                // The request token now current: lines of an older request are dropped.
                return Long.valueOf(activity.requestToken);
            case 29:
                return player;
            default:
                refresh();
                return MediaHelper.UNIT;
        }
    }

    @Override
    public final Object get() {
        return invoke();
    }

    /** The danmaku rules changed: the danmaku still to come are filtered again from the current position. */
    public final void refresh() {
        NativePlayerActivity activity = this.activity;
        activity.runOnUiThread(() -> {
            ExoPlayer player = activity.player;
            activity.seekDanmaku(player != null ? player.getCurrentPosition() / 1000.0 : 0.0);
        });
    }

    /**
     * Kind 20, the interactive video's edge loader: the site answered -101 (the edges need a
     * login), so the choice overlay goes and the video plays on as a plain one, with a hint.
     */
    public final void fallback() {
        NativePlayerActivity activity = this.activity;
        InteractiveChoiceController controller = activity.interactiveController;
        if (controller != null) {
            controller.release();
        }
        activity.interactiveController = null;
        activity.interactiveMode = false;
        activity.showBanner(activity.getString(com.elvetix.bt.R.string.common_login_required));
    }
}
