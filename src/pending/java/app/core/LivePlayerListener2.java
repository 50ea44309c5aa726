package app.core;

import com.elvetix.bt.LivePlayerActivity;

/**
 * Copies the player's formats and frame counters onto the activity and writes decoder and
 * first-frame lines to its stats log. The other callbacks do nothing.
 */
public final class LivePlayerListener2 implements TransferListener {
    public final LivePlayerActivity activity;

    public LivePlayerListener2(LivePlayerActivity livePlayerActivity) {
        this.activity = livePlayerActivity;
    }

    @Override
    public final void onStateChanged(int state) {
    }

    @Override
    public final void onBytesLoaded(int windowIndex, long arg1, TrackSnapshot errorCount) {
    }

    @Override
    public final void onBytesTransferred(int windowIndex, long arg1, TrackSnapshot errorCount) {
    }

    @Override
    public final void onDecoderInitialized(TrackSnapshot mediaPeriodId, String decoderInfo) {
        UtilsKt.checkParameterIsNotNull("decoderName", decoderInfo);
        int mode = LivePlayerActivity.DEFAULT_MODE;
        this.activity.getStatsLogger().info("decoder  ".concat(decoderInfo));
    }

    @Override
    public final void onDecoderReleased(TrackSnapshot mediaPeriodId, String decoderInfo) {
    }

    @Override
    public final void onDownstreamFormat(TrackSnapshot mediaPeriodId, Callback5 trackFormat) {
        UtilsKt.checkParameterIsNotNull("counters", trackFormat);
        // frameStats holds the latest counters until the matching cleared event sets it back to
        // null.
        this.activity.frameStats = trackFormat;
    }

    @Override
    public final void onFrameStatsCleared(TrackSnapshot mediaPeriodId, Callback5 trackFormat) {
        UtilsKt.checkParameterIsNotNull("counters", trackFormat);
        this.activity.frameStats = null;
    }

    @Override
    public final void onDrmError(TrackSnapshot ripple, Exception exception) {
    }

    @Override
    public final void onEventDispatched(TrackSnapshot windowIndex, Object output) {
        UtilsKt.checkParameterIsNotNull("output", output);
        LivePlayerActivity livePlayerActivity = this.activity;
        // Uses the video format stored by onLoadStarted. If none has arrived yet, width, height
        // and name are logged as "null".
        Format format = livePlayerActivity.videoFormat;
        LogOverlay statsLogger = livePlayerActivity.getStatsLogger();
        Integer width = format != null ? Integer.valueOf(format.width) : null;
        Integer height = format != null ? Integer.valueOf(format.height) : null;
        // The label is preferred and the MIME type used when it is missing. A line might read
        // "1920×1080  video/avc".
        String name = format != null ? format.label : null;
        if (name == null) {
            name = format != null ? format.mimeType : null;
        }
        statsLogger.success("player  ▶ 首帧渲染  " + width + "×" + height + "  " + name);
    }

    @Override
    public final void onEvents(PlayerHandle player, PlayerEvents events) {
    }

    @Override
    public final void onLoadCanceled(TrackSnapshot ripple) {
    }

    @Override
    public final void onLoadCompleted(TrackSnapshot windowIndex, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public final void onLoadError(TrackSnapshot param, Exception exception) {
    }

    @Override
    public final void onLoadStarted(TrackSnapshot mediaPeriodId, Format format, MediaInfo mediaInfo) {
        UtilsKt.checkParameterIsNotNull("format", format);
        // This is the format read by the first-frame log line.
        this.activity.videoFormat = format;
    }

    @Override
    public final void onMediaPeriodCreated(TrackSnapshot trackSnapshot, MediaLoadData holder) {
    }

    @Override
    public final void onLoadDataReported(MediaLoadData data) {
    }

    @Override
    public final void onDecoderInputFormat(TrackSnapshot frameColor, InputFormatInfo droppedFrameCount) {
    }

    @Override
    public final void onStreamSwitched(TrackSnapshot key, Format format) {
        UtilsKt.checkParameterIsNotNull("format", format);
        // Stream switches update only the audio format; the video format comes from onLoadStarted.
        this.activity.audioFormat = format;
    }

    @Override
    public final void onTrackChanged(ScaleSpec trackSelection) {
    }

    @Override
    public final void onSourceInfo(SourceInfo timeline) {
    }
}
