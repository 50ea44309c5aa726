/*
 * Reads incoming stream data from readBuffer, using the connection object as the lock and
 * wait/notify monitor for all shared state. read waits for data, end of stream, an error code or
 * close, acknowledges what it hands out, and asks for a window update once enough has been
 * consumed. close drops buffered data, acknowledges it and wakes waiting readers.
 */
package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class PipeSource implements StreamSource5 {
   public final Buffer2 readBuffer = new Buffer2();
   public final Buffer2 writeBuffer = new Buffer2();
   public final long timeoutMillis;
   public final PipeConnection connection;
   public boolean closed;
   public boolean finished;

   public PipeSource(PipeConnection connection, long timeoutMillis) {
      this.connection = connection;
      this.timeoutMillis = timeoutMillis;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }

   @Override
   public final StreamTimeout timeout() {
      return this.connection.timeout;
   }

   @Override
   public final void close() {
      long size;
      synchronized (this.connection) {
         this.closed = true;
         Buffer2 buffer = this.readBuffer;
         size = buffer.size;
         buffer.clear();
         this.connection.queue.isEmpty();
         // Wakes a reader blocked in wait, which then sees closed and throws "stream closed".
         this.connection.notifyAll();
      }

      if (size > 0L) {
         this.connection.writer.acknowledgeBytes(size);
      }

      this.connection.afterClose$okhttp();
   }

   @Override
   public final long read(long byteCount, Buffer2 sink) {
      try {
         while (true) {
            int errorCode;
            long read;
            synchronized (this.connection) {
               // Each attempt, including its wait, runs inside the timeout; the finally exits it
               // on every path, throws included.
               this.connection.timeout.enter();
               readAttempt: {
                  try {
                     PipeConnection current = this.connection;
                     errorCode = current.errorCode;
                     if (errorCode == 0) {
                        errorCode = 0;
                     }

                     if (this.closed) {
                        throw new IOException("stream closed");
                     }

                     current.queue.isEmpty();
                     Buffer2 buffer = this.readBuffer;
                     long available = buffer.size;
                     if (available > 0L) {
                        // Takes the smallest of the request, 8192 and what is buffered: a request
                        // of 20000 with 5000 buffered reads 5000.
                        read = buffer.read(Math.min(Math.min(byteCount, 8192L), available), sink);
                        PipeConnection reading = this.connection;
                        // With an initial window of 65535 the threshold is 32767. Once the running
                        // total reaches it, one update covers the whole total and the counter
                        // restarts at 0; no update is sent once an error code is set.
                        long unacknowledged = reading.bytesRead += read;
                        // Send a window update once half of the initial window has been consumed.
                        if (errorCode == 0 && unacknowledged >= reading.writer.settings.initialWindowSize() / 2) {
                           PipeConnection updating = this.connection;
                           updating.writer.writeWindowUpdateLater(updating.id, updating.bytesRead);
                           this.connection.bytesRead = 0L;
                        }
                        break readAttempt;
                     }

                     // Buffered data is handed out before an end or error is reported, since the
                     // branch above comes first.
                     if (this.finished || errorCode != 0) {
                        read = -1L;
                        break readAttempt;
                     }

                     PipeConnection waiting = this.connection;
                     try {
                        // wait releases the lock until notified; an interrupt restores the
                        // thread's flag and surfaces as InterruptedIOException.
                        waiting.wait();
                     } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                     }
                  } finally {
                     this.connection.timeout.exit();
                  }
                  continue;
               }
            }

            if (read != -1L) {
               this.connection.writer.acknowledgeBytes(read);
               return read;
            }

            // Reached only with read at -1: a set error code becomes StreamResetIOException, and
            // otherwise -1 marks the end.
            if (errorCode != 0) {
               throw new StreamResetIOException(errorCode);
            }

            return -1L;
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }
}
