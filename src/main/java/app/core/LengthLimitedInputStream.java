/*
 * Wraps a stream so that, after a mark, reads, skips and available() stop at the mark's read limit
 * and report end of stream once it is used up. Calling reset lifts the limit again.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;

public final class LengthLimitedInputStream extends FilterInputStream {
  /**
   * Integer.MIN_VALUE means no limit. Any other value is the number of bytes left before the mark
   * limit.
   */
  public int remaining = Integer.MIN_VALUE;

  /**
   * Wraps {@code in}. Reads are only limited after {@link #mark(int)}, to the mark's read limit,
   * until {@link #reset()} is called.
   */
  public LengthLimitedInputStream(PooledInputStream in) {
    super(in);
  }

  @Override
  public int available() throws IOException {
    if (remaining == Integer.MIN_VALUE) {
      return super.available();
    } else {
      return Math.min(remaining, super.available());
    }
  }

  @Override
  public int read() throws IOException {
    if (clampToLimit(1) == -1) {
      return -1;
    }
    int read = super.read();
    consume(1);
    return read;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // With mark(10), a 64-byte request is cut to 10. After those bytes are read, remaining is 0
    // and further reads return -1 until reset.
    len = (int) clampToLimit(len);
    if (len == -1) {
      return -1;
    }
    int read = super.read(b, off, len);
    consume(read);
    return read;
  }

  @Override
  public long skip(long n) throws IOException {
    n = clampToLimit(n);
    if (n == -1) {
      // At an exhausted limit, skip reports 0 bytes rather than -1.
      return 0;
    }
    long skipped = super.skip(n);
    consume(skipped);
    return skipped;
  }

  @Override
  public synchronized void mark(int readLimit) {
    super.mark(readLimit);
    remaining = readLimit;
  }

  @Override
  public synchronized void reset() throws IOException {
    super.reset();
    remaining = Integer.MIN_VALUE;
  }

  public long clampToLimit(long n) {
    if (remaining == 0) {
      return -1;
    } else if (remaining != Integer.MIN_VALUE && n > remaining) {
      return remaining;
    }
    return n;
  }

  public void consume(long byteCount) {
    if (remaining != Integer.MIN_VALUE && byteCount != -1) {
      remaining -= (int) byteCount;
    }
  }
}
