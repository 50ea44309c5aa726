/*
 * Pools timed input samples and output buffers for a Decoder, and turns queued samples into
 * outputs only once playback has reached their time. A caller takes one input with
 * dequeueInputBuffer, fills it, and hands the same buffer back to queueInputBuffer, which numbers
 * it and parks it in a priority queue. dequeueOutputBuffer pulls parked samples that are due, runs
 * them through the subclass hooks decodeBuffer, isOutputReady and createOutput, and recycles each
 * sample into the input pool. flush resets the counters and returns every parked or in-flight
 * sample to the pool.
 */
package app.core;

import androidx.media3.decoder.Decoder;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

public abstract class BufferQueueBase implements Decoder {
    /**
     * Free input samples. The constructor creates ten, and every consumed, dropped or flushed
     * sample is cleared and added back here.
     */
    public final ArrayDeque availableInputBuffers;
    /**
     * Free output wrappers, two at the start. While this is empty, dequeueOutputBuffer returns
     * null and leaves pending samples alone.
     */
    public final ArrayDeque availableOutputBuffers;
    /**
     * The sample handed out by dequeueInputBuffer and not yet queued. While it is non-null, a
     * further dequeue fails its state check.
     */
    public TimedSample currentInputBuffer;
    /**
     * Queued samples waiting for playback to reach them, in TimedSample's natural ordering.
     */
    public final PriorityQueue pendingOutputBuffers;
    /**
     * Samples earlier than this are dropped when queued. The constructor's sentinel value turns
     * that check off, and flush does not reset this field.
     */
    public long outputStartTimeUs;
    public long positionUs;
    /**
     * Next number given to a queued sample. It counts up from 0 and flush restarts it at 0.
     */
    public long sequenceCounter;

    public abstract ProtoWriter createOutput();

    public abstract void decodeBuffer(TimedSample sample);

    public abstract boolean isOutputReady();

    public BufferQueueBase() {
        ArrayDeque arrayDeque = new ArrayDeque();
        this.availableInputBuffers = arrayDeque;
        for (int inputIndex = 0; inputIndex < 10; inputIndex++) {
            arrayDeque.add(new TimedSample());
        }
        this.availableOutputBuffers = new ArrayDeque();
        for (int outputIndex = 0; outputIndex < 2; outputIndex++) {
            this.availableOutputBuffers.add(new ReleasableWrapper(new ForwardingAction(0, this)));
        }
        this.pendingOutputBuffers = new PriorityQueue();
        this.outputStartTimeUs = -9223372036854775807L;
    }

    public final void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }

    @Override
    public OutputBuffer dequeueOutputBuffer() {
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        // Only samples at or before positionUs are handled. With positionUs 5000000, a sample at
        // 4000000 is processed, while one at 6000000 stays queued until setPositionUs moves past
        // it.
        while (!this.pendingOutputBuffers.isEmpty() && ((SampleBuffer) this.pendingOutputBuffers.peek()).timeUs <= this.positionUs) {
            TimedSample timedSample = (TimedSample) this.pendingOutputBuffers.poll();
            // An end-of-stream sample produces an output carrying flag 4 and no data, and ends
            // this call.
            if (timedSample.isEndOfStream()) {
                OutputBuffer outputBuffer = (OutputBuffer) this.availableOutputBuffers.pollFirst();
                outputBuffer.addFlag(4);
                timedSample.clear();
                this.availableInputBuffers.add(timedSample);
                return outputBuffer;
            }
            decodeBuffer(timedSample);
            // When decoding yields output, the sample's time goes into both timeUs and
            // extraTimeUs. Otherwise the sample is recycled and the loop tries the next due
            // sample.
            if (isOutputReady()) {
                ProtoWriter output = createOutput();
                OutputBuffer outputBuffer2 = (OutputBuffer) this.availableOutputBuffers.pollFirst();
                outputBuffer2.timeUs = timedSample.timeUs;
                outputBuffer2.extraData = output;
                outputBuffer2.extraTimeUs = timedSample.timeUs;
                timedSample.clear();
                this.availableInputBuffers.add(timedSample);
                return outputBuffer2;
            }
            timedSample.clear();
            this.availableInputBuffers.add(timedSample);
        }
        return null;
    }

    @Override
    public final Object dequeueInputBuffer() {
        // Only one input may be out at a time. It must be queued or flushed before the next
        // dequeue.
        Assertions.checkState(this.currentInputBuffer == null);
        if (this.availableInputBuffers.isEmpty()) {
            return null;
        }
        ArrayDeque arrayDeque = this.availableInputBuffers;
        TimedSample timedSample = (TimedSample) arrayDeque.pollFirst();
        this.currentInputBuffer = timedSample;
        return timedSample;
    }

    @Override
    public void flush() {
        this.sequenceCounter = 0L;
        this.positionUs = 0L;
        while (!this.pendingOutputBuffers.isEmpty()) {
            TimedSample timedSample = (TimedSample) this.pendingOutputBuffers.poll();
            int sdkInt = Util.sdkInt;
            timedSample.clear();
            this.availableInputBuffers.add(timedSample);
        }
        // A buffer that was dequeued but never queued is also reclaimed. Without this step the
        // pool would shrink by one and the next dequeue would fail its check.
        TimedSample timedSample2 = this.currentInputBuffer;
        if (timedSample2 != null) {
            timedSample2.clear();
            this.availableInputBuffers.add(timedSample2);
            this.currentInputBuffer = null;
        }
    }

    @Override
    public final void queueInputBuffer(Object obj) {
        TimedBuffer inputBuffer = (TimedBuffer) obj;
        // The argument must be the exact buffer last handed out by dequeueInputBuffer.
        Assertions.checkArgument(inputBuffer == this.currentInputBuffer);
        TimedSample sampleBuffer = (TimedSample) inputBuffer;
        long startTimeUs = this.outputStartTimeUs;
        // With a start time of 1000 set, a sample at 900 goes straight back to the pool and a
        // sample at 1000 is queued. While the sentinel is set, nothing is dropped.
        if (startTimeUs != -9223372036854775807L && sampleBuffer.timeUs < startTimeUs) {
            sampleBuffer.clear();
            this.availableInputBuffers.add(sampleBuffer);
        } else {
            long sequence = this.sequenceCounter;
            this.sequenceCounter = 1 + sequence;
            sampleBuffer.sequence = sequence;
            this.pendingOutputBuffers.add(sampleBuffer);
        }
        // Cleared on both branches, so the next dequeueInputBuffer passes its check.
        this.currentInputBuffer = null;
    }

    @Override
    public void release() {
    }

    @Override
    public final void setOutputStartTimeUs(long outputStartTimeUs) {
        this.outputStartTimeUs = outputStartTimeUs;
    }
}
