/*
 * Holds a track's per-sample tables as parallel arrays of offsets, sizes, timestamps and flags,
 * along with the format, the largest sample size and the duration. It also finds the first flagged
 * sample at or after a given time.
 */
package app.core;

import androidx.media3.common.Format;

public final class SampleIndex {
    public final Format format;
    public final long[] offsets;
    public final int[] sizes;
    public final int maxSize;
    public final long[] timesUs;
    public final int[] flags;
    public final long durationUs;
    public final int length;

    public SampleIndex(Format format, long[] offsets, int[] sizes, int maxSize, long[] timesUs, int[] flags, long durationUs) {
        // Each of the three arrays must match timesUs in length; otherwise checkArgument fails.
        Assertions.checkArgument(sizes.length == timesUs.length);
        Assertions.checkArgument(offsets.length == timesUs.length);
        Assertions.checkArgument(flags.length == timesUs.length);
        this.format = format;
        this.offsets = offsets;
        this.sizes = sizes;
        this.maxSize = maxSize;
        this.timesUs = timesUs;
        this.flags = flags;
        this.durationUs = durationUs;
        this.length = offsets.length;
        if (flags.length > 0) {
            // The caller's flags array is changed in place, with bit 536870912 OR'd onto the last
            // entry.
            flags[flags.length - 1] = flags[flags.length - 1] | 536870912;
        }
    }

    public final int findSyncSample(long timeUs) {
        long[] times = this.timesUs;
        // From the index that binarySearchCeil returns, the loop scans forward for flag bit 1.
        // With flags [1,0,0,1] and a start index of 1, it returns 3; it returns -1 if no such
        // sample remains.
        int idx = SearchUtils.binarySearchCeil(times, timeUs, true);
        while (idx < times.length) {
            if ((flags[idx] & 1) != 0) return idx;
            idx++;
        }
        return -1;
    }
}
