/*
 * Adapts a RealBufferedSink to OutputStream: bytes go into the sink's buffer, and
 * emitCompleteSegments pushes them on after each write.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferOutputStream extends OutputStream {
  public final RealBufferedSink sink;

  public BufferOutputStream(RealBufferedSink sink) {
    this.sink = sink;
  }

  @Override
  public final void write(int b) throws IOException {
    RealBufferedSink sink = this.sink;
    // Writing after the sink is closed fails with an IOException and leaves the buffer untouched.
    if (sink.closed) throw new IOException("closed");

    sink.buffer.writeByte((byte) b);
    sink.emitCompleteSegments();
  }

  @Override
  public final void write(byte[] data, int offset, int byteCount) throws IOException {
    RealBufferedSink sink = this.sink;
    if (sink.closed) throw new IOException("closed");

    sink.buffer.write(data, offset, byteCount);
    sink.emitCompleteSegments();
  }

  @Override
  public final void flush() throws IOException {
    RealBufferedSink sink = this.sink;
    // Flushing a closed sink does nothing, while a write to it throws.
    if (!sink.closed) {
      sink.flush();
    }
  }

  @Override
  public final void close() {
    sink.close();
  }

  @Override
  public final String toString() {
    return sink + ".outputStream()";
  }
}
