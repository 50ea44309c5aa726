/*
 * One method that reads bytes into an array at an offset and count.
 */
package app.core;

public interface ByteReader {
    int read(byte[] buffer, int offset, int count);
}
