/*
 * Forwards one value from a playback state to a player event listener, with kind choosing both the
 * value and the listener method. invoke receives the listener as an Object and casts it, and reads
 * the state when it runs, so the listener gets the values present at that moment rather than when
 * the action was built.
 */
package app.core;

public final class ActionForwarder implements ListenerAction {
    /**
     * 0 tracks, 1 loading, 2 state with play-when-ready, 3 playback state, 4 play-when-ready with
     * its reason, 5 suppression, 6 is-playing, 7 parameters, 8 error change; any other value calls
     * onPlayerError with the same error.
     */
    public final int kind;
    public final PlaybackState2 source;

    public ActionForwarder(PlaybackState2 playerState3, int i) {
        this.kind = i;
        this.source = playerState3;
    }

    @Override
    public final void invoke(Object di) {
        int i = this.kind;
        PlayerEvents eventListener2 = (PlayerEvents) di;
        switch (i) {
            case 0: {
                PlaybackState2 state = this.source;
                Object obj = state.trackResult.tracks;
                eventListener2.onTracksChanged((TrackList) obj);
                return;
            }
            case 1: {
                PlaybackState2 state = this.source;
                boolean z = state.loading;
                eventListener2.getClass();
                eventListener2.onLoadingChanged(this.source.loading);
                return;
            }
            case 2: {
                PlaybackState2 state = this.source;
                boolean z2 = state.playWhenReady;
                eventListener2.onPlayerStateChanged(state.playbackState, z2);
                return;
            }
            case 3:
                eventListener2.onPlaybackStateChanged(this.source.playbackState);
                return;
            case 4: {
                PlaybackState2 state = this.source;
                boolean z3 = state.playWhenReady;
                eventListener2.onPlayWhenReadyChanged(state.playWhenReadyReason, z3);
                return;
            }
            case 5:
                eventListener2.onSuppressionReasonChanged(this.source.suppressionReason);
                return;
            case 6:
                eventListener2.onIsPlayingChanged(this.source.isPlaying());
                return;
            case 7:
                eventListener2.onParametersChanged(this.source.parameters);
                return;
            case 8:
                eventListener2.onPlayerErrorChanged(this.source.error);
                return;
            default:
                eventListener2.onPlayerError(this.source.error);
                return;
        }
    }
}
