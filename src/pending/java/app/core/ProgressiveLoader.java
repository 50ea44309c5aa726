/*
 * Loads one progressive media stream. Each pass of the outer loop opens the data source at the
 * saved position, reads the response headers, optionally wraps the source for interval metadata,
 * initialises the extractor, and then lets the demuxer read until it returns a non-zero result or
 * the load is cancelled. Reading pauses while the PlaybackUsage gate is inactive. After each
 * checkIntervalBytes of progress, the gate is reset and the owning period is asked, on its
 * handler, to continue loading. Cancellation is a volatile flag set from another thread and
 * checked in both loops.
 */
package app.core;

import app.core.Cs;
import app.core.Hs;
import app.core.bc;
import app.core.ec;
import app.core.hd;

import android.net.Uri;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.Map;

public final class ProgressiveLoader implements Hs {

    public final Uri uri;
    public final ByteCountingDataSource dataSource;
    public final ProgressivePeriod owner;
    public final EncodingResult extractor;
    public final ProgressivePeriod listener;
    public final PlaybackUsage condition;
    public ec dataSpec;
    public long lastPosition;
    public volatile boolean cancelled;
    public TrackSink trackOutput;
    public boolean hasTrack;
    public final Stamp positionHolder;
    public boolean firstLoad;

    public ProgressiveLoader(ProgressivePeriod owner, Uri uri, bc upstreamSource, EncodingResult encodingResult, ProgressivePeriod output, PlaybackUsage playbackUsage) {
        this.owner = owner;
        this.uri = uri;
        this.dataSource = new ByteCountingDataSource(upstreamSource);
        this.extractor = encodingResult;
        this.listener = output;
        this.condition = playbackUsage;
        this.positionHolder = new Stamp(false);
        this.firstLoad = true;
        Cs.e.getAndIncrement();
        this.dataSpec = buildDataSpec(0L);
    }

    @Override
    public final void a() throws IOException {
        int result = 0;
        while (result == 0 && !this.cancelled) {
            try {
                long position = this.positionHolder.timestamp;
                ec spec = buildDataSpec(position);
                this.dataSpec = spec;
                long length = this.dataSource.open(spec);
                if (this.cancelled) {
                    break;
                }
                // A known length is made absolute by adding the start offset, e.g. 500 bytes left
                // from offset 1000 gives 1500; -1 stays unknown and is passed on as it is.
                if (length != -1L) {
                    length += position;
                    ProgressivePeriod period = this.owner;
                    period.handler.post(new PeriodTask(period, 0));
                }
                this.owner.streamHeaders = StreamHeaders.parse(this.dataSource.upstream.getResponseHeaders2());

                ByteCountingDataSource source = this.dataSource;
                StreamHeaders headers = this.owner.streamHeaders;
                bc readSource;
                int interval;
                // With a metadata interval in the headers, reads go through IntervalDataSource,
                // and a metadata track is prepared with the fixed metadata format.
                if (headers != null && (interval = headers.metadataInterval) != -1) {
                    readSource = new IntervalDataSource(source, interval, this);
                    this.trackOutput = this.owner.prepareTrack(new TrackKey(0, true));
                    this.trackOutput.setFormat(ProgressivePeriod.metadataFormat);
                } else {
                    readSource = source;
                }

                this.extractor.init(readSource, this.uri, this.dataSource.upstream.getResponseHeaders2(), position, length, this.listener);

                if (this.owner.streamHeaders != null) {
                    Demuxer demuxer = (Demuxer) this.extractor.demuxer;

                    if (demuxer != null) {
                        Demuxer underlying = demuxer.duplicate();
                        if (underlying instanceof StreamDemuxer) {
                            ((StreamDemuxer) underlying).seekingDisabled = true;
                        }
                    }
                }

                // On the first pass only, the demuxer is seeked with the start offset and
                // lastPosition.
                if (this.firstLoad) {
                    Demuxer demuxer = (Demuxer) this.extractor.demuxer;
                    // Null check: throws NullPointerException if the extractor has no demuxer.
                    demuxer.getClass();
                    demuxer.seek(position, this.lastPosition);
                    this.firstLoad = false;
                }

                while (result == 0 && !this.cancelled) {
                    try {
                        PlaybackUsage usage = this.condition;
                        synchronized (usage) {
                            // The wait loop rechecks active after every wake-up.
                            while (!usage.active) {
                                usage.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // Interruption surfaces as InterruptedIOException, because the method
                        // declares only IOException.
                        throw new InterruptedIOException();
                    }
                    EncodingResult current = this.extractor;
                    Stamp holder = this.positionHolder;
                    Demuxer demuxer = (Demuxer) current.demuxer;
                    demuxer.getClass();
                    hd input = (hd) current.input;
                    input.getClass();
                    result = demuxer.readInto(input, holder);
                    long readPosition = this.extractor.getPosition();
                    // Example: with checkIntervalBytes 1,048,576 and a start at 0, the first read
                    // past 1,048,576 resets the gate and posts continueLoadingTask, and the next
                    // check is measured from that read position.
                    if (readPosition > this.owner.checkIntervalBytes + position) {
                        this.condition.reset();
                        ProgressivePeriod period = this.owner;
                        period.handler.post(period.continueLoadingTask);
                        position = readPosition;
                    }
                }
            } finally {
                // A seek result restarts the loop; otherwise remember where reading stopped.
                if (result == 1) {
                    result = 0;
                } else if (this.extractor.getPosition() != -1L) {
                    this.positionHolder.timestamp = this.extractor.getPosition();
                }
                // The source is closed on every pass, including after a break on cancel or after
                // an exception.
                ViewUtils.closeQuietly(this.dataSource);
            }
        }
    }

    public final ec buildDataSpec(long position) {
        Map emptyHeaders = Collections.EMPTY_MAP;
        Map headers = ProgressivePeriod.requestHeaders;
        Uri uri = this.uri;
        // Fails when uri is null; the returned spec carries the shared request headers, the given
        // start position and length -1.
        Assertions.checkNotNull("The uri must be set.", uri);
        return new ec(uri, 1, null, headers, position, -1L, null, 6);
    }

    @Override
    public final void i() {
        // Volatile write, so the loading thread sees it at its next loop check.
        this.cancelled = true;
    }
}
