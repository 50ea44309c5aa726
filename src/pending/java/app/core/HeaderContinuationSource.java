/*
 * Reads a header block's payload frame by frame. It serves the bytes of the current frame, and
 * when they run out it either ends, if the last frame had flag 4, or reads the next frame header
 * from the same source. Each later frame must have type 9 (CONTINUATION in HTTP/2) and the same
 * stream id, or FrameUtil.fail is called. All state lives in the public fields, which read updates
 * as it goes.
 */
package app.core;

import java.util.logging.Level;

/* Source over a header block that may continue in CONTINUATION frames. */
public final class HeaderContinuationSource implements StreamSource5 {
    public int frameLength;
    public final ByteSource source;
    public byte flags = 0;
    public int bytesLeft = 0;
    public short padding = 0;
    public int streamId = 0;

    public HeaderContinuationSource(ByteSource byteSource) {
        this.source = byteSource;
    }

    @Override // app.core.StreamSource5
    public final IoTimeout timeout() {
        return this.source.timeout();
    }

    @Override // app.core.StreamSource5
    public final long read(long byteCount, Buffer2 sink) {
        while (true) {
            if (this.bytesLeft == 0) {
                // The finished frame's padding is skipped before the next header, so it never
                // reaches the sink.
                this.source.skip(this.padding);
                this.padding = (short) 0;
                if ((this.flags & 4) != 0) {
                    return -1L;
                }
                int previousStreamId = this.streamId;
                // The 24-bit length is both the frame size and the count of bytes still to serve.
                this.frameLength = this.bytesLeft = FrameCodec.readMedium(this.source);
                byte type = (byte) (this.source.readByte() & 255);
                this.flags = (byte) (this.source.readByte() & 255);
                if (FrameCodec.logger.isLoggable(Level.FINE)) {
                    FrameCodec.logger.fine(FrameUtil.formatFrame(true, this.streamId, this.frameLength, type, this.flags));
                }
                // The top bit is reserved, so the mask keeps only the 31-bit stream id.
                this.streamId = this.source.readInt() & Integer.MAX_VALUE;
                if (type != 9) {
                    FrameUtil.fail("%s != TYPE_CONTINUATION", type);
                    throw null;
                } else if (this.streamId != previousStreamId) {
                    FrameUtil.fail("TYPE_CONTINUATION streamId changed");
                    throw null;
                }
            } else {
                // Reads at most 8192 bytes per call and never past the end of the frame. For
                // example, 10000 bytes left gives 8192 now and 1808 on the next call.
                long read = this.source.read(Math.min(8192L, this.bytesLeft), sink);
                if (read != -1) {
                    this.bytesLeft = (int) (this.bytesLeft - read);
                    return read;
                }
                return -1L;
            }
        }
    }

    /**
     * close is a no-op and leaves the underlying source open.
     */
    @Override // app.core.StreamSource5
    public final void close() {
    }
}
