/*
 * Reads and holds an 8-byte chunk header: a 32-bit type followed by an unsigned 32-bit size. parse
 * peeks the bytes into a caller-supplied scratch buffer and uses the constructor that skips the
 * size check. The two-argument constructor rejects negative sizes.
 */
package app.core;

import java.io.IOException;

import androidx.media3.extractor.ExtractorInput;

public final class ChunkHeader {
    public final long size;
    public final int type;

    // Creates a header without validating the size.
    public ChunkHeader(int type, long size, boolean unchecked) {
        this.type = type;
        this.size = size;
    }

    public ChunkHeader(int type, long size) {
        Assertions.checkArgument(size >= 0);
        this.type = type;
        this.size = size;
    }

    public static ChunkHeader parse(ExtractorInput input, ParsableBytes scratch) throws IOException {
        // peekFully leaves the input's read position unchanged, so the caller still has to skip or
        // read these 8 bytes.
        input.peekFully(scratch.data, 0, 8);
        scratch.setPosition(0);
        int type = scratch.readInt();
        // Read as unsigned into a long, so sizes up to 4294967295 stay non-negative.
        long size = scratch.readUnsignedInt();
        return new ChunkHeader(type, size, false);
    }

    public boolean isKnownType() {
        int currentType = type;
        return currentType == 0 || currentType == 1;
    }
}
