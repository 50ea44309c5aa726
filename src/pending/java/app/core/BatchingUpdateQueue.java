/*
 * Buffers at most one adapter notification so that neighbouring change events can be merged before
 * they reach the ObservableAdapter behind target.delegate. Any operation that cannot merge first
 * flushes the pending one, which keeps notifications in their original order.
 */
package app.core;

public final class BatchingUpdateQueue {

    public final ProtoWriter target;
    /**
     * 0 means none, 1 insert, 2 range removal and 3 change, matching the branches in
     * dispatchPending.
     */
    public int pendingType = 0;
    public int pendingPosition = -1;
    public int pendingCount = -1;
    public Object pendingPayload = null;

    public BatchingUpdateQueue(ProtoWriter protoWriter) {
        this.target = protoWriter;
    }

    public final void dispatchPending() {
        ObservableAdapter adapter = (ObservableAdapter) this.target.delegate;
        int type = this.pendingType;
        if (type == 0) {
            return;
        }
        if (type == 1) {
            adapter.notifyInserted(this.pendingPosition, this.pendingCount);
        } else if (type == 2) {
            adapter.observable.notifyRemovedRange(this.pendingPosition, this.pendingCount);
        } else if (type == 3) {
            adapter.observable.notifyChanged(this.pendingPosition, this.pendingCount, this.pendingPayload);
        }
        // Position and count are left as they were; pendingType 0 alone marks the queue as empty.
        this.pendingPayload = null;
        this.pendingType = 0;
    }

    public final void dispatchRemoved(int position, int count) {
        dispatchPending();
        ((ObservableAdapter) this.target.delegate).observable.notifyRemoved(position, count);
    }

    // Merges overlapping change ranges that carry the same payload into one pending change.
    public final void enqueueChange(int position, int count, Object payload) {
        int type = this.pendingType;
        int start = this.pendingPosition;
        int end = start + this.pendingCount;
        // Ranges merge when they overlap or touch and carry the identical payload object. For
        // example, a pending change at 5 with count 3 plus a change at 8 with count 2 becomes a
        // change at 5 with count 5.
        if (type == 3 && position <= end && position + count >= start && this.pendingPayload == payload) {
            this.pendingPosition = Math.min(position, start);
            this.pendingCount = Math.max(end, position + count) - this.pendingPosition;
        } else {
            dispatchPending();
            this.pendingPosition = position;
            this.pendingCount = count;
            this.pendingPayload = payload;
            this.pendingType = 3;
        }
    }
}
