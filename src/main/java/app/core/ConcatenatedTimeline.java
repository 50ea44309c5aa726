/*
 * Presents a list of child Media3 timelines as one timeline by storing, for each child, how many
 * windows and periods come before it. Each combined index is mapped back to its child with a floor
 * search over these offset arrays, the child is asked with the local index, and the answer is
 * shifted back into the combined numbering. Window and period uids become pairs of the child uid
 * and the child's own uid, and a child-uid map turns them back. Moving across children follows
 * either list order or the IndexPermutation shuffle order, and empty children are skipped.
 */
package app.core;

import androidx.media3.common.Timeline;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Joins several child timelines into one; windows and periods of each child are
 * shifted by the counts of the children before it.
 */
public final class ConcatenatedTimeline extends Timeline {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Maps each child uid to its position; when two children share a uid, the later child
     * overwrites the earlier one.
     */
    public final HashMap childIndexByUid;
    /**
     * Taken from the permutation's length, not from timelines, so the permutation must hold
     * exactly one entry per child or the child walks go out of step with the arrays.
     */
    public final int childCount;
    public final Timeline[] timelines;
    /**
     * items holds child indices in shuffle order, and inverse holds, for each child, its position
     * in items.
     */
    public final IndexPermutation shuffleOrder;
    public final Object[] uids;
    /**
     * periodOffsets[i] is the total period count of children 0 to i-1, and windowOffsets works the
     * same way for windows. Both are non-decreasing, with a repeated value wherever a child is
     * empty.
     */
    public final int[] periodOffsets;
    public final int windowCount;
    public final int[] windowOffsets;
    public final int periodCount;


    /**
     * Each provider must be a ResultProvider, or the cast throws ClassCastException; getMeta
     * supplies the child timeline and getValue its uid, both in list order.
     */
    public ConcatenatedTimeline(ArrayList providers,
                                IndexPermutation shuffleOrder) {
        this(toTimelines(providers), toUids(providers), shuffleOrder);
    }

    public ConcatenatedTimeline(Timeline[] timelines, Object[] uids, IndexPermutation indexPermutation) {
        this.shuffleOrder = indexPermutation;
        this.childCount = indexPermutation.items.length;
        int length = timelines.length;
        this.timelines = timelines;
        this.periodOffsets = new int[length];
        this.windowOffsets = new int[length];
        this.uids = uids;
        this.childIndexByUid = new HashMap();
        int windowTotal = 0;
        int periodTotal = 0;
        int childIndex = 0;
        // Worked example: window counts 3, 0, 2 give windowOffsets [0, 3, 3] and windowCount 5.
        // The empty middle child shares offset 3 with the child after it.
        for (Timeline timelineMeta : timelines) {
            this.timelines[childIndex] = timelineMeta;
            this.windowOffsets[childIndex] = windowTotal;
            this.periodOffsets[childIndex] = periodTotal;
            windowTotal += this.timelines[childIndex].getWindowCount();
            periodTotal += this.timelines[childIndex].getPeriodCount();
            this.childIndexByUid.put(uids[childIndex], childIndex);
            childIndex++;
        }
        this.windowCount = windowTotal;
        this.periodCount = periodTotal;
    }

    private static Timeline[] toTimelines(ArrayList providers) {
        Timeline[] timelineArr = new Timeline[providers.size()];
        int index = 0;
        for (Object provider : providers) {
            timelineArr[index++] = ((ResultProvider) provider).getMeta();
        }
        return timelineArr;
    }

    private static Object[] toUids(ArrayList providers) {
        Object[] array = new Object[providers.size()];
        int index = 0;
        for (Object provider : providers) {
            array[index++] = ((ResultProvider) provider).getValue();
        }
        return array;
    }

    @Override
    public int getWindowCount() {
        return this.windowCount;
    }

    @Override
    public int getPeriodCount() {
        return this.periodCount;
    }

    @Override
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffle) {
        // Searching for windowIndex + 1 without inclusion picks the last child whose offset is at
        // most windowIndex. With offsets [0, 3, 3], window 3 maps to child 2, past the empty child
        // 1.
        int childIndex = Util.binarySearchFloor(this.windowOffsets, windowIndex + 1, false, false);
        int windowOffset = this.windowOffsets[childIndex];
        // REPEAT_MODE_ALL (2) is passed to the child as REPEAT_MODE_OFF, so the child reports -1
        // at its end instead of wrapping within itself, and this method moves on to the next
        // child. REPEAT_MODE_ONE passes through unchanged.
        int nextWindowIndex = this.timelines[childIndex].getNextWindowIndex(windowIndex - windowOffset, repeatMode == 2 ? 0 : repeatMode, shuffle);
        if (nextWindowIndex != -1) {
            return windowOffset + nextWindowIndex;
        }
        int nextChildIndex = getNextChildIndex(childIndex, shuffle);
        // Empty children have no window to land on, so they are skipped until a non-empty child is
        // found or the order ends.
        while (nextChildIndex != -1 && this.timelines[nextChildIndex].isEmpty()) {
            nextChildIndex = getNextChildIndex(nextChildIndex, shuffle);
        }
        if (nextChildIndex != -1) {
            return this.windowOffsets[nextChildIndex] + this.timelines[nextChildIndex].getFirstWindowIndex(shuffle);
        }
        // Past the last child, only repeat-all wraps to the first window of the whole timeline;
        // every other mode returns -1.
        return repeatMode == 2 ? getFirstWindowIndex(shuffle) : -1;
    }

    @Override
    public int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean shuffle) {
        // Mirrors getNextWindowIndex: the same child lookup and repeat-mode handling, but it walks
        // backwards and lands on the previous child's last window.
        int childIndex = Util.binarySearchFloor(this.windowOffsets, windowIndex + 1, false, false);
        int windowOffset = this.windowOffsets[childIndex];
        int previousWindowIndex = this.timelines[childIndex].getPreviousWindowIndex(windowIndex - windowOffset, repeatMode == 2 ? 0 : repeatMode, shuffle);
        if (previousWindowIndex != -1) {
            return windowOffset + previousWindowIndex;
        }
        int previousChildIndex = getPreviousChildIndex(childIndex, shuffle);
        while (previousChildIndex != -1 && this.timelines[previousChildIndex].isEmpty()) {
            previousChildIndex = getPreviousChildIndex(previousChildIndex, shuffle);
        }
        if (previousChildIndex != -1) {
            return this.windowOffsets[previousChildIndex] + this.timelines[previousChildIndex].getLastWindowIndex(shuffle);
        }
        return repeatMode == 2 ? getLastWindowIndex(shuffle) : -1;
    }

    @Override
    public int getFirstWindowIndex(boolean shuffle) {
        int firstChildIndex;
        // With no children the shuffle order is empty as well, so returning here means items[0] is
        // never read.
        if (this.childCount == 0) {
            return -1;
        }
        if (shuffle) {
            int[] items = this.shuffleOrder.items;
            firstChildIndex = items.length > 0 ? items[0] : -1;
        } else {
            firstChildIndex = 0;
        }
        // A child counted in childCount may have no windows. Walking on with getNextChildIndex
        // either reaches a child with windows or returns -1 when every later child is empty.
        while (this.timelines[firstChildIndex].isEmpty()) {
            firstChildIndex = getNextChildIndex(firstChildIndex, shuffle);
            if (firstChildIndex == -1) {
                return -1;
            }
        }
        return this.windowOffsets[firstChildIndex] + this.timelines[firstChildIndex].getFirstWindowIndex(shuffle);
    }

    @Override
    public int getLastWindowIndex(boolean shuffle) {
        int lastChildIndex;
        if (this.childCount == 0) {
            return -1;
        }
        if (shuffle) {
            int[] items = this.shuffleOrder.items;
            lastChildIndex = items.length > 0 ? items[items.length - 1] : -1;
        } else {
            lastChildIndex = this.childCount - 1;
        }
        // Walks backwards from the last child in the chosen order, skipping empty children as
        // getFirstWindowIndex does forwards.
        while (this.timelines[lastChildIndex].isEmpty()) {
            lastChildIndex = getPreviousChildIndex(lastChildIndex, shuffle);
            if (lastChildIndex == -1) {
                return -1;
            }
        }
        return this.windowOffsets[lastChildIndex] + this.timelines[lastChildIndex].getLastWindowIndex(shuffle);
    }

    @Override
    public Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionUs) {
        int childIndex = Util.binarySearchFloor(this.windowOffsets, windowIndex + 1, false, false);
        int windowOffset = this.windowOffsets[childIndex];
        int periodOffset = this.periodOffsets[childIndex];
        this.timelines[childIndex].getWindow(windowIndex - windowOffset, window, defaultPositionUs);
        Object childUid = this.uids[childIndex];
        // The Media3 placeholder SINGLE_WINDOW_UID is replaced by the bare child uid. Any other
        // uid is paired with the child uid, so windows of different children never share a uid.
        window.uid = !Timeline.Window.SINGLE_WINDOW_UID.equals(window.uid) ? Pair.create(childUid, window.uid) : childUid;
        // The window's period indices are local to the child, so they are shifted by the child's
        // period offset into the combined numbering.
        int firstPeriodIndex = window.firstPeriodIndex + periodOffset;
        window.firstPeriodIndex = firstPeriodIndex;
        window.lastPeriodIndex += periodOffset;
        return window;
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        // Only Pair uids, as built by getPeriod and getUidOfPeriod, can belong to this timeline. A
        // uid of any other type, or one with an unknown child uid, yields -1.
        if (!(uid instanceof Pair)) {
            return -1;
        }
        Pair pair = (Pair) uid;
        Object childUid = pair.first;
        Object childPeriodUid = pair.second;
        Integer num = (Integer) this.childIndexByUid.get(childUid);
        if ((num == null ? -1 : num) == -1) {
            return -1;
        }
        int indexOfPeriod = this.timelines[num].getIndexOfPeriod(childPeriodUid);
        // A result of -1 from the child means that child does not know the period uid.
        return indexOfPeriod != -1 ? this.periodOffsets[num] + indexOfPeriod : -1;
    }

    @Override
    public Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
        // This is the same floor search used for windows, run here over periodOffsets, so empty
        // children are passed over.
        int childIndex = Util.binarySearchFloor(this.periodOffsets, periodIndex + 1, false, false);
        int windowOffset = this.windowOffsets[childIndex];
        int periodOffset = this.periodOffsets[childIndex];
        this.timelines[childIndex].getPeriod(periodIndex - periodOffset, period, setIds);
        // The child reports a window index local to itself, so it is moved into the combined
        // window numbering.
        period.windowIndex += windowOffset;
        if (setIds) {
            Object childUid = this.uids[childIndex];
            Object childPeriodUid = period.uid;
            // getClass throws NullPointerException if the child left the period uid null, so a
            // pair is never built around null.
            childPeriodUid.getClass();
            period.uid = Pair.create(childUid, childPeriodUid);
        }
        return period;
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        int childIndex = Util.binarySearchFloor(this.periodOffsets, periodIndex + 1, false, false);
        // Builds the same pair of child uid and child period uid that getPeriod sets when setIds
        // is true.
        return Pair.create(this.uids[childIndex], this.timelines[childIndex].getUidOfPeriod(periodIndex - this.periodOffsets[childIndex]));
    }

    @Override
    public Timeline.Period getPeriodByUid(Object periodUid, Timeline.Period period) {
        // The uid must be a Pair of child uid and child period uid, as this timeline hands out;
        // any other object fails the cast.
        Pair pair = (Pair) periodUid;
        Object childUid = pair.first;
        Object childPeriodUid = pair.second;
        Integer num = (Integer) this.childIndexByUid.get(childUid);
        if (num == null) {
            num = -1;
        }
        int windowOffset = this.windowOffsets[num];
        this.timelines[num].getPeriodByUid(childPeriodUid, period);
        period.windowIndex += windowOffset;
        // The given pair is kept as the uid, which matches what getPeriod sets when setIds is
        // true.
        period.uid = periodUid;
        return period;
    }

    /**
     * In shuffle mode, the child's position is read from inverse and the following entry of items
     * is returned. For example, items [2, 0, 1] give inverse [1, 2, 0], so after child 0 comes
     * child 1. At the end of either order the result is -1.
     */
    public int getNextChildIndex(int childIndex, boolean shuffle) {
        if (shuffle) {
            IndexPermutation order = this.shuffleOrder;
            int position = order.inverse[childIndex] + 1;
            int[] items = order.items;
            if (position < items.length) {
                return items[position];
            }
            return -1;
        }
        if (childIndex < this.childCount - 1) {
            return childIndex + 1;
        }
        return -1;
    }

    /**
     * Works like getNextChildIndex one step back. The first child in either order has no
     * predecessor and yields -1.
     */
    public int getPreviousChildIndex(int childIndex, boolean shuffle) {
        if (shuffle) {
            IndexPermutation order = this.shuffleOrder;
            int position = order.inverse[childIndex] - 1;
            if (position >= 0) {
                return order.items[position];
            }
            return -1;
        }
        if (childIndex > 0) {
            return childIndex - 1;
        }
        return -1;
    }
}
