/*
 * Holds one media sample and the buffers that carry its data. The main buffer grows on demand and
 * keeps any bytes already written. A writer fills the buffers, then calls flipBuffers before
 * anyone reads them. clear resets them so the object can be reused for the next sample.
 */
package app.core;

import androidx.media3.decoder.CryptoInfo;

import androidx.media3.decoder.Buffer;

import androidx.media3.common.Format;

import java.nio.ByteBuffer;

public class SampleBuffer extends Buffer {
    /**
     * Set once in the constructor; allocateBuffer uses it to choose heap, direct or no allocation.
     */
    public final int bufferMode;
    /**
     * Null until the first ensureCapacity call; it may be replaced by a larger buffer at any later
     * call.
     */
    public ByteBuffer buffer;
    public boolean decodeOnly;
    public Format formatInfo;
    public final CryptoInfo bufferFlags = new CryptoInfo();
    public long timeUs;
    /**
     * Never allocated or grown here; it is only flipped and cleared when present.
     */
    public ByteBuffer supplementalBuffer;

    static {
        // Runs once, when the class is first loaded.
        ModuleRegistry.registerModule("media3.decoder");
    }

    /** Whether the sample is encrypted (C.BUFFER_FLAG_ENCRYPTED). */
    public final boolean isEncrypted() {
        return getFlag(1073741824);
    }

    public SampleBuffer(int bufferMode) {
        this.bufferMode = bufferMode;
    }

    // Mode 1 allocates on the heap, mode 2 direct; any other mode cannot grow the buffer.
    public final ByteBuffer allocateBuffer(int size) {
        if (bufferMode == 1) {
            return ByteBuffer.allocate(size);
        }
        if (bufferMode == 2) {
            return ByteBuffer.allocateDirect(size);
        }
        // The exception carries the current capacity (0 when no buffer exists yet) and the size
        // that was asked for.
        throw new BufferModeException(buffer == null ? 0 : buffer.capacity(), size);
    }

    /**
     * size counts bytes beyond the current position, not total capacity. Example: capacity 100,
     * position 80, size 50 gives required 130, so a 130-byte buffer replaces the old one.
     */
    public final void ensureCapacity(int size) {
        if (this.buffer == null) {
            this.buffer = allocateBuffer(size);
            return;
        }
        ByteBuffer byteBuffer = this.buffer;
        int capacity = byteBuffer.capacity();
        int position = byteBuffer.position();
        int required = position + size;
        if (capacity < required) {
            ByteBuffer allocateBuffer = allocateBuffer(required);
            // The byte order is carried over so multi-byte values still read the same from the new
            // buffer.
            allocateBuffer.order(byteBuffer.order());
            if (position > 0) {
                // The flip limits the copy to the bytes already written, and the copy leaves the
                // new buffer positioned right after them, so writing can continue.
                byteBuffer.flip();
                allocateBuffer.put(byteBuffer);
            }
            this.buffer = allocateBuffer;
            return;
        }
        this.buffer = byteBuffer;
    }

    public final void flipBuffers() {
        if (this.buffer != null) {
            this.buffer.flip();
        }
        if (this.supplementalBuffer != null) {
            this.supplementalBuffer.flip();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (this.buffer != null) {
            this.buffer.clear();
        }
        if (this.supplementalBuffer != null) {
            this.supplementalBuffer.clear();
        }
        // decodeOnly is reset here because the buffers are reused from one sample to the next.
        this.decodeOnly = false;
    }
}
