package app.core;

import java.nio.channels.ReadableByteChannel;

/**
 * A readable channel that also offers typed reads, peeking and skipping.
 */
public interface ByteSource extends StreamSource5, ReadableByteChannel {
    long bufferSize();

    byte readByte();

    int readInt();

    short readShort();

    String readUtf8(long byteCount);

    String readUtf8Line();

    void require(long byteCount);

    okio.ByteString peek(long byteCount);

    void skip(long byteCount);
}
