/*
 * An immutable record for one piece of media. It holds a payload, track type, format, track
 * selection data and reason, start and end times in microseconds, and width and height. Equality
 * compares all nine fields, using Closer.safeEquals for the three object fields. The hash covers
 * the same nine fields, so equal instances hash alike. The static block calls nr.r and Util.toKey
 * with small integers when the class loads.
 */
package app.core;

import java.util.Arrays;

public final class MediaChunkInfo {
    public final long endTimeUs;
    public final Wu format;
    public final int height;
    public final Object payload;
    public final int selectionReason;
    public final long startTimeUs;
    public final Object trackSelectionData;
    public final int trackType;
    public final int width;

    static {
        nr.r(0, 1, 2, 3, 4);
        Util.toKey(5);
        Util.toKey(6);
    }

    /**
     * The argument order is payload, track type, format, selection data, reason, start, end,
     * width, height.
     */
    public MediaChunkInfo(Object obj, int i, Wu mediaItem, Object obj2, int i2, long j, long j2, int i3, int i4) {
        this.payload = obj;
        this.trackType = i;
        this.format = mediaItem;
        this.trackSelectionData = obj2;
        this.selectionReason = i2;
        this.startTimeUs = j;
        this.endTimeUs = j2;
        this.width = i3;
        this.height = i4;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares classes exactly instead of using instanceof; a null argument is unequal.
        if (obj != null && MediaChunkInfo.class == obj.getClass()) {
            MediaChunkInfo mediaChunkInfo = (MediaChunkInfo) obj;
            return this.trackType == mediaChunkInfo.trackType && this.selectionReason == mediaChunkInfo.selectionReason && this.startTimeUs == mediaChunkInfo.startTimeUs && this.endTimeUs == mediaChunkInfo.endTimeUs && this.width == mediaChunkInfo.width && this.height == mediaChunkInfo.height && Closer.safeEquals(this.format, mediaChunkInfo.format) && Closer.safeEquals(this.payload, mediaChunkInfo.payload) && Closer.safeEquals(this.trackSelectionData, mediaChunkInfo.trackSelectionData);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Boxing the primitives lets Arrays.hashCode hash all nine values as one array. The order
        // differs from equals, but the set of fields is the same.
        Integer num = this.trackType;
        Integer num2 = this.selectionReason;
        Long l = this.startTimeUs;
        Long l2 = this.endTimeUs;
        Integer num3 = this.width;
        Integer num4 = this.height;
        return Arrays.hashCode(new Object[]{this.payload, num, this.format, this.trackSelectionData, num2, l, l2, num3, num4});
    }
}
