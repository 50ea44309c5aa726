/*
 * Byte buffer that is read back as text in the codec's charset.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class TextTrimmingStream extends ByteArrayOutputStream {
  public final LineReader codec;

  public TextTrimmingStream(LineReader codec, int expectedLength) {
    super(expectedLength);
    this.codec = codec;
  }

  // Decodes the buffer, dropping a trailing carriage return.
  @Override
  public String toString() {
    int length = count;
    // Only one \r is removed, so a buffer ending in \r\r keeps one; an empty buffer gives an empty
    // string.
    if (length > 0 && buf[length - 1] == '\r') {
      length--;
    }
    try {
      return new String(buf, 0, length, codec.charset.name());
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
