/*
 * Passes playback statistics to a PlaybackMetrics.Builder through static methods that each make
 * one call. They cover underrun count, media duration, network bytes and transfer time, playback,
 * source and stream types, and dropped and played video frames. Every setter returns void, so the
 * caller keeps its own builder reference for further calls. isLogSessionNone tests a LogSessionId
 * against the platform's LOG_SESSION_ID_NONE.
 */
package app.core;

import android.media.metrics.LogSessionId;
import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsHelper {
    public static void setAudioUnderrunCount(PlaybackMetrics.Builder builder, int i) {
        builder.setAudioUnderrunCount(i);
    }

    public static void setMediaDurationMillis(PlaybackMetrics.Builder builder, long value) {
        builder.setMediaDurationMillis(value);
    }

    public static void setNetworkBytesRead(PlaybackMetrics.Builder builder, long value) {
        builder.setNetworkBytesRead(value);
    }

    public static void setNetworkTransferDurationMillis(PlaybackMetrics.Builder builder, long value) {
        builder.setNetworkTransferDurationMillis(value);
    }

    public static void setPlaybackType(PlaybackMetrics.Builder builder, int i) {
        builder.setPlaybackType(i);
    }

    public static void setStreamSource(PlaybackMetrics.Builder builder, int i) {
        builder.setStreamSource(i);
    }

    public static void setStreamType(PlaybackMetrics.Builder builder, int i) {
        builder.setStreamType(i);
    }

    public static void setVideoFramesDropped(PlaybackMetrics.Builder builder, int i) {
        builder.setVideoFramesDropped(i);
    }

    public static void setVideoFramesPlayed(PlaybackMetrics.Builder builder, int i) {
        builder.setVideoFramesPlayed(i);
    }

    public static boolean isLogSessionNone(LogSessionId logSessionId) {
        // Uses equals rather than identity, so any id equal to the none value counts as none.
        return logSessionId.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }
}
