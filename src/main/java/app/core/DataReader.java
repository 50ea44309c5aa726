/*
 * Abstract binary input: read a short or int, fill a buffer with a byte run, or skip ahead.
 */
package app.core;

import java.io.IOException;

public interface DataReader {
   public abstract short readShort() throws IOException;

   public abstract int readInt() throws IOException;

   public abstract int read(int length, byte[] buffer) throws IOException;

   public abstract long skip(long count) throws IOException;
}
