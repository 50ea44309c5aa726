/*
 * Builds one TrackCandidate per track in a TrackGroup for a given renderer index and returns them
 * as an ImmutableObjectArray. The constructor stores the host, config, flag and per-renderer
 * array. createCells then hands each candidate the same config, flag, shared filter and
 * per-renderer value, plus that track's own entry from iArr.
 */
package app.core;

import androidx.media3.common.TrackGroup;

import java.util.Arrays;
import java.util.Objects;

public final class CellFactory implements CellCreator {

    public final TrackSelectionHost trackSelector;

    public final ConfigOptions columnTrackSelector;

    public final boolean engineAccessible;

    /**
     * Indexed by the renderer index passed to createCells, so it needs an entry for every index
     * used.
     */
    public final int[] maxCompatibleFormatSupport;

    public CellFactory(TrackSelectionHost trackSelector, ConfigOptions trackSelectionUtil, boolean z, int[] iArr) {
        this.trackSelector = trackSelector;
        this.columnTrackSelector = trackSelectionUtil;
        this.engineAccessible = z;
        this.maxCompatibleFormatSupport = iArr;
    }

    @Override // app.core.CellCreator
    public ImmutableObjectArray createCells(int i, TrackGroup trackGroup, int[] iArr) {
        TrackSelectionHost trackSelector = this.trackSelector;
        // Fails fast with NullPointerException before the filter is built if the host is null.
        Objects.requireNonNull(trackSelector);
        // One filter is shared by all candidates in this group.
        CodecSupportFilter codecSupportFilter = new CodecSupportFilter(trackSelector);
        // i picks the renderer's entry.
        int i2 = this.maxCompatibleFormatSupport[i];
        ReadOnlyListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        ActionDispatcher.checkNonnegative("initialCapacity", 4);
        Object[] objArr = new Object[4];
        int i3 = 0;
        for (int i4 = 0; i4 < trackGroup.length; i4++) {
            // iArr must hold at least trackGroup.length entries, indexed by track position.
            TrackCandidate candidate = new TrackCandidate(i, trackGroup, i4, this.columnTrackSelector, iArr[i4], this.engineAccessible, codecSupportFilter, i2);
            int i5 = i3 + 1;
            // The array starts at 4 slots and grows when full.
            if (objArr.length < i5) {
                objArr = Arrays.copyOf(objArr, ArrayBuilder2.calculateNewCapacity(objArr.length, i5));
            }
            objArr[i3] = candidate;
            i3 = i5;
        }
        // Only the first i3 slots count, so a group of 5 tracks yields 5 items and an empty group
        // yields 0.
        return ImmutableList.construct(i3, objArr);
    }
}
