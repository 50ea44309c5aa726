/*
 * Per-track output state: two timed queues for times and formats, a sample range, a buffer holder,
 * the current output format and an optional pending format. reset drops buffering and seek state
 * and reduces each queue to its newest entry.
 */
package app.core;

public final class TrackOutputState {
    public final ProtoWriter allocator;
    public final TimeRange sampleQueue;
    public final TimedQueue formatQueue;
    public final TimedQueue timeQueue;
    public final BufferHolder bufferHolder;
    public final BufferPool buffer;
    public long offsetUs;
    /**
     * -9223372036854775807, which is Long.MIN_VALUE + 1, means no seek is recorded, and reset
     * restores that value.
     */
    public long lastSeekUs;
    public ScaleSpec outputFormat;
    /**
     * Format waiting to take effect. reset fills it from formatQueue only while it is null.
     */
    public ScaleSpec pendingFormat;

    public TrackOutputState(ProtoWriter protoWriter, BufferPool bufferPool) {
        this.allocator = protoWriter;
        this.buffer = bufferPool;
        this.sampleQueue = new TimeRange();
        this.formatQueue = new TimedQueue();
        this.timeQueue = new TimedQueue();
        this.bufferHolder = new BufferHolder(1);
        this.outputFormat = ScaleSpec.DEFAULT;
        this.lastSeekUs = -9223372036854775807L;
    }

    public final void reset() {
        this.bufferHolder.head = 0;
        this.bufferHolder.size = 0;
        this.lastSeekUs = -9223372036854775807L;
        TimedQueue timedQueue = this.timeQueue;
        if (timedQueue.size() > 0) {
            int size = timedQueue.size();
            boolean z = true;
            if (size <= 0) {
                z = false;
            }
            Assertions.check(z);
            // 只保留最新的一项，并把它的时间重置为 0
            while (timedQueue.size() > 1) {
                timedQueue.poll();
            }
            Object objPoll = timedQueue.poll();
            timedQueue.add(0L, (Long) objPoll);
        }
        // If a pending format is already set, formatQueue is simply cleared. Otherwise its newest
        // entry becomes the pending format, so a format queued before the reset is kept.
        if (this.pendingFormat == null) {
            TimedQueue timedQueue2 = this.formatQueue;
            if (timedQueue2.size() > 0) {
                int size2 = timedQueue2.size();
                boolean z2 = true;
                if (size2 <= 0) {
                    z2 = false;
                }
                Assertions.check(z2);
                // Reduced the same way as timeQueue, except the survivor is taken out rather than
                // re-added, which leaves formatQueue empty.
                while (timedQueue2.size() > 1) {
                    timedQueue2.poll();
                }
                Object objPoll2 = timedQueue2.poll();
                this.pendingFormat = (ScaleSpec) objPoll2;
                return;
            }
            return;
        }
        this.formatQueue.clear();
    }
}
