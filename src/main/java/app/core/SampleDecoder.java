/*
 * Declares how a byte range is decoded, either into two supplied objects or into a returned
 * buffer, with a buffered-count query and a reset.
 */
package app.core;

public interface SampleDecoder {
    void decode(byte[] data, int offset, int length, UnsetPosition unsetPosition, TagMatcher tagMatcher);

    DecodedBuffer decodeBuffer(byte[] data, int offset, int length);

    int getBufferedCount();

    void reset();
}
