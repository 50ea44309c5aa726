/*
 * Base for a media renderer. The subclass supplies the name, readiness, rendering and format
 * support, while this class holds the stream, its formats and offset, and the reading position.
 * enable attaches a MediaStage and reports the new stream through onStreamChanged. readSource
 * pulls samples or formats from the stream and shifts their times by the stream offset, and
 * createRendererException wraps failures with the renderer's name, stream index and format
 * support.
 */
package app.core;

import androidx.media3.exoplayer.FormatHolder;

import androidx.media3.common.Timeline;

import androidx.media3.common.Format;

public abstract class BaseRenderer implements ResultCallback7 {
    public final FormatHolder formatBuffer;
    public boolean streamIsFinal;
    public int state;
    public final int trackType;
    public MediaStage dataSource;
    public Format[] formats;
    public long readingPositionUs;
    public TrackSelector trackSelector;
    public SessionId sessionId;
    public boolean enabledFlag;
    public long streamOffsetUs;
    public SampleStream sampleStream;
    public HandlerWrapperFactory eventSink;
    public int streamIndex;
    public final Object lock = new Object();
    public Timeline timeline;
    public long lastResetPositionUs;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
        formatBuffer = new FormatHolder();
        // Long.MIN_VALUE marks that no position has been read yet; it is also set at end of
        // stream, which isStreamEnded reports.
        readingPositionUs = Long.MIN_VALUE;
        timeline = Timeline.EMPTY;
    }

    public int getAdaptationSupport() {
        return 0;
    }

    public abstract String getName();

    public abstract boolean isEnded();

    public abstract boolean isReady();

    public abstract void render(long positionUs, long elapsedRealtimeUs);

    public abstract int supportsFormat(Format format);

    @Override
    public void onResult(int reason, Object payload) {
    }

    public final PlayerException createRendererException(Throwable cause, Format format, boolean recoverable, int errorCode) {
        int formatSupport = 4;
        // enabledFlag blocks re-entry: if supportsFormat itself leads back here, the nested call
        // skips the query and keeps support 4.
        if (format != null && !this.enabledFlag) {
            this.enabledFlag = true;
            try {
                // Only the low three bits of the support value are kept. A PlayerException from
                // the query leaves 4, and any other exception propagates after the flag is
                // cleared.
                formatSupport = this.supportsFormat(format) & 7;
            } catch (Exception e) {
                // A PlayerException while querying support keeps the default value
                if (!(e instanceof PlayerException)) {
                    throw e;
                }
            } finally {
                this.enabledFlag = false;
            }
        }
        String name = this.getName();
        int idx = this.streamIndex;
        return new PlayerException(1, cause, errorCode, name, idx, format, format == null ? 4 : formatSupport, recoverable);
    }

    public abstract void reset();

    public void onDisabled() {
    }

    public StatsHeader getMediaClock() {
        return null;
    }

    public final boolean isStreamEnded() {
        return readingPositionUs == Long.MIN_VALUE;
    }

    public abstract void onPositionReset(long positionUs, boolean joining);

    public void onEnabled(boolean joining, boolean mayRenderStartOfStream) {
    }

    public void onStarted() {
    }

    public void onReset() {
    }

    public void onStopped() {
    }

    public void onReleased() {
    }

    public abstract void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs);

    public final int readSource(FormatHolder input, SampleBuffer buffer, int flags) {
        MediaStage stream = this.dataSource;
        int result = stream.process(input, buffer, flags);
        // -4 means the buffer was filled. At end of stream the position becomes Long.MIN_VALUE,
        // and -4 is passed on only when streamIsFinal is set; otherwise -3 is returned.
        if (result == -4) {
            if (buffer.isEndOfStream()) {
                readingPositionUs = Long.MIN_VALUE;
                return streamIsFinal ? -4 : -3;
            }

            // Sample times are moved by adding streamOffsetUs, so a sample at 2,000,000 us with an
            // offset of 10,000,000 becomes 12,000,000; readingPositionUs keeps the largest such
            // time.
            long timeUs = buffer.timeUs + streamOffsetUs;
            buffer.timeUs = timeUs;
            readingPositionUs = Math.max(readingPositionUs, timeUs);

        } else if (result == -5) {
            // For -5 the holder carries a format. Its subsampleOffsetUs is shifted by the same
            // offset unless it holds the Long.MAX_VALUE marker, and the format is rebuilt through
            // buildUpon rather than changed in place.
            Format format = (Format) input.format;

            long subsampleOffsetUs = format.subsampleOffsetUs;
            if (subsampleOffsetUs != Long.MAX_VALUE) {
                input.format = format.buildUpon().setSubsampleOffsetUs(subsampleOffsetUs + streamOffsetUs).build();
            }
        }

        return result;
    }

    public void setOperatingRate(float currentPlaybackSpeed, float targetPlaybackSpeed) {
    }

    public final void enable(Format[] formats, MediaStage stream, long positionUs, long offsetUs, ItemEntry mediaPeriodId) {
        // Enabling is refused once the stream is marked final. readingPositionUs takes positionUs
        // only if no position has been read, so a position already being tracked is kept.
        Assertions.checkState(!streamIsFinal);
        this.dataSource = stream;
        if (readingPositionUs == Long.MIN_VALUE) {
            readingPositionUs = positionUs;
        }
        this.formats = formats;
        streamOffsetUs = offsetUs;
        // onStreamChanged runs last, after dataSource, formats and streamOffsetUs are set, so
        // subclasses see the new stream state.
        onStreamChanged(formats, positionUs, offsetUs);
    }

    public final void start() {
        // Only allowed in state 0; any held format is cleared before onReset is called.
        Assertions.checkState(state == 0);
        FormatHolder formatHolder = formatBuffer;
        formatHolder.clear();
        onReset();
    }
}
