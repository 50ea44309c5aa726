/*
 * Ring-buffer queue of values tagged with long times, stored in two parallel arrays that share the
 * head index and count. add appends at (head + count) modulo capacity and doubles the storage when
 * full. It also empties the queue first if the new time is not later than the last one, which
 * keeps times strictly increasing. poll takes the oldest entry, and pollAt drains entries due by a
 * time. add, clear, poll, pollAt and size are synchronized; grow and removeHead are reached here
 * only through them.
 */
package app.core;

import java.util.Arrays;

public final class TimedQueue {
    public int head;
    public int count;
    public Object times;
    public Object values;

    public TimedQueue() {
        this.times = new long[10];
        this.values = new Object[10];
    }

    public synchronized void add(long time, Object value) {
        if (this.count > 0) {
            // The last slot wraps around the array; with capacity 10, head 8 and count 3, it is (8
            // + 3 - 1) % 10 = 0.
            int lastIndex = (this.head + this.count - 1) % ((Object[])this.values).length;
            if (time <= ((long[])this.times)[lastIndex]) {
                clear();
            }
        }

        grow();

        int index = (this.head + this.count) % ((Object[])this.values).length;
        ((long[])this.times)[index] = time;
        ((Object[])this.values)[index] = value;
        this.count++;
    }

    public synchronized void clear() {
        this.head = 0;
        this.count = 0;
        // Only values is wiped, which drops the references; stale times are harmless because add
        // writes a slot's time before that slot is live again.
        Arrays.fill(((Object[])this.values), (Object) null);
    }

    public void grow() {
        int length = ((Object[])this.values).length;
        if (this.count < length) return;

        int newLength = 2 * length;
        long[] newTimes = new long[newLength];
        Object[] newValues = new Object[newLength];

        // Unrolls the ring so the oldest entry lands at index 0: with capacity 10 and head 3,
        // slots 3 to 9 move to 0 to 6, then slots 0 to 2 move to 7 to 9.
        int headLength = length - this.head;
        System.arraycopy(((long[])this.times), this.head, newTimes, 0, headLength);
        System.arraycopy(((Object[])this.values), this.head, newValues, 0, headLength);

        if (this.head > 0) {
            System.arraycopy(((long[])this.times), 0, newTimes, headLength, this.head);
            System.arraycopy(((Object[])this.values), 0, newValues, headLength, this.head);
        }

        this.times = newTimes;
        this.values = newValues;
        this.head = 0;
    }

    // Removes entries due by the given time and returns the last one removed
    public Object pollUntil(long time, boolean force) {
        Object result = null;
        long nearest = Long.MAX_VALUE;
        while (this.count > 0) {
            long delta = time - ((long[])this.times)[this.head];
            // With force set, only entries at or before time are removed. Without it, an entry
            // further ahead is also taken while it is closer than the previous one's signed delta.
            // For time 100 and entries 90 then 105, 90 goes (nearest 10), then 105 goes because 5
            // < 10.
            if (delta >= 0 || (!force && -delta < nearest)) {
                nearest = delta;
                result = removeHead();
            } else break;
        }
        return result;
    }

    public synchronized Object poll() {
        return this.count == 0 ? null : removeHead();
    }

    public synchronized Object pollAt(long time) {
        return pollUntil(time, true);
    }

    public Object removeHead() {
        Assertions.checkState(this.count > 0);

        Object value = ((Object[])this.values)[this.head];
        ((Object[])this.values)[this.head] = null;
        this.head = (this.head + 1) % ((Object[])this.values).length;
        this.count -= 1;
        return value;
    }

    public synchronized int size() {
        return this.count;
    }

    /**
     * Both arrays are cloned, so the two queues then change independently, while the stored values
     * themselves are shared.
     */
    public TimedQueue(TimedQueue queue) {
        long[] queueTimes = (long[])queue.times;
        this.head = queue.head;
        this.times = queueTimes.clone();
        this.values = ((Object[])queue.values).clone();
        this.count = queue.count;
    }

    public TimedQueue(int capacity) {
        this.times = new long[capacity];
        this.values = new Object[capacity];
        this.count = 0;
    }

    public TimedQueue(int head, float[] times, float[] values, int count) {
        this.head = head;
        Assertions.checkArgument(((long)times.length) * 2L == ((long)values.length) * 3L);
        this.times = times;
        this.values = values;
        this.count = count;
    }
}
