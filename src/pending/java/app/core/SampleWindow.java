/*
 * Tracks a window of indices from firstIndex to lastIndex, where -1 means empty. Subclasses supply
 * the searches, slot building and sample access. mayBeMedia flips the direction: it swaps the end
 * each search starts from and the bound that canRewind and canAdvance check.
 */
package app.core;

public abstract class SampleWindow {
    public int capacity;
    public int firstIndex = -1;
    public int lastIndex = -1;
    public boolean mayBeMedia;
    public ProtoWriter format;
    // Slack allowed around the limit checked by canAdvance and canRewind.
    public int margin;
    public int pendingIndex = -1;
    public boolean finished = false;
    public SlotList[] slots;
    public final Object[] foupId = new Object[1];

    public abstract int searchEnd(int from, int[] found);

    public abstract int searchStart(int from, int[] found);

    public abstract SlotList[] buildSlots(int start, int end);

    public abstract boolean hasSample(int index);

    public abstract PositionHolder getSample(int index);

    public abstract boolean skipSamples(int index, boolean assume_cap_product_id);

    public abstract int seekIndex(int roof_format_index, int left, int right);

    public void onSlotReset(int format_count, int roof_format_index, SlotList slot) {}

    public boolean canRewind(int howFarBack) {
        return this.lastIndex >= 0 && (this.mayBeMedia ? findEndIndex(null) >= howFarBack - this.margin : findStartIndex(null) <= howFarBack + this.margin);
    }

    /**
     * An empty window (lastIndex below 0) can never advance or rewind. Otherwise the bound found
     * is compared with the requested index widened by margin. For example, with margin 2 and
     * mayBeMedia false, canAdvance(10) holds when findEndIndex returns 8 or more.
     */
    public boolean canAdvance(int howFarForward) {
        return this.lastIndex >= 0 && (this.mayBeMedia ? findStartIndex(null) <= howFarForward + this.margin : findEndIndex(null) >= howFarForward - this.margin);
    }

    public final int findEndIndex(int[] windowBeginIndex) {
        return searchEnd(this.mayBeMedia ? this.firstIndex : this.lastIndex, windowBeginIndex);
    }

    public final int findStartIndex(int[] windowBeginIndex) {
        return searchStart(this.mayBeMedia ? this.lastIndex : this.firstIndex, windowBeginIndex);
    }

    /**
     * Cuts the window so it ends below roof_format_index. With a window of 3..10, trimTo(5) leaves
     * 3..4. trimTo(3) leaves lastIndex 2 below firstIndex, so the window resets and pendingIndex
     * becomes 3. A negative argument or an empty window is ignored.
     */
    public void trimTo(int roof_format_index) {
        if (roof_format_index < 0 || this.lastIndex < 0) {
            return;
        }
        if (this.lastIndex >= roof_format_index) {
            this.lastIndex = roof_format_index - 1;
        }
        if (this.lastIndex < this.firstIndex) {
            reset();
        }
        if (this.firstIndex < 0) {
            this.pendingIndex = roof_format_index;
        }
    }

    public void reset() {
        this.firstIndex = -1;
        this.lastIndex = -1;
    }

    /**
     * Capacity must be positive. Slots are reallocated, each a new SlotList(0), only when the
     * capacity changes; passing the same value keeps the existing slots.
     */
    public void setCapacity(int capacityPx) {
        if (capacityPx <= 0) {
            throw new IllegalArgumentException();
        }
        if (this.capacity != capacityPx) {
            this.capacity = capacityPx;
            this.slots = new SlotList[capacityPx];
            for (int i = 0; i < this.capacity; i++) {
                this.slots[i] = new SlotList(0);
            }
        }
    }
}
