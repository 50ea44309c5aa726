/*
 * Adapts a byte sink to a timeout control. Mode 0 wraps another TimeoutSink and brackets each
 * write, flush and close in enter and exit calls on the control. Any other mode writes straight to
 * an OutputStream and checks the deadline before each segment. Every failure is rethrown unchanged
 * through sneakyThrow, so no override declares checked exceptions.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class TimeoutSink implements ByteSink {
    public final int mode;
    public final TimeoutControl timeout;
    public final Object delegate;
    public TimeoutSink(TimeoutControl timeout, Object delegate, int mode) {
        this.mode =mode;
        this.timeout = timeout;
        this.delegate = delegate;
    }

    @Override
    public final Timeout timeout() {
        // Both modes return the same timeout control.
        switch (mode) {
            case 0:
                return this.timeout;
            default:
                return this.timeout;
        }
    }

    @Override
    public final void write3(long byteCount, Buffer2 buffer2) {
        try {

            switch (mode) {
                case 0:
                    // byteCount is checked against the buffer size before anything is written.
                    Charsets2.checkOffsetAndCount(buffer2.size, 0, byteCount);
                    while (byteCount > 0) {
                        long toWrite = 0;
                        // Each pass starts again at head, which relies on the delegate having
                        // consumed the previous chunk from the buffer.
                        Segment segment = buffer2.head;
                        // Whole segments are summed from head until they cover at least 65536
                        // bytes or all of byteCount, and the sum is capped at byteCount. Example:
                        // with 8192-byte segments and byteCount 100000, the first chunk is 65536.
                        // The second is 34464, reached once five segments cover 40960.
                        while (true) {
                            if (toWrite < 65536) {
                                toWrite += segment.limit - segment.pos;
                                if (toWrite < byteCount) {
                                    segment = segment.next;
                                } else {
                                    toWrite = byteCount;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        TimeoutControl timeoutControl = this.timeout;
                        timeoutControl.enter();
                        try {
                            try {
                                // The delegate throws IOException unchecked; this lets the catch below compile.
                                if (false) {
                                    throw (IOException) null;
                                }
                                ((TimeoutSink) this.delegate).write3(toWrite, buffer2);
                            } catch (IOException e) {
                                // An IOException raised after the deadline passed is replaced by
                                // the control's timeout exception built from it.
                                throw timeoutControl.isTimedOut() ? timeoutControl.newTimeoutException(e) : e;
                            }
                        } catch (Throwable th) {
                            // exit(false) runs on any failure before it is rethrown, while
                            // exit(true) runs only after a chunk was written.
                            timeoutControl.exit(false);
                            throw th;
                        }
                        byteCount -= toWrite;
                        timeoutControl.exit(true);
                    }
                    return;
                default:
                    Charsets2.checkOffsetAndCount(buffer2.size, 0, byteCount);
                    while (byteCount > 0) {
                        // The deadline is checked before every segment, so a long write can stop
                        // between segments but not inside one.
                        this.timeout.throwIfReached();
                        Segment segment = buffer2.head;
                        // At most the head segment's readable bytes are written. Example: pos 0,
                        // limit 8192 and byteCount 10000 write 8192 bytes and pop that segment,
                        // and the next pass writes the remaining 1808.
                        int min = (int) Math.min(byteCount, segment.limit - segment.pos);
                        ((OutputStream) this.delegate).write(segment.data, segment.pos, min);
                        int newPos = segment.pos + min;
                        segment.pos = newPos;
                        long written = min;
                        byteCount -= written;
                        buffer2.size -= written;
                        // A fully consumed segment is unlinked from head and passed to recycle.
                        if (newPos == segment.limit) {
                            buffer2.head = segment.pop();
                            Preconditions.recycle(segment);
                        }
                    }
                    return;
            }

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        try {
            switch (mode) {
                case 0:
                    TimeoutControl timeoutControl = this.timeout;
                    // Uses the same timeout bracketing as write3: a late IOException becomes a
                    // timeout exception, and exit learns whether close succeeded.
                    timeoutControl.enter();
                    try {
                        try {
                            // The delegate throws IOException unchecked; this lets the catch below compile.
                            if (false) {
                                throw (IOException) null;
                            }
                            ((TimeoutSink) this.delegate).close();
                        } catch (IOException e) {
                            throw timeoutControl.isTimedOut() ? timeoutControl.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        timeoutControl.exit(false);
                        throw th;
                    }
                    timeoutControl.exit(true);
                    return;
                default:
                    ((OutputStream) this.delegate).close();
                    return;
            }

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void flush() {
        try {
            switch (mode) {
                case 0:
                    TimeoutControl timeoutControl = this.timeout;
                    // Uses the same timeout bracketing as close, around the delegate's flush.
                    timeoutControl.enter();
                    try {
                        try {
                            // The delegate throws IOException unchecked; this lets the catch below compile.
                            if (false) {
                                throw (IOException) null;
                            }
                            ((TimeoutSink) this.delegate).flush();
                        } catch (IOException e) {
                            throw timeoutControl.isTimedOut() ? timeoutControl.newTimeoutException(e) : e;
                        }
                    } catch (Throwable th) {
                        timeoutControl.exit(false);
                        throw th;
                    }
                    timeoutControl.exit(true);
                    return;
                default:
                    ((OutputStream) this.delegate).flush();
                    return;
            }

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override()
    public final String toString() {

        switch (mode) {
        case 0:
            // The delegate's own string is included, so nested sinks print as a chain.
            return "AsyncTimeout.sink(" + (TimeoutSink) delegate + ")";
        default:
            return "sink(" + (OutputStream) delegate + ")";
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
