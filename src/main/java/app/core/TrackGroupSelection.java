/*
 * Pairs a media3 TrackGroup with selected track indices, checking that each index is in 0 to
 * length - 1, storing an immutable copy, and defining value equality and hashing over both.
 */
package app.core;

import androidx.media3.common.TrackGroup;

import java.util.Collections;
import java.util.List;

public final class TrackGroupSelection {

    public final TrackGroup trackGroup;
    public final ImmutableList trackIndices;

    static {
        Util.intToKey(0);
        Util.intToKey(1);
    }

    public TrackGroupSelection(TrackGroup trackGroup, List trackIndices) {
        // An empty list is not checked. Checking min and max bounds every entry, so [0, 3] on a
        // 3-track group throws.
        if (!trackIndices.isEmpty() && (((Integer) Collections.min(trackIndices)).intValue() < 0 || ((Integer) Collections.max(trackIndices)).intValue() >= trackGroup.length)) {
            throw new IndexOutOfBoundsException();
        }
        this.trackGroup = trackGroup;
        this.trackIndices = ImmutableList.copyOf(trackIndices);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so subclasses never compare equal.
        if (o == null || TrackGroupSelection.class != o.getClass()) {
            return false;
        }
        TrackGroupSelection other = (TrackGroupSelection) o;
        return this.trackGroup.equals(other.trackGroup) && this.trackIndices.equals(other.trackIndices);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.trackGroup.hashCode();
        return this.trackIndices.hashCode() * 31 + hashCode;
    }
}
