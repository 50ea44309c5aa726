package app.core;

/**
 * Receives load, decoder, format, renderer and media-period events. Most methods carry the
 * TrackSnapshot they concern. No method has a default, so implementers must handle all of them.
 */
public interface PlaybackEventListener {
    void onDrmError(TrackSnapshot trackSnapshot, Exception error);

    void onLoadError(TrackSnapshot trackSnapshot, Exception error);

    void onDecoderName(TrackSnapshot trackSnapshot, String name);

    void onTrackChanged(ScaleSpec scaleSpec);

    void onDownstreamFormat(TrackSnapshot trackSnapshot, DecoderStats stats);

    void onDecoderInputFormat(TrackSnapshot trackSnapshot, DecoderStats stats);

    void onStreamSwitched(TrackSnapshot trackSnapshot, TrackFormat format);

    void onDecoderInitialized(TrackSnapshot trackSnapshot, String decoderName);

    void onLoadStarted(TrackSnapshot trackSnapshot, TrackFormat format, MediaInfo mediaInfo);

    void onRepeatModeChanged(int mode);

    void onSourceInfo(SourceInfo sourceInfo);

    void onBytesTransferred(int count, long amount, TrackSnapshot trackSnapshot);

    void onMediaLoaded(TrackSnapshot trackSnapshot, LoadedMedia loadedMedia);

    void onEventDispatched(TrackSnapshot trackSnapshot, Object event);

    void onBytesLoaded(int count, long amount, TrackSnapshot trackSnapshot);

    void onLoadCanceled(TrackSnapshot trackSnapshot);

    void onLoadCompleted(TrackSnapshot trackSnapshot, LoadInfo loadInfo, LoadData loadData);

    void onRendererUpdated(EmptyMarker emptyMarker, FormatContainer formatContainer);

    void onMediaPeriodCreated(TrackSnapshot trackSnapshot, LoadData loadData);

    void onMediaPeriodReleased(LoadData loadData);
}
