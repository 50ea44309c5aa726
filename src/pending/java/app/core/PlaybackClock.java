/*
 * Counts playback position without a player. While started, the position is the last reset value
 * plus the real time elapsed since start or the last reset, converted to media microseconds and
 * scaled by speed. attach re-bases the position before switching parameters, so time already
 * played keeps the old speed. start records its start time only once, and there is no stop.
 */
package app.core;

import android.os.SystemClock;

public final class PlaybackClock implements PlaybackSource2 {
    public final Clock clock;
    public boolean started;
    public long positionUs;
    public long startRealtimeMs;
    public PlaybackParameters playbackParams;

    public PlaybackClock(Clock clock) {
        this.clock = clock;
        this.playbackParams = PlaybackParameters.DEFAULT;
    }

    @Override
    public final void attach(PlaybackParameters playbackParameters) {
        if (this.started) {
            resetPosition(getPositionUs());
        }
        this.playbackParams = playbackParameters;
    }

    @Override
    public final PlaybackParameters getFormat() {
        return this.playbackParams;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    public final void resetPosition(long j) {
        this.positionUs = j;
        if (this.started) {
            this.startRealtimeMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final long getPositionUs() {
        long j;
        long j2 = this.positionUs;
        if (this.started) {
            long elapsedRealtime = SystemClock.elapsedRealtime() - this.startRealtimeMs;
            PlaybackParameters playbackParameters = this.playbackParams;
            // At speed 1 the time converts through toMediaTimeUs; otherwise it is multiplied by
            // scaledUsPerMs, so 500 ms at 2000 adds 1,000,000 µs.
            if (!(playbackParameters.speed == 1.0f)) {
                j = elapsedRealtime * playbackParameters.scaledUsPerMs;
            } else {
                j = AppConstants.toMediaTimeUs(elapsedRealtime);
            }
            return j2 + j;
        }
        return j2;
    }

    public final void start() {
        if (this.started) {
            return;
        }
        this.startRealtimeMs = SystemClock.elapsedRealtime();
        this.started = true;
    }
}
