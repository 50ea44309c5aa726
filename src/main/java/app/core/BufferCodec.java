package app.core;

/**
 * The image loader's byte-buffer components, told apart by kind: 1 loads a byte[] model as a
 * ByteBuffer, 3 as an InputStream; 4 writes a ByteBuffer to the disk cache; 5 loads a File as a
 * (memory-mapped) ByteBuffer.
 */
public final class BufferCodec {
    public final int kind;

    public BufferCodec(int kind) {
        this.kind = kind;
    }
}
