/*
 * Runs a fixed list of buffer processors as a pipeline: each active stage reads the previous
 * stage's output, and the first reads the caller's input. refresh must run before drain or isDone;
 * it flushes every stage and rebuilds activeStages and outputBuffers, which share the same
 * indices. drain keeps pushing data through until nothing moves.
 */
package app.core;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class BufferChain {

    public final ImmutableList stages;
    public final ArrayList activeStages;
    public ByteBuffer[] outputBuffers;
    public boolean finished;

    public BufferChain(ImmutableList stages) {
        this.stages = stages;
        this.activeStages = new ArrayList();
        this.outputBuffers = new ByteBuffer[0];
        PcmFormat noneFormat = PcmFormat.NONE;
        this.finished = false;
    }

    public final void refresh() {
        this.activeStages.clear();
        int i = 0;
        this.finished = false;
        for (int i2 = 0; i2 < this.stages.size(); i2++) {
            BufferProcessor bufferProcessor = (BufferProcessor) this.stages.get(i2);
            bufferProcessor.flush();
            if (bufferProcessor.isActive()) {
                this.activeStages.add(bufferProcessor);
            }
        }
        // Each slot starts as the stage's current output. With no active stages the array is empty
        // and lastIndex is -1.
        this.outputBuffers = new ByteBuffer[this.activeStages.size()];
        while (i <= lastIndex()) {
            this.outputBuffers[i] = ((BufferProcessor) this.activeStages.get(i)).getOutput();
            i++;
        }
    }

    public final int lastIndex() {
        return this.outputBuffers.length - 1;
    }

    public final boolean isDone() {
        // Needs at least one active stage, since it reads the last stage and its output.
        return this.finished && ((BufferProcessor) this.activeStages.get(lastIndex())).isEnded() && !this.outputBuffers[lastIndex()].hasRemaining();
    }

    public final boolean hasActiveStages() {
        return !this.activeStages.isEmpty();
    }

    public final void drain(ByteBuffer inputBuffer) {
        long remainingBefore;
        boolean madeProgress = true;
        // Keep passing data down the chain until no stage consumes or produces anything.
        while (madeProgress) {
            madeProgress = false;
            for (int i = 0; i <= lastIndex(); i++) {
                // A stage whose output still holds data is not fed more input until the following
                // stage has taken that data.
                if (!this.outputBuffers[i].hasRemaining()) {
                    BufferProcessor bufferProcessor = (BufferProcessor) this.activeStages.get(i);
                    if (bufferProcessor.isEnded()) {
                        if (!this.outputBuffers[i].hasRemaining() && i < lastIndex()) {
                            ((BufferProcessor) this.activeStages.get(i + 1)).queueEndOfStream();
                        }
                    } else {
                        // The first stage reads the caller's buffer, or EMPTY_BUFFER once that
                        // buffer is drained; later stages read the previous slot.
                        ByteBuffer byteBuffer = i > 0 ? this.outputBuffers[i - 1] : inputBuffer.hasRemaining() ? inputBuffer : BufferProcessor.EMPTY_BUFFER;
                        remainingBefore = byteBuffer.remaining();
                        bufferProcessor.queueInput(byteBuffer);
                        this.outputBuffers[i] = bufferProcessor.getOutput();
                        // Progress means input was consumed or output produced. A full pass with
                        // neither ends the loop, so the call returns once every stage is stalled
                        // or empty.
                        madeProgress |= remainingBefore - byteBuffer.remaining() > 0 || this.outputBuffers[i].hasRemaining();
                    }
                }
            }
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BufferChain)) {
            return false;
        }
        BufferChain that = (BufferChain) other;
        if (this.stages.size() != that.stages.size()) {
            return false;
        }
        for (int i = 0; i < this.stages.size(); i++) {
            // Stages are compared by identity, not by equals.
            if (this.stages.get(i) != that.stages.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.stages.hashCode();
    }
}
