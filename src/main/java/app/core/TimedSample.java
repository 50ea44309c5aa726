/*
 * Orders samples so end-of-stream ones sort after all others, then by timeUs, with sequence
 * breaking ties; e.g. two samples at timeUs 100 with sequence 3 and 5 put 3 first.
 */
package app.core;

public final class TimedSample extends TimedBuffer implements Comparable {
    public long sequence;

    @Override
    public final int compareTo(Object obj) {
        TimedSample timedSample = (TimedSample) obj;
        if (isEndOfStream() != timedSample.isEndOfStream()) {
            return isEndOfStream() ? 1 : -1;
        }
        long j = this.timeUs - timedSample.timeUs;
        if (j == 0) {
            j = this.sequence - timedSample.sequence;
            if (j == 0) {
                return 0;
            }
        }
        return j > 0 ? 1 : -1;
    }
}
