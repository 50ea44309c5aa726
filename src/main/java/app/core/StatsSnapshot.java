/*
 * Immutable snapshot of usage statistics. It holds the generation time, today's id and DayStats,
 * the per-day list, today's samples, a detailed-metrics flag, an idle threshold and an estimated
 * disk size. equals compares all eight fields and hashCode folds them in the same order with
 * multiplier 31. toString labels the result "Snapshot" rather than the class name. The
 * object-typed fields are dereferenced in equals and hashCode, so they must be non-null for either
 * call to work.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class StatsSnapshot {
    public final long estimatedDiskBytes;
    public final long generatedAtMs;
    public final long idleThresholdMs;
    public final boolean detailedMetricsOn;
    public final List todaySamples;
    public final DayStats today;
    public final ArrayList days;
    public final String todayId;

    /**
     * The argument order differs from the field declaration order: time, today id, today stats,
     * days, samples, flag, idle threshold, disk bytes.
     */
    public StatsSnapshot(long j, String str, DayStats dayStats, ArrayList arrayList, List list, boolean z, long j2, long j3) {
        this.generatedAtMs = j;
        this.todayId = str;
        this.today = dayStats;
        this.days = arrayList;
        this.todaySamples = list;
        this.detailedMetricsOn = z;
        this.idleThresholdMs = j2;
        this.estimatedDiskBytes = j3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsSnapshot)) {
            return false;
        }
        StatsSnapshot statsSnapshot = (StatsSnapshot) obj;
        // Cheap primitive and id checks run before the list comparisons, which short-circuits most
        // mismatches early.
        return this.generatedAtMs == statsSnapshot.generatedAtMs && this.todayId.equals(statsSnapshot.todayId) && this.today.equals(statsSnapshot.today) && this.days.equals(statsSnapshot.days) && this.todaySamples.equals(statsSnapshot.todaySamples) && this.detailedMetricsOn == statsSnapshot.detailedMetricsOn && this.idleThresholdMs == statsSnapshot.idleThresholdMs && this.estimatedDiskBytes == statsSnapshot.estimatedDiskBytes;
    }

    public final int hashCode() {
        long j = this.generatedAtMs;
        // Longs are folded by XOR-ing their high and low halves; for example j = 2^32 + 5 becomes
        // (int)(j ^ 1) = 4.
        int b = DrawableUtils.hashWithString(((int) (j ^ (j >>> 32))) * 31, 31, this.todayId);
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so the flag
        // hashes as a Boolean would.
        int c = (DrawableUtils.hashWithList((this.days.hashCode() + ((this.today.hashCode() + b) * 31)) * 31, 31, this.todaySamples) + (this.detailedMetricsOn ? 1231 : 1237)) * 31;
        long j2 = this.idleThresholdMs;
        long j3 = this.estimatedDiskBytes;
        return (c + ((int) (j2 ^ (j2 >>> 32)))) * 31 + ((int) (j3 ^ (j3 >>> 32)));
    }

    public final String toString() {
        long j = this.generatedAtMs;
        String str = this.todayId;
        DayStats dayStats = this.today;
        ArrayList arrayList = this.days;
        List list = this.todaySamples;
        boolean z = this.detailedMetricsOn;
        long j2 = this.idleThresholdMs;
        long j3 = this.estimatedDiskBytes;
        StringBuilder o = DrawableUtils.newBuilder("Snapshot(generatedAtMs=", j, ", todayId=", str);
        o.append(", today=");
        o.append(dayStats);
        o.append(", days=");
        o.append(arrayList);
        o.append(", todaySamples=");
        o.append(list);
        o.append(", detailedMetricsOn=");
        o.append(z);
        // Appends the idle-threshold label and value, followed by the disk-bytes label whose value
        // is appended on the next line.
        StringUtil.appendLong(o, ", idleThresholdMs=", j2, ", estimatedDiskBytes=");
        o.append(j3);
        o.append(")");
        return o.toString();
    }
}
