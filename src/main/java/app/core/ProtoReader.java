package app.core;

/**
 * A cursor over protobuf wire-format bytes (kind 1, the only kind: GrpcVideoApi's field scans).
 * Reads base-128 varints and skips fields by wire type; a value running past the end stops at the
 * end of the buffer instead of throwing.
 */
public final class ProtoReader {
    public final int kind;
    public final byte[] buffer;
    public int position;

    public ProtoReader(int kind, byte[] buffer) {
        this.kind = kind;
        this.buffer = buffer;
    }

    /** The next varint (up to 10 bytes, low 7 bits first); a truncated varint gives what was read. */
    public final long readVarint() {
        long result = 0L;
        int shift = 0;
        while (this.position < this.buffer.length && shift < 64) {
            byte b = this.buffer[this.position++];
            result |= ((long) (b & 0x7F)) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
            shift += 7;
        }
        return result;
    }

    /**
     * Skips one value of the given wire type: 0 varint, 1 fixed 64-bit, 2 length-delimited,
     * 5 fixed 32-bit. Group markers (3, 4) carry no value. Any other type ends the scan (the
     * position moves to the end).
     */
    public final void skipField(int wireType) {
        int end = this.buffer.length;
        switch (wireType) {
            case 0:
                readVarint();
                return;
            case 1:
                this.position = Math.min(end, this.position + 8);
                return;
            case 2: {
                long length = readVarint();
                long next = this.position + Math.max(0L, length);
                this.position = (int) Math.min(end, next);
                return;
            }
            case 3:
            case 4:
                return;
            case 5:
                this.position = Math.min(end, this.position + 4);
                return;
            default:
                this.position = end;
        }
    }
}
