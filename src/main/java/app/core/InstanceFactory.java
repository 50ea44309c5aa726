/*
 * Supplies one live value from a BackgroundAudioService, chosen by an integer kind fixed at
 * construction. Each get or invoke reads the service's current player and PlayerSession at call
 * time, so a holder sees updates without being rebuilt. Kind 10 builds a PlaybackReporter from the
 * service's executor plus one new factory per kind 0 to 9 and kind 11. Kind 11 falls to the
 * default branch and supplies the player itself.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import com.elvetix.bt.BackgroundAudioService;

import java.util.concurrent.ExecutorService;

public final class InstanceFactory implements ValueProvider, ItemSource {
    /**
     * Selects the branch in get. Kinds 0 to 10 have their own cases, and any other value returns
     * the player.
     */
    public final int action;
    public final BackgroundAudioService service;

    public InstanceFactory(BackgroundAudioService service, int action) {
        this.action = action;
        this.service = service;
    }

    /** Same as {@link #get}; kind 10 builds the service's lazily created progress reporter. */
    @Override
    public final Object invoke() {
        return get();
    }

    @Override
    public final Object get() {
        switch (this.action) {
            case 0: {
                ExoPlayer player = this.service.player;
                // False both when there is no player and when it exists but is not playing.
                return Boolean.valueOf(player != null && player.isPlaying());
            }
            case 1: {
                PlayerSession request = this.service.request;
                String bvid = request == null ? null : request.bvid;
                // Returns an empty string, not null, when there is no session or the session has
                // no bvid.
                return bvid == null ? "" : bvid;
            }
            case 2: {
                PlayerSession request = this.service.request;
                if (request == null) {
                    // Cases 2, 3 and 8 return a boxed Long 0 for a missing session; case 9 returns
                    // an Integer 0 instead.
                    return 0L;
                }
                return Long.valueOf(request.cid);
            }
            case 3: {
                PlayerSession request = this.service.request;
                if (request == null) {
                    return 0L;
                }
                return Long.valueOf(request.epId);
            }
            case 4: {
                PlayerSession request = this.service.request;
                return (request == null ? (VideoInfo) null : request.videoInfo);
            }
            case 5: {
                PlayerSession request = this.service.request;
                return Boolean.valueOf(request != null && request.blanaActive);
            }
            case 6: {
                PlayerSession request = this.service.request;
                // The aid comes from videoInfo when it is loaded. Otherwise the session's bvid, or
                // an empty string when there is none, is converted with ViewUtils.bvidToAid.
                VideoInfo videoInfo = request == null ? (VideoInfo) null : request.videoInfo;
                if (videoInfo != null) {
                    return Long.valueOf(videoInfo.aid);
                }
                String bvid = request == null ? (String) null : request.bvid;
                if (bvid == null) {
                    bvid = "";
                }
                return Long.valueOf(ViewUtils.bvidToAid(bvid));
            }
            case 7: {
                BackgroundAudioService audioService = this.service;
                ExoPlayer player = audioService.player;
                if (player != null) {
                    // ExoPlayer reports a non-positive duration when it is unknown, and that case
                    // falls through to the session's stored durationMs.
                    long playerDuration = player.getDuration();
                    Long durationMs = playerDuration;
                    if (playerDuration <= 0) {
                        durationMs = null;
                    }
                    if (durationMs != null) {
                        return Integer.valueOf((int) (durationMs.longValue() / 1000));
                    }
                }
                PlayerSession request = audioService.request;
                // Converts milliseconds to whole seconds by truncating division. For example,
                // 125999 ms becomes 125. A missing session gives 0.
                return Integer.valueOf((int) ((request == null ? 0L : request.durationMs) / 1000));
            }
            case 8: {
                PlayerSession request = this.service.request;
                if (request == null) {
                    return 0L;
                }
                return Long.valueOf(request.seasonId);
            }
            case 9: {
                PlayerSession request = this.service.request;
                if (request == null) {
                    return 0;
                }
                return Integer.valueOf(request.subType);
            }
            case 10: {
                BackgroundAudioService audioService = this.service;
                ExecutorService reportExecutor = audioService.executor;
                // The reporter cannot be built without the service's executor, so a null executor
                // fails here rather than inside PlaybackReporter.
                UtilsKt.checkNotNullParam("reportExecutor", reportExecutor);
                // Each supplier passed to the reporter is a fresh factory on the same service, so
                // the reporter always reads current state. The trailing kind 0 supplies the
                // isPlaying flag, and kind 11 supplies the player.
                return new PlaybackReporter(reportExecutor, new InstanceFactory(audioService, 11), new InstanceFactory(audioService, 1), new InstanceFactory(audioService, 2), new InstanceFactory(audioService, 3), new InstanceFactory(audioService, 4), new InstanceFactory(audioService, 5), new InstanceFactory(audioService, 6), new InstanceFactory(audioService, 7), new InstanceFactory(audioService, 8), new InstanceFactory(audioService, 9), new InstanceFactory(audioService, 0));
            }
            default:
                // May return null when the service has no player.
                return this.service.player;
        }
    }
}
