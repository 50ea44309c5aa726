/*
 * Holds the state for adjusting live playback speed: the speed bounds, configured offsets and
 * timestamps of the last adjustments. Every time and offset starts at -9223372036854775807, which
 * updateTargetOffset treats as unset. updateTargetOffset works out the effective target offset
 * and, only when it changes, resets the timestamps that depend on it.
 */
package app.core;

public final class LivePlaybackSpeed {
    public long lastAdjustUs;
    public long lastSpeedUpdateUs;
    public long lastTargetUs;
    public long lastOffsetUs;
    public float minSpeed;
    public float maxSpeed;
    public long targetOffsetUs;
    public long minLiveOffsetUs;
    public long maxLiveOffsetUs;
    public float currentSpeed;
    public final long startPositionUs;
    public final long durationUs;
    public long adjustedOffsetUs;
    public long mediaTimeUs;

    public LivePlaybackSpeed(long startPositionUs, long durationUs) {
        this.startPositionUs = startPositionUs;
        this.durationUs = durationUs;
        targetOffsetUs = -9223372036854775807L;
        mediaTimeUs = -9223372036854775807L;
        minLiveOffsetUs = -9223372036854775807L;
        maxLiveOffsetUs = -9223372036854775807L;
        // Speed is allowed to move only within 0.97 to 1.03, starting at normal speed 1.
        minSpeed = 0.97f;
        maxSpeed = 1.03f;
        currentSpeed = 1f;
        lastAdjustUs = -9223372036854775807L;
        adjustedOffsetUs = -9223372036854775807L;
        lastTargetUs = -9223372036854775807L;
        lastSpeedUpdateUs = -9223372036854775807L;
        lastOffsetUs = -9223372036854775807L;
    }

    public final void updateTargetOffset() {
        long timeDiffUs;
        // With no target offset the result is unset. Otherwise an override in mediaTimeUs is used
        // as it stands; without one, the target is clamped between the min and max live offsets,
        // where either bound is ignored while unset.
        if (targetOffsetUs != -9223372036854775807L) {
            timeDiffUs = mediaTimeUs;
            if (timeDiffUs == -9223372036854775807L) {
                long clampedUs = targetOffsetUs;
                if (minLiveOffsetUs != -9223372036854775807L && clampedUs < minLiveOffsetUs) {
                    clampedUs = minLiveOffsetUs;
                }
                timeDiffUs = maxLiveOffsetUs;
                // Example: target 5000, min 3000, max 4000. The target stays 5000 after the min
                // check, then 5000 > 4000, so the result is 4000.
                if (timeDiffUs == -9223372036854775807L || clampedUs <= timeDiffUs) {
                    timeDiffUs = clampedUs;
                }
            }
        } else {
            timeDiffUs = -9223372036854775807L;
        }
        // An unchanged result keeps the current adjustment history.
        if (adjustedOffsetUs == timeDiffUs) {
            return;
        }
        adjustedOffsetUs = timeDiffUs;
        lastTargetUs = timeDiffUs;
        // A new target invalidates earlier measurements, so the timing fields go back to unset and
        // the next adjustment starts fresh.
        lastSpeedUpdateUs = -9223372036854775807L;
        lastOffsetUs = -9223372036854775807L;
        lastAdjustUs = -9223372036854775807L;
    }
}
