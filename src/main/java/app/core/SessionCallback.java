/*
 * Routes the media session's transport commands to the background audio service. Play and pause
 * reach the service's player only when one exists. Stop and the STOP action both call
 * stopEverything, and skipping moves one episode forward or back. Seeking works only on a non-live
 * request, and LIKE and REFRESH map to the service's own actions.
 */
package app.core;

import android.media.session.MediaSession;
import android.os.Bundle;

import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.BackgroundAudioService;

/**
 * The media session's transport controls for background audio (remote keys, headset buttons,
 * the system's media controls): the same commands the notification actions send.
 */
public final class SessionCallback extends MediaSession.Callback {
    public final BackgroundAudioService service;

    public SessionCallback(BackgroundAudioService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        // The player is read once into a local; while the service has none, the command does
        // nothing.
        ExoPlayer player = service.player;
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onPause() {
        ExoPlayer player = service.player;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onStop() {
        service.stopEverything();
    }

    @Override
    public void onSkipToNext() {
        service.skipEpisode(1);
    }

    @Override
    public void onSkipToPrevious() {
        service.skipEpisode(-1);
    }

    @Override
    public void onSeekTo(long pos) {
        ExoPlayer player = service.player;
        PlayerSession request = service.request;
        // A live stream offers no seeking.
        if (player != null && request != null && !request.live) {
            player.seekTo(pos);
            // The session's playback state is published again after the seek.
            service.updatePlaybackState();
        }
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        switch (action) {
            case "com.elvetix.bt.audio.LIKE":
                service.toggleLike();
                break;
            case "com.elvetix.bt.audio.REFRESH": {
                PlayerSession request = service.request;
                if (request != null && request.live) {
                    // The refresh count goes back to 0 before the live stream reloads; REFRESH on
                    // a non-live request does nothing.
                    service.setRefreshCount(0);
                    service.refreshLiveStream();
                }
                break;
            }
            case "com.elvetix.bt.audio.STOP":
                service.stopEverything();
                break;
            // Any other action string is ignored.
            default:
                break;
        }
    }
}
