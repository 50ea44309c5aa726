/*
 * Walks a RingBuffer from head for size elements, wrapping at capacity. The head and size are
 * copied at construction, so later changes to the buffer go unseen.
 */
package app.core;

public final class RingBufferIterator extends BaseIterator {

    public int remaining;
    public final RingBuffer source;
    public int index;

    public RingBufferIterator(RingBuffer ringBuffer) {
        super();
        this.source = ringBuffer;
        this.remaining = ringBuffer.size;
        this.index = ringBuffer.head;
    }

    @Override
    public final void computeNext() {
        if (this.remaining == 0) {
            // no more elements
            this.state = 2;
            return;
        }
        this.nextValue = this.source.elements[this.index];
        // a value is ready
        this.state = 1;
        // For example, with capacity 4 and head 3, it reads slot 3 and then wraps to slot 0.
        this.index = (this.index + 1) % this.source.capacity;
        this.remaining--;
    }
}
