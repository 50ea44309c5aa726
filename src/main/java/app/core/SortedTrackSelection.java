/*
 * Holds a chosen subset of a TrackGroup's tracks in a fixed sorted order, with an exclusion
 * deadline for each track. The constructor sorts the Formats with SortComparator2 and maps each
 * one back to its group index. Position i in formats, trackIndices and blacklistUntil therefore
 * always refers to the same track. Subclasses supply getWriteIndex, which getReadIndex and
 * getLastFormat turn into a group index or a Format.
 */
package app.core;

import androidx.media3.exoplayer.source.chunk.Chunk;

import androidx.media3.common.TrackGroup;

import androidx.media3.common.Format;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;

public abstract class SortedTrackSelection implements TrackRenderer
{
    public int hashCodeCache;
    public final TrackGroup trackGroup;
    public final int trackCount;
    public final Format[] formats;
    public final int[] trackIndices;
    /**
     * For each sorted position, the SystemClock.elapsedRealtime time in ms until which that track
     * is excluded; 0 means it has never been excluded.
     */
    public final long[] blacklistUntil;
    
    @Override
    public final void setEnabled(final boolean b) {
    }
    
    @Override
    public final boolean skipTo(final int n, final long n2) {
        return this.blacklistUntil[n] > n2;
    }
    
    @Override
    public final Format getFormat(final int n) {
        return this.formats[n];
    }
    
    @Override
    public void reset() {
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final SortedTrackSelection sortedTrackSelection = (SortedTrackSelection)o;
        // The cached hash is left out; two selections are equal when their group and their ordered
        // indices match.
        return this.trackGroup.equals(sortedTrackSelection.trackGroup) && Arrays.equals(this.trackIndices, sortedTrackSelection.trackIndices);
    }
    
    @Override
    public final int getBufferedCount(final int n) {
        // Maps a sorted position to its index in the track group.
        return this.trackIndices[n];
    }
    
    @Override
    public int seekIndex(final long n, final List list) {
        return list.size();
    }
    
    @Override
    public void flush() {
    }
    
    @Override
    public final int hashCode() {
        // 0 marks "not yet computed", so a selection whose real hash is 0 recomputes it on every
        // call.
        if (this.hashCodeCache == 0) {
            this.hashCodeCache = Arrays.hashCode(this.trackIndices) + this.trackGroup.hashCode() * 31;
        }
        return this.hashCodeCache;
    }
    
    @Override
    public final int getReadIndex() {
        return this.trackIndices[this.getWriteIndex()];
    }
    
    @Override
    public final TrackGroup getConfig() {
        return this.trackGroup;
    }
    
    @Override
    public final Format getLastFormat() {
        return this.formats[this.getWriteIndex()];
    }
    
    @Override
    public final int length() {
        return this.trackIndices.length;
    }
    
    @Override
    public final boolean hasSample(int i, final long n) {
        // Excludes position i for n ms unless that would leave no usable track. If i is not
        // already excluded, the scan looks for another position that is neither i nor excluded,
        // and returns false when there is none. For example, with three tracks where 1 and 2 are
        // excluded, excluding 0 fails.
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        boolean b = this.skipTo(i, elapsedRealtime);
        int n2 = 0;
        while (true) {
            while (n2 < this.trackCount && !b) {
                if (n2 == i || this.skipTo(n2, elapsedRealtime)) {
                    b = false;
                    ++n2;
                }
                else {
                    b = true;
                    ++n2;
                }
            }
            if (!b) {
                return false;
            }
            final long[] blacklistUntil = this.blacklistUntil;
            // Taking the max keeps a longer existing exclusion; the outer loop always returns on
            // its first pass.
            final long maxValue = blacklistUntil[i];
            final int apiLevel = MediaUtil.apiLevel;
            final long n3 = elapsedRealtime + n;
            // saturates at Long.MAX_VALUE when the addition overflows
            blacklistUntil[i] = Math.max(maxValue, ((n ^ n3) & (elapsedRealtime ^ n3)) < 0L ? Long.MAX_VALUE : n3);
            return true;
        }
    }
    
    @Override
    public void setSpeed(final float n) {
    }
    
    @Override
    public void release() {
    }
    
    @Override
    public final boolean readSample(final long n, final Chunk loadChunk, final List list) {
        return false;
    }
    
    @Override
    public final int indexOfFormat(final Format format) {
        for (int i = 0; i < this.trackCount; ++i) {
            // Matches by identity, so an equal but distinct Format object is not found.
            if (this.formats[i] == format) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public final void clear() {
    }
    
    @Override
    public final int getRemainingCount(final int n) {
        for (int i = 0; i < this.trackCount; ++i) {
            if (this.trackIndices[i] == n) {
                return i;
            }
        }
        return -1;
    }
    
    public SortedTrackSelection(final TrackGroup trackGroup, final int[] array) {
        final int length = array.length;
        boolean b = false;
        if (length > 0) {
            b = true;
        }
        // At least one track index is required.
        Assertions.checkArgument(b);
        this.trackGroup = trackGroup;
        this.trackCount = array.length;
        this.formats = new Format[this.trackCount];
        for (int i = 0; i < array.length; ++i) {
            this.formats[i] = trackGroup.getFormat(array[i]);
        }
        Arrays.sort(this.formats, new SortComparator2(0));
        this.trackIndices = new int[this.trackCount];
        // Indices are looked up again because the sort has moved the formats away from the input
        // array's order.
        for (int n = 0; n < this.trackCount; ++n) {
            this.trackIndices[n] = trackGroup.indexOf(this.formats[n]);
        }
        this.blacklistUntil = new long[this.trackCount];
    }
}
