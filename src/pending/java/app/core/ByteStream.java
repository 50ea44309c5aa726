/*
 * A ByteSink that is also a WritableByteChannel, adding writers for numbers, bytes and UTF-8 text
 * that return the stream for chaining.
 */
package app.core;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface ByteStream extends ByteSink, WritableByteChannel {
    ByteStream writeLong(long value);

    @Override
    void flush() throws IOException;

    ByteStream writeUtf8(String string);

    ByteStream write(byte[] source);

    ByteStream writeInt(int value);

    ByteStream writeShort(int value);

    ByteStream writeByte(int value);
}
