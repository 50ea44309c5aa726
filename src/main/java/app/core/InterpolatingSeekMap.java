/*
 * Maps positions between two parallel arrays by linear interpolation, serving as an
 * always-seekable seek map. convert looks a position up in values and returns the matching times
 * entry in µs. getSeekPoints clamps a time to the duration, looks it up in times and returns one
 * seek point used for both sides.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

import android.util.Pair;

public final class InterpolatingSeekMap implements TimeMapper {
    public final long durationUs;
    public final long[] times;
    public final long[] values;

    public InterpolatingSeekMap(long j, long[] jArr, long[] jArr2) {
        this.values = jArr;
        this.times = jArr2;
        // When j is the sentinel -9223372036854775807, the duration falls back to the last times
        // entry, converted from ms to µs.
        this.durationUs = j == -9223372036854775807L ? Util.msToUs(jArr2[jArr2.length - 1]) : j;
    }

    // Linearly interpolates between the two entries of jArr2 around position j in jArr.
    public static Pair interpolate(long j, long[] jArr, long[] jArr2) {
        // Takes the floor entry's index. For example, with jArr {0, 1000}, jArr2 {0, 500} and j =
        // 400: e = 0, the fraction is 0.4, and the result is (400, 200).
        int e = Util.binarySearchFloor(jArr, j, true);
        long j2 = jArr[e];
        long j3 = jArr2[e];
        int i = e + 1;
        // At the last entry there is no neighbour to interpolate toward, so that entry's own pair
        // is returned, with the entry rather than j as first.
        if (i == jArr.length) {
            return Pair.create(Long.valueOf(j2), Long.valueOf(j3));
        }
        long j4 = jArr[i];
        long j5 = jArr2[i];
        double d = 0.0d;
        // Equal neighbours leave the fraction at 0 instead of dividing by zero, so the lower
        // entry's value is used.
        if (j4 != j2) {
            double d2 = j4 - j2;
            Double.isNaN(d2);
            d = (((double) j) - ((double) j2)) / d2;
        }
        double d3 = j5 - j3;
        Double.isNaN(d3);
        return Pair.create(Long.valueOf(j), Long.valueOf(j3 + ((long) (d * d3))));
    }

    @Override // app.core.TimeMapper
    public final long convert(long j) {
        return Util.msToUs(((Long) interpolate(j, this.values, this.times).second).longValue());
    }

    @Override // app.core.TimeMapper
    public final long getPosition() {
        return -1L;
    }

    @Override // app.core.TimeMapper
    public final boolean isSeekable() {
        return true;
    }

    @Override // app.core.TimeMapper
    public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
        Pair interpolate = interpolate(Util.usToMs(Util.constrainValue(timeUs, 0L, this.durationUs)), this.times, this.values);
        // The seek time comes from the first component, converted from ms to µs, and the position
        // from the second.
        SeekPoint samplePoint = new SeekPoint(Util.msToUs(((Long) interpolate.first).longValue()), ((Long) interpolate.second).longValue());
        return new SeekMap.SeekPoints(samplePoint, samplePoint);
    }

    @Override // app.core.TimeMapper
    public final int getMode() {
        return -2147483647;
    }

    @Override // app.core.TimeMapper
    public final long getDurationUs() {
        return this.durationUs;
    }
}
