/*
 * Callback contract for playback diagnostics: errors, decoder and format changes, load progress,
 * media-period lifecycle and repeat mode. Most methods take a TrackSnapshot as their first or last
 * argument, together with the event payload. Implementations receive Media3 types such as Format,
 * DecoderCounters, DecoderReuseEvaluation and MediaMetadata directly.
 */
package app.core;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public interface PlaybackEventListener {
    void onDrmError(TrackSnapshot trackSnapshot, Exception error);

    void onLoadError(TrackSnapshot trackSnapshot, Exception error);

    void onDecoderName(TrackSnapshot trackSnapshot, String name);

    void onTrackChanged(ScaleSpec scaleSpec);

    void onDownstreamFormat(TrackSnapshot trackSnapshot, DecoderCounters stats);

    void onDecoderInputFormat(TrackSnapshot trackSnapshot, DecoderCounters stats);

    void onStreamSwitched(TrackSnapshot trackSnapshot, Format format);

    void onDecoderInitialized(TrackSnapshot trackSnapshot, String decoderName);

    /**
     * Receives both the new Format and Media3's DecoderReuseEvaluation for the same event.
     */
    void onLoadStarted(TrackSnapshot trackSnapshot, Format format, DecoderReuseEvaluation mediaInfo);

    void onRepeatModeChanged(int mode);

    void onSourceInfo(SourceInfo sourceInfo);

    void onBytesTransferred(int count, long amount, TrackSnapshot trackSnapshot);

    void onMediaLoaded(TrackSnapshot trackSnapshot, MediaMetadata loadedMedia);

    void onEventDispatched(TrackSnapshot trackSnapshot, Object event);

    void onBytesLoaded(int count, long amount, TrackSnapshot trackSnapshot);

    void onLoadCanceled(TrackSnapshot trackSnapshot);

    void onLoadCompleted(TrackSnapshot trackSnapshot, LoadEventInfo loadInfo, LoadData loadData);

    /**
     * The only callback that takes Media3's AnalyticsListener.Events rather than a TrackSnapshot.
     */
    void onRendererUpdated(EmptyMarker emptyMarker, AnalyticsListener.Events formatContainer);

    void onMediaPeriodCreated(TrackSnapshot trackSnapshot, LoadData loadData);

    void onMediaPeriodReleased(LoadData loadData);
}
