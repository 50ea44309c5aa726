/*
 * Media3 analytics listener that mirrors video decoder state into the owning LivePlayerActivity
 * and writes status lines to its log overlay. The format-change callbacks store the latest video
 * and audio Format on the activity. The enable and disable callbacks set or clear its
 * decoderCounters. The first-frame callback reads the stored video format to log the resolution
 * and the name. That name comes from whatever onVideoInputFormatChanged last stored.
 */
package app.core;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.elvetix.bt.LivePlayerActivity;

public final class LivePlayerListener2 implements AnalyticsListener {
    public final LivePlayerActivity activity;

    public LivePlayerListener2(LivePlayerActivity livePlayerActivity) {
        this.activity = livePlayerActivity;
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String decoderInfo, long initializedTimestampMs, long initializationDurationMs) {
        UtilsKt.checkParameterIsNotNull("decoderName", decoderInfo);
        int mode = LivePlayerActivity.DEFAULT_MODE;
        this.activity.logOverlay().info("decoder  ".concat(decoderInfo));
    }

    @Override
    public final void onVideoEnabled(EventTime eventTime, DecoderCounters trackFormat) {
        UtilsKt.checkParameterIsNotNull("counters", trackFormat);
        // Holds the renderer's live counters object, so the activity sees updated counts without
        // further callbacks.
        this.activity.decoderCounters = trackFormat;
    }

    @Override
    public final void onVideoDisabled(EventTime eventTime, DecoderCounters trackFormat) {
        UtilsKt.checkParameterIsNotNull("counters", trackFormat);
        // Cleared when the video renderer is disabled, so the activity holds counters only while
        // video is enabled.
        this.activity.decoderCounters = null;
    }

    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        UtilsKt.checkParameterIsNotNull("output", output);
        LivePlayerActivity livePlayerActivity = this.activity;
        Format format = livePlayerActivity.videoFormat;
        LogOverlay statsLogger = livePlayerActivity.logOverlay();
        // With no stored format, width, height and name all stay null and are concatenated into
        // the message as the text null.
        Integer width = format != null ? Integer.valueOf(format.width) : null;
        Integer height = format != null ? Integer.valueOf(format.height) : null;
        String name = format != null ? format.label : null;
        // The format's label is preferred, and the sample MIME type is used only when the label is
        // null.
        if (name == null) {
            name = format != null ? format.sampleMimeType : null;
        }
        statsLogger.success("player  ▶ 首帧渲染  " + width + "×" + height + "  " + name);
    }

    @Override
    public final void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        UtilsKt.checkParameterIsNotNull("format", format);
        this.activity.videoFormat = format;
    }

    @Override
    public final void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        UtilsKt.checkParameterIsNotNull("format", format);
        this.activity.audioFormat = format;
    }

}
