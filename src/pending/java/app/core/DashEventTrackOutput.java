package app.core;

import android.os.Handler;

public final class DashEventTrackOutput implements StreamSource {
    public final MessageCallback callback;
    public long lastEventTime;
    public final SampleStore sampleQueue;
    public final FormatSlot scratch;
    public final InputBuffer sampleHolder;

    public DashEventTrackOutput(MessageCallback messageCallback, BufferAllocator allocator) {
        this.callback = messageCallback;
        this.sampleQueue = new SampleStore(allocator, null, null);
        this.scratch = new FormatSlot(14, '\u0000');
        this.sampleHolder = new InputBuffer();
        this.lastEventTime = -9223372036854775807L;
    }

    @Override
    public final void onVideoSize(ParsableBytes parsableBytes, int length, int extra) {
        SampleStore sampleStore = this.sampleQueue;
        sampleStore.sampleData(parsableBytes, length, 0);
    }

    @Override
    public final void onSourceInfo(TrackFormat format) {
        this.sampleQueue.setFormat(format);
    }

    @Override
    public final void onTrackChanged(int length, ParsableBytes parsableBytes) {
        onVideoSize(parsableBytes, length, 0);
    }

    @Override
    public final int readSample(ByteReader byteReader, int length, boolean allowEnd) {
        return skipSample(byteReader, length, allowEnd);
    }

    @Override
    public final int skipSample(ByteReader byteReader, int length, boolean allowEnd) {
        SampleStore sampleStore = this.sampleQueue;
        return sampleStore.sampleDataFrom(byteReader, length, allowEnd);
    }

    @Override
    public final void queueBuffer(long timeUs, int flags, int size, int offset, EncryptionData encryptionData) {
        this.sampleQueue.sampleMetadata(timeUs, flags, size, offset, encryptionData);
        while (true) {
            SampleStore sampleStore = this.sampleQueue;
            if (sampleStore.hasNextSample(false)) {
                InputBuffer inputBuffer = this.sampleHolder;
                inputBuffer.clear();
                if (this.sampleQueue.readSampleData(this.scratch, inputBuffer, 0, false) == -4) {
                    inputBuffer.flip();
                } else {
                    inputBuffer = null;
                }
                if (inputBuffer != null) {
                    long eventTime = inputBuffer.timeUs;
                    EntryList parseEvents = this.callback.counter.parseEvents(inputBuffer);
                    if (parseEvents != null) {
                        StreamEvent streamEvent = (StreamEvent) parseEvents.entries[0];
                        String schemeIdUri = streamEvent.schemeIdUri;
                        String value = streamEvent.value;
                        if ("urn:mpeg:dash:event:2012".equals(schemeIdUri) && ("1".equals(value) || "2".equals(value) || "3".equals(value))) {
                            long publishTime = -9223372036854775807L;
                            try {
                                publishTime = MediaUtils.parseXsDateTime(MediaUtils.fromUtf8Bytes(streamEvent.messageData));
                            } catch (ParsingException ignored) {
                            }
                            if (publishTime != -9223372036854775807L) {
                                EventTiming eventTiming = new EventTiming(eventTime, publishTime);
                                Handler handler = this.callback.handler;
                                handler.sendMessage(handler.obtainMessage(1, eventTiming));
                            }
                        }
                    }
                }
            } else {
                SampleSink sink = this.sampleQueue.sink;
                long discardTime;
                synchronized (this.sampleQueue) {
                    SampleStore queue = this.sampleQueue;
                    int sampleCount = queue.sampleCount;
                    discardTime = sampleCount == 0 ? -1L : queue.timeUsAt(sampleCount);
                }
                sink.discardTo(discardTime);
                return;
            }
        }
    }
}
