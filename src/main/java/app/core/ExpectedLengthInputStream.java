/*
 * Wraps a stream and counts the bytes it returns. If the stream ends before expectedLength bytes
 * have arrived, the read throws an IOException.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExpectedLengthInputStream extends FilterInputStream {

  public final long expectedLength;
  public int bytesRead;

  public ExpectedLengthInputStream(InputStream inputStream, long expectedLength) {
    super(inputStream);
    this.expectedLength = expectedLength;
  }

  @Override
  public synchronized int available() throws IOException {
    // Reports at least the bytes still expected: with expectedLength 100 and 40 read, it returns
    // max(60, in.available()).
    return (int) Math.max(this.expectedLength - this.bytesRead, in.available());
  }

  @Override
  public synchronized int read() throws IOException {
    int data = super.read();
    // End of stream is passed on as -1 so onBytesRead can check for a short read.
    this.onBytesRead(data >= 0 ? 1 : -1);
    return data;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    // Delegates to the three-argument read so each byte is counted exactly once.
    return this.read(buffer, 0, buffer.length);
  }

  @Override
  public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
    int num = super.read(buffer, offset, length);
    this.onBytesRead(num);
    return num;
  }

  public final void onBytesRead(int count) throws IOException {
    if (count >= 0) {
      this.bytesRead += count;
    } else if (this.expectedLength - (long) this.bytesRead > 0L) {
      String message = "Failed to read all expected data, expected: " + this.expectedLength + ", but read: " + this.bytesRead;
      throw new IOException(message);
    }

  }
}
