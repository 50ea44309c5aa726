/*
 * Lays out items one per slot along a single line, growing the filled range [firstIndex,
 * lastIndex] backward in hasSample and forward in skipSamples until canAdvance or canRewind
 * reports that edge as covered. Each new item's position is derived from its neighbour's offset
 * and length plus this.offset, mirrored when reverse is set. The first item placed in an empty
 * range gets an extreme sentinel position. When the range is empty, growth resumes at pendingIndex
 * or at an end of the window count. searchStart, searchEnd and seekIndex answer per-index edge and
 * navigation queries.
 */
package app.core;

import androidx.leanback.widget.GridLayoutManager;

public final class GridFillStrategy extends SampleWindow {
    public final PositionHolder slotCache = new PositionHolder(0);

    public GridFillStrategy() {
        // Capacity 1 matches buildSlots, which uses only slots[0].
        super.setCapacity(1);
    }

    @Override
    public final boolean hasSample(int axis) {
        // Nothing is added when there are no windows or the start edge is already covered.
        if (this.format.getWindowCount() == 0 || canAdvance(axis)) {
            return false;
        }
        int columns = ((GridLayoutManager)this.format.layoutManager).w;
        int position = getPreviousPosition();
        boolean loaded = false;
        // The backward loop stops once position drops below the GridLayoutManager's w value.
        while (position >= columns) {
            int count = this.format.getSampleCount(position, 1, false, this.scratch, false);
            int size;
            // With a range present, the new item sits before the next one. Going forward, its
            // position is the next offset minus this.offset minus count; reversed, both are added.
            // Example: next offset 300, offset 10, count 100 gives 190.
            if (this.firstIndex >= 0 && this.lastIndex >= 0) {
                if (this.reverse) {
                    size = this.format.getOffset(position + 1) + this.offset + count;
                } else {
                    size = this.format.getOffset(position + 1) - this.offset - count;
                }
                this.firstIndex = position;
            } else {
                // The first item in an empty range gets MAX_VALUE going forward or MIN_VALUE
                // reversed, and becomes both firstIndex and lastIndex.
                size = this.reverse ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                this.firstIndex = position;
                this.lastIndex = position;
            }
            this.format.addWindow(this.scratch[0], position, count, 0, size, true);
            loaded = true;
            if (this.canAdvance(axis)) {
                break;
            }
            position -= 1;
        }
        // Clearing scratch[0] drops the reference that getSampleCount left there, so it is not
        // held past this call.
        this.scratch[0] = null;
        return loaded;
    }

    @Override
    public final boolean skipSamples(int axis, boolean oneOnly) {
        // With oneOnly set, the covered-edge check is skipped, so one item is appended even when
        // the end edge is already filled.
        if (this.format.getWindowCount() == 0 || !oneOnly && this.canRewind(axis)) {
            return false;
        }
        int position;
        // Forward growth resumes right after lastIndex. With an empty range it starts at
        // pendingIndex capped to the last window, or else at 0.
        if (this.lastIndex >= 0) {
            position = this.lastIndex + 1;
        } else if (this.pendingIndex != -1) {
            position = Math.min(this.pendingIndex, this.format.getWindowCount() - 1);
        } else {
            position = 0;
        }
        boolean loaded = false;
        while (position < this.format.getWindowCount()) {
            int count = this.format.getSampleCount(position, 1, true, this.scratch, false);
            int size;
            if (this.firstIndex >= 0 && this.lastIndex >= 0) {
                // The new position follows from the previous item. Going forward it is offset plus
                // length plus this.offset, for example 100 + 80 + 10 = 190; reversed, the length
                // and offset are subtracted.
                if (this.reverse) {
                    size = this.format.getOffset(position - 1) - this.format.getLength(position - 1) - this.offset;
                } else {
                    size = this.format.getOffset(position - 1) + this.format.getLength(position - 1) + this.offset;
                }
                this.lastIndex = position;
            } else {
                // Mirrors the backward case: an empty range gets MIN_VALUE going forward or
                // MAX_VALUE reversed.
                size = this.reverse ? Integer.MAX_VALUE : Integer.MIN_VALUE;
                this.firstIndex = position;
                this.lastIndex = position;
            }
            this.format.addWindow(this.scratch[0], position, count, 0, size, true);
            loaded = true;
            if (oneOnly || this.canRewind(axis)) {
                break;
            }
            position += 1;
        }
        this.scratch[0] = null;
        return loaded;
    }

    @Override
    public final void onSlotReset(int target, int delta, SlotResult result) {
        int position;
        // backward is true for a positive delta when reversed, and for a negative delta otherwise.
        boolean backward = (reverse ? delta : delta < 0 ? 1 : 0) > 0;
        int edge;
        if (backward) {
            // The range already starts at index 0, so there is nothing before it to offer.
            if (this.firstIndex == 0) {
                return;
            }

            position = this.getPreviousPosition();
            edge = this.reverse ? this.offset : -this.offset;
            edge = this.format.getOffset(this.firstIndex) + edge;
        } else {
            // The range already ends at the last window, so nothing lies ahead to offer.
            if (this.lastIndex == this.format.getWindowCount() - 1) {
                return;
            }

            int last = this.lastIndex;
            if (last >= 0) {
                position = last + 1;
            } else {
                int pending = this.pendingIndex;
                if (pending != -1) {
                    position = Math.min(pending, this.format.getWindowCount() - 1);
                } else {
                    position = 0;
                }
            }

            // The expected edge lies one item length plus this.offset past the last item,
            // subtracted instead when reversed.
            int span = this.format.getLength(this.lastIndex) + this.offset;
            edge = this.format.getOffset(this.lastIndex);
            if (this.reverse) {
                edge -= span;
            } else {
                edge += span;
            }
        }

        // The result receives the candidate position and its distance from target. Example: edge
        // 500 with target 460 offers 40.
        result.offer(position, Math.abs(edge - target));
    }

    @Override
    public final int searchEnd(int index, int[] indices) {
        // indices, when supplied, receives row 0 and the index itself.
        if (indices != null) {
            indices[0] = 0;
            indices[1] = index;
        }

        boolean reversed;
        if (this.reverse) {
            reversed = true;
        } else {
            reversed = false;
        }

        // The end edge is the offset itself when reversed, and offset plus length otherwise.
        if (reversed) {
            return this.format.getOffset(index);
        } else {
            return this.format.getOffset(index) + this.format.getLength(index);
        }
    }

    @Override
    public final int searchStart(int index, int[] indices) {
        if (indices != null) {
            indices[0] = 0;
            indices[1] = index;
        }

        boolean reversed;
        if (this.reverse) {
            reversed = true;
        } else {
            reversed = false;
        }

        // Mirrors searchEnd: the start edge is offset minus length when reversed, and the offset
        // itself otherwise.
        if (reversed) {
            return this.format.getOffset(index) - this.format.getLength(index);
        } else {
            return this.format.getOffset(index);
        }
    }

    @Override
    public final SlotResult[] buildSlots(int start, int end) {
        SlotResult slot = this.slots[0];
        // Setting current back to start empties the slot before the start and end pair is added;
        // the same array is returned on every call.
        slot.current = slot.start;
        slot.add(start);
        this.slots[0].add(end);
        return this.slots;
    }

    @Override
    public final PositionHolder getSample(int index) {
        // Every index shares the one slotCache holder.
        return this.slotCache;
    }

    @Override
    public final int seekIndex(int index, int count, int step) {
        // Example: index 3, step 2, count 4 gives 5 going forward, clamped to 3; reversed it gives
        // 1. Negative targets clamp to 0, and with count 0 any non-negative target returns -1.
        int target;
        if (this.reverse) {
            target = index - step;
        } else {
            target = index + step;
        }
        if (target < 0) {
            return 0;
        }
        int last = count - 1;
        if (target > last) {
            return last;
        }
        return target;
    }

    /**
     * Returns the index before firstIndex, which is -1 when firstIndex is 0. With an empty range
     * it returns pendingIndex capped to the last window, or else the last window.
     */
    public final int getPreviousPosition() {
        int first = this.firstIndex;
        return first >= 0 ? first - 1 : (this.pendingIndex != -1 ? Math.min(this.pendingIndex, this.format.getWindowCount() - 1) : this.format.getWindowCount() - 1);
    }
}
