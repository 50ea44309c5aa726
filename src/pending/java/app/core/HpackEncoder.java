/*
 * Writes HPACK header-string and integer encodings to a sink and keeps the encoder's dynamic
 * table. The table array fills from its end toward the front: addEntry stores at head and moves
 * head down, so the newest entry sits at head + 1 and the oldest at the last slot. size tracks the
 * summed entry sizes against maxTableSize, and evictEntries drops entries from the oldest end.
 */
package app.core;

import java.io.EOFException;
import java.util.Arrays;

public final class HpackEncoder {
    public boolean enabled;
    public final Buffer2 sink;
    public int maxSizeLimit = Integer.MAX_VALUE;
    public HeaderEntry[] table = new HeaderEntry[8];
    public int head = 7;
    public int count = 0;
    public int size = 0;
    public int maxTableSize = 4096;

    public HpackEncoder(Buffer2 sink) {
        this.sink = sink;
    }

    /**
     * Worked example: slots 5, 6 and 7 hold sizes 30, 40 and 50 with head 4; evictEntries(60)
     * drops 50 then 40, shifts the entry at slot 5 to slot 7, nulls slots 5 and 6, and sets head
     * to 6.
     */
    public final void evictEntries(int bytesToRecover) {
        if (bytesToRecover > 0) {
            int index = this.table.length - 1;
            int evicted = 0;
            int currentHead;
            while (true) {
                currentHead = this.head;
                if (index < currentHead || bytesToRecover <= 0) {
                    break;
                }
                int entrySize = this.table[index].size;
                bytesToRecover -= entrySize;
                this.size -= entrySize;
                this.count--;
                evicted++;
                index--;
            }
            HeaderEntry[] entries = this.table;
            System.arraycopy(entries, currentHead + 1, entries, currentHead + 1 + evicted, this.count);
            int start = this.head;
            Arrays.fill(this.table, start + 1, start + 1 + evicted, (Object) null);
            this.head += evicted;
        }
    }

    public final void addEntry(HeaderEntry entry) {
        int entrySize = entry.size;
        int limit = this.maxTableSize;
        // An entry larger than the whole table empties the table and is not stored.
        if (entrySize > limit) {
            Arrays.fill(this.table, (Object) null);
            this.head = this.table.length - 1;
            this.count = 0;
            this.size = 0;
            return;
        }
        evictEntries((this.size + entrySize) - limit);
        int newCount = this.count + 1;
        HeaderEntry[] entries = this.table;
        if (newCount > entries.length) {
            // Old entries are copied into the upper half so their distance from the end, and thus
            // their order, stays the same; a full table of 8 with head -1 becomes 16 slots with
            // head 7.
            HeaderEntry[] grown = new HeaderEntry[entries.length * 2];
            System.arraycopy(entries, 0, grown, entries.length, entries.length);
            this.head = this.table.length - 1;
            this.table = grown;
        }
        int index = this.head;
        this.head = index - 1;
        this.table[index] = entry;
        this.count++;
        this.size += entrySize;
    }

    public final void encodeString(Segment2 value) {
        long encodedBits = 0L;
        for (int i = 0; i < value.size(); i++) {
            encodedBits += (long) HuffmanTable.codeLengths[value.getByte(i) & 0xff];
        }
        // Huffman form is used only when it is strictly shorter. The summed code lengths are
        // rounded up to whole bytes, so 61 bits for a 10-byte string gives 8 bytes and wins.
        if (((int) ((encodedBits + 7L) >> 3)) < value.size()) {
            Buffer2 huffmanBuffer = new Buffer2();
            int pendingBits = 0;
            long accumulator = 0L;
            int i = 0;
            while (i < value.size()) {
                int symbol = value.getByte(i) & 0xff;
                int code = HuffmanTable.codes[symbol];
                byte codeLength = HuffmanTable.codeLengths[symbol];
                accumulator = (accumulator << codeLength) | code;
                pendingBits += codeLength;
                while (pendingBits >= 8) {
                    pendingBits -= 8;
                    huffmanBuffer.writeByte((int) (accumulator >> pendingBits));
                }
                i++;
            }
            if (pendingBits > 0) {
                // The last partial byte is padded with one bits in its low positions.
                huffmanBuffer.writeByte((int) ((accumulator << (8 - pendingBits)) | (255 >>> pendingBits)));
            }
            byte[] bytes;
            try {
                bytes = huffmanBuffer.readByteArray(huffmanBuffer.size);
            } catch (Exception e) {
                // The buffer holds exactly the requested bytes, so running out is unexpected.
                if (e instanceof EOFException) {
                    throw new AssertionError(e);
                }
                throw e;
            }
            Segment2 encoded = new Segment2(bytes);
            // The 128 flag marks the length prefix as Huffman-coded.
            encodeInteger(bytes.length, 127, 128);
            encoded.writeTo(this.sink);
            return;
        }
        encodeInteger(value.size(), 127, 0);
        value.writeTo(this.sink);
    }

    public final void encodeInteger(int value, int prefixMask, int bits) {
        if (value < prefixMask) {
            this.sink.writeByte(bits | value);
            return;
        }
        this.sink.writeByte(bits | prefixMask);
        // Worked example: 300 with mask 127 writes 127 plus flags, then 45 | 128 for the low seven
        // bits of the remaining 173, then 1.
        int remaining = value - prefixMask;
        while (true) {
            if (remaining < 128) {
                break;
            }
            this.sink.writeByte((remaining & 127) | 128);
            remaining >>>= 7;
        }
        this.sink.writeByte(remaining);
    }
}
