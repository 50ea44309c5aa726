package app.core;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Several small holders merged into one class; the int kind fixed by the constructor says which:
 * <ul>
 * <li>0: wraps the platform accessibility node provider a delegate supplies ({@link #value}).</li>
 * <li>12: the key-loader of a {@link ResponseHolder} cache; {@link #value} is the holder.</li>
 * <li>15: the HLS full-segment encryption key cache, an {@link LruMap} of uri to key bytes.</li>
 * <li>16: the image loader's default request options factory; {@link #build} returns the
 * {@link RequestOptions} it was given.</li>
 * <li>19: a protobuf message writer: fields are appended in call order, and {@link #toByteArray}
 * returns the encoded message.</li>
 * <li>27: the display metrics a memory size profile reads screen dimensions from.</li>
 * </ul>
 */
public final class ProtoWriter {

    public final int kind;

    /** The captured value (or the kind 15 cache map). */
    public final Object value;

    /** The captured value, as callers that hold an adapter read it. */
    public final Object delegate;

    /** The captured value, as callers that hold a model cache read it. */
    public final Object cache;

    /** The encoded message of kind 19. */
    private final ByteArrayOutputStream out;

    public ProtoWriter(int kind) {
        this(kind, kind == 15 ? new LruMap(5) : null);
    }

    public ProtoWriter(int kind, Object value) {
        this.kind = kind;
        this.value = value;
        this.delegate = value;
        this.cache = value;
        this.out = kind == 19 ? new ByteArrayOutputStream() : null;
    }

    /**
     * Kind 16: the default request options.
     */
    public RequestOptions build() {
        return (RequestOptions) this.value;
    }

    /**
     * Empties a held cache map (kinds 12 and 15); kind 19 has nothing pending, since every field is
     * written straight into the message.
     */
    public void flush() {
        if (this.value instanceof Map) {
            ((Map) this.value).clear();
        }
    }

    /**
     * Writes a raw base-128 varint: 7 low bits per byte, the high bit set on every byte but the
     * last. Negative values take ten bytes.
     */
    public void writeVarint(long value) {
        while ((value & ~0x7FL) != 0L) {
            this.out.write((int) ((value & 0x7FL) | 0x80L));
            value >>>= 7;
        }
        this.out.write((int) value);
    }

    private void writeTag(int field, int wireType) {
        writeVarint(((long) field << 3) | wireType);
    }

    /** Varint field (wire type 0). */
    public void writeVarint(int field, long value) {
        writeTag(field, 0);
        writeVarint(value);
    }

    /** int64 field; zero is written too. */
    public void writeInt64(int field, long value) {
        writeVarint(field, value);
    }

    /** int32 field; a negative value is sign-extended to 64 bits, as protobuf does. */
    public void writeInt32(int field, int value) {
        writeVarint(field, (long) value);
    }

    /** Length-delimited field (wire type 2). */
    public void writeBytes(int field, byte[] bytes) {
        writeTag(field, 2);
        writeVarint(bytes.length);
        this.out.write(bytes, 0, bytes.length);
    }

    /** Embedded message field: the nested writer's bytes, length-delimited. */
    public void writeMessage(int field, byte[] message) {
        writeBytes(field, message);
    }

    /** UTF-8 string field. Note the value comes first, the field number second. */
    public void writeString(String value, int field) {
        writeBytes(field, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public byte[] toByteArray() {
        return this.out.toByteArray();
    }
}
