package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.BackgroundAudioService;

import java.lang.ref.WeakReference;

/**
 * What the player screens share. Background audio: a player screen hands its stream to
 * {@link BackgroundAudioService} when it goes to the background in audio-only mode and takes it
 * back, with the position reached, when it returns.
 */
public final class PlayerSupport {

    private PlayerSupport() {
    }

    /**
     * Starts background audio for {@code request}. A non-null {@code player} is handed over and
     * keeps playing in the service (only a {@code NativePlayerActivity} request reuses it);
     * otherwise the service builds its own player.
     */
    public static void startBackgroundAudio(Activity activity, PlayerSession request, ExoPlayer player) {
        BackgroundAudioService.sharedPlayer = player;
        BackgroundAudioService.pendingRequest = request;
        BackgroundAudioService.pendingActivityClass = request.activity;
        BackgroundAudioService.activityRef = new WeakReference<>(activity);
        BackgroundAudioService.lastSnapshot = null;
        Intent intent = new Intent(activity, BackgroundAudioService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    /** Whether the background audio service is up and not stopped. */
    public static boolean isBackgroundAudioRunning() {
        BackgroundAudioService service = BackgroundAudioService.instance;
        return service != null && !service.stopped;
    }

    /**
     * Whether background audio was started from the screen {@code activityClass} for the same
     * content as {@code intent} (the intent the screen was opened with).
     */
    public static boolean isBackgroundAudioFrom(Class activityClass, Intent intent) {
        if (BackgroundAudioService.pendingActivityClass != activityClass) {
            return false;
        }
        BackgroundAudioService service = BackgroundAudioService.instance;
        PlayerSession request = service != null ? service.request : BackgroundAudioService.pendingRequest;
        return request == null || request.launchIntent == null || intent == null
                || sameContent(request.launchIntent, intent);
    }

    /** Whether two player intents are for the same content: the video (its bvid where both give one, else its aid), the offline copy, the live room. */
    private static boolean sameContent(Intent a, Intent b) {
        String bvid = a.getStringExtra("bvid"), otherBvid = b.getStringExtra("bvid");
        return (bvid != null && otherBvid != null ? bvid.equals(otherBvid) : a.getLongExtra("aid", 0L) == b.getLongExtra("aid", 0L))
                && java.util.Objects.equals(a.getStringExtra("offline_id"), b.getStringExtra("offline_id")) && a.getIntExtra("room_id", 0) == b.getIntExtra("room_id", 0);
    }

    /**
     * Stops background audio and returns where it was: the running service's position, else the
     * snapshot it left when it ended; null when there is none. The screen that returns is not
     * closed. A non-null {@code player} that the service is playing is given back unreleased.
     */
    public static PlaybackSnapshot stopBackgroundAudio(Activity activity, ExoPlayer player) {
        BackgroundAudioService service = BackgroundAudioService.instance;
        PlaybackSnapshot snapshot = service != null ? service.captureSnapshot() : BackgroundAudioService.lastSnapshot;
        // stopEverything closes the screen in activityRef, which is the one coming back here.
        BackgroundAudioService.activityRef = null;
        if (service != null) {
            if (player != null && service.player == player) {
                if (service.playerListener != null) {
                    player.removeListener(service.playerListener);
                }
                service.player = null;
            }
            service.stopEverything();
        } else {
            BackgroundAudioService.pendingRequest = null;
            BackgroundAudioService.pendingActivityClass = null;
            BackgroundAudioService.lastSnapshot = null;
        }
        return snapshot;
    }
}
