/*
 * Tracks one chunk: its start time, an end index, the Attempt objects made for it, per-host
 * counters and offsets, and any failure. getSelectedSegments and getMaxEnd both read the segments
 * list, so each call sees the attempts added so far.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * State of one chunk of a hedged download and its download attempts.
 */
public final class ChunkGroup {

    public final int[] counts;

    public final int end;

    public final long[] offsets;

    public ChunkGroup(HedgedDownload target, long startTime, int end) {
        this.startTime = startTime;
        this.end = end;
        this.segments = new ArrayList<>(2);
        // Both per-host arrays are sized from target.hostCount at construction and are final, so a
        // host index must stay below that count.
        this.counts = new int[target.hostCount];
        this.offsets = new long[target.hostCount];
    }

    public final ArrayList getSelectedSegments() {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = this.segments;
        int size = arrayList2.size();
        for (int i = 0; i < size; i++) {
            Object obj = arrayList2.get(i);
            if (((Attempt) obj).active) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public IOException error;

    /**
     * Returns the largest start + length among all attempts, or 0 when there are none; for
     * attempts (0, 100) and (50, 80) it returns 130.
     */
    public final int getMaxEnd() {
        Integer num;
        Iterator it = this.segments.iterator();
        if (!it.hasNext()) {
            num = null;
        } else {
            Attempt first = (Attempt) it.next();
            Integer valueOf = Integer.valueOf(first.start + first.length);
            while (it.hasNext()) {
                Attempt next = (Attempt) it.next();
                Integer valueOf2 = Integer.valueOf(next.start + next.length);
                if (valueOf.compareTo(valueOf2) < 0) {
                    valueOf = valueOf2;
                }
            }
            num = valueOf;
        }
        return num != null ? num.intValue() : 0;
    }

    public final ArrayList segments;
    public boolean failed;

    public final long startTime;

}
