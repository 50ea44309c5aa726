package app.core;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.BackgroundAudioService;

/**
 * Follows the background audio player: keeps the media session, the notification and the
 * progress reports in step with play and pause, moves on to the next episode when one ends, and
 * asks for a fresh stream URL when a live stream fails. Events from a player or a request the
 * service has replaced since are ignored.
 */
public final class PlayerListener implements Player.Listener {
    public final ExoPlayer player;
    public final BackgroundAudioService service;
    public final PlayerSession request;

    public PlayerListener(ExoPlayer player, BackgroundAudioService service, PlayerSession request) {
        this.player = player;
        this.service = service;
        this.request = request;
    }

    /** Whether this listener's player and request are still the service's own. */
    private boolean isCurrent() {
        return !service.stopped && service.player == player && service.request == request;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (!isCurrent()) {
            return;
        }
        service.updatePlaybackState();
        if (!request.live) {
            if (isPlaying) {
                service.getSessionController().resume();
            } else {
                service.getSessionController().pauseTimer();
            }
        }
    }

    /** Play or pause asked while the player buffers changes neither of the two above: the notification follows it. */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (isCurrent()) {
            service.updatePlaybackState();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (!isCurrent()) {
            return;
        }
        service.updatePlaybackState();
        if (playbackState == Player.STATE_ENDED && !request.live) {
            service.getSessionController().reportEnd();
            // skipEpisode does nothing when there is no next episode.
            service.skipEpisode(1);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (!isCurrent()) {
            return;
        }
        Log.w("BackgroundAudio", "Playback failed", error);
        if (request.live) {
            service.refreshLiveStream();
        }
    }
}
