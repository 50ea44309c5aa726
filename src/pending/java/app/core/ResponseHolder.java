/*
 * Holds one of several unrelated jobs, picked by the type tag, and reuses the fields data,
 * position and state differently for each. Type 7 is a parsed HTTP status line, type 2 a FLAC
 * frame seeker and type 8 a transport-stream PCR seeker. Type 3 is an immutable-map builder fed by
 * put and finished by buildMap, type 5 a SparseArray lookup with a remembered cursor, and type 6 a
 * string splitter. createSession and release branch only on type 2 versus any other type, and
 * toString special-cases only type 7. Each method casts the shared fields to its own types, so
 * callers must use only the methods that match the constructor they chose.
 */
package app.core;

import android.util.SparseArray;

import java.util.Collections;
import java.util.Objects;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ResponseHolder implements StreamSource3 {
    /**
     * Depending on type, this holds the protocol, FLAC metadata, TimestampAdjuster, key/value
     * array, SparseArray, CharFilter or a loader or supplier.
     */
    public Object data;
    /**
     * Depending on type, this holds the status code, FLAC sync code, PCR pid, count of stored
     * pairs or the SparseArray cursor.
     */
    public int position;
    /**
     * Depending on type, this holds the status message, sample-number holder, peek buffer,
     * recorded duplicate, mapper, CompatHelper or a pool.
     */
    public Object state;
    /**
     * Fixed at construction; it picks the branch in createSession, release and toString.
     */
    public final int type;

    /**
     * parseStatusLine calls this with type 7, so data is an okhttp3 Protocol, position the status
     * code and state the message.
     */
    public ResponseHolder(Object data, int position, String state, int type) {
        this.type = type;
        this.data = data;
        this.position = position;
        this.state = state;
    }

    private final void reset() {
    }

    public static ResponseHolder parseStatusLine(String statusLine) {
        try {
            int start;
            okhttp3.Protocol protocol = okhttp3.Protocol.HTTP_1_0;
            // Only two prefixes are accepted. "ICY " keeps the HTTP_1_0 default and puts the code
            // at index 4, while "HTTP/1." leads to the version checks below.
            if (!statusLine.startsWith("HTTP/1.")) {
                if (!statusLine.startsWith("ICY ")) {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                start = 4;
            } else {
                // Index 7 is the minor version digit and index 8 must be a space. So "HTTP/1.1 404
                // Not Found" gives HTTP_1_1 and start 9, while "HTTP/1.2 200" fails on the digit.
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                char minorVersion = statusLine.charAt(7);
                if (minorVersion != '0') {
                    if (minorVersion != '1') {
                        throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                    }
                    protocol = okhttp3.Protocol.HTTP_1_1;
                }
                start = 9;
            }
            // Exactly three characters form the code; for start 9 they are indices 9 to 11.
            int codeEnd = start + 3;
            if (statusLine.length() < codeEnd) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            int code;
            try {
                code = Integer.parseInt(statusLine.substring(start, codeEnd));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            String message;
            // Any text after the code must begin with a space, and the message starts one
            // character past it. So "ICY 200 OK" gives code 200 and message "OK", and "HTTP/1.1
            // 200" gives an empty message.
            if (statusLine.length() > codeEnd) {
                if (statusLine.charAt(codeEnd) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                message = statusLine.substring(start + 4);
            } else {
                message = "";
            }
            return new ResponseHolder(protocol, code, message, 7);
        } catch (Throwable thrown) {
            // Lets the ProtocolException leave this method without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override // app.core.StreamSource3
    public SeekTarget2 createSession(androidx.media3.extractor.ExtractorInput input, long targetTime) throws java.io.IOException {
        switch (this.type) {
            case 2: {
                // scanForSync moves to the next valid frame from here and returns its first sample
                // number. It leaves both read and peek position at that frame's start, which is
                // what leftPeekPosition records.
                long position = input.getPosition();
                long leftSample = scanForSync(input);
                long leftPeekPosition = input.getPeekPosition();
                // Skipping at least max(6, minFrameSize) bytes moves past the left frame's header,
                // so the right sample comes from a later frame.
                input.skip(Math.max(6, ((androidx.media3.extractor.FlacStreamMetadata) this.data).minFrameSize));
                long rightSample = scanForSync(input);
                long rightPeekPosition = input.getPeekPosition();
                // The result is a type code, a sample and an offset. It is 0 with the left frame's
                // offset when the target is in [left, right), -2 with the right sample and offset
                // when the target is at or past right, and -1 with the left sample and the
                // starting position otherwise. With left 4096 and right 8192, target 5000 gives 0,
                // 9000 gives -2 and 1000 gives -1.
                if (leftSample <= targetTime && rightSample > targetTime) {
                    return new SeekTarget2(0, -9223372036854775807L, leftPeekPosition);
                }
                if (rightSample <= targetTime) {
                    return new SeekTarget2(-2, rightSample, rightPeekPosition);
                }
                return new SeekTarget2(-1, leftSample, position);
            }
            default: {
                long position = input.getPosition();
                // Peeks at most 112800 bytes, 600 packets of 188, or fewer near the end of input.
                // The peek buffer in state is reset to that length and reused across calls.
                int length = (int) Math.min(112800L, input.getLength() - position);
                androidx.media3.common.util.ParsableByteArray buffer = (androidx.media3.common.util.ParsableByteArray) this.state;
                buffer.reset(length);
                input.peekFully(buffer.getData(), 0, length);
                int limit = buffer.limit();
                long lastPacketEnd = -1L;
                long lastPcrOffset = -1L;
                long lastPcrTime = -9223372036854775807L;
                // Each pass needs a whole 188-byte packet. The inner loop moves packetStart to the
                // next 0x47 byte, and the scan stops once packetStart plus 188 would pass the
                // limit.
                while (buffer.bytesLeft() >= 188) {
                    byte[] bytes = buffer.getData();
                    int packetStart;
                    // advance to the next sync byte (0x47)
                    for (packetStart = buffer.getPosition(); packetStart < limit && bytes[packetStart] != 71; packetStart++) {
                    }
                    int packetEnd = packetStart + 188;
                    if (packetEnd > limit) {
                        break;
                    }
                    // The pid in position is passed as the PCR pid. The sentinel
                    // -9223372036854775807L means no PCR was read, and lastPcrTime starts at the
                    // same sentinel to mean no PCR has been seen yet.
                    long pcr = androidx.media3.extractor.ts.TsUtil.readPcrFromPacket(buffer, packetStart, this.position);
                    if (pcr != -9223372036854775807L) {
                        long time = ((androidx.media3.common.util.TimestampAdjuster) this.data).adjustTsTimestamp(pcr);
                        // The first PCR past the target gives -1 with that time if no earlier PCR
                        // was seen; otherwise it gives 0 at the offset of the previous PCR packet.
                        if (time > targetTime) {
                            return lastPcrTime == -9223372036854775807L ? new SeekTarget2(-1, time, position)
                                    : new SeekTarget2(0, -9223372036854775807L, position + lastPcrOffset);
                        }
                        lastPcrTime = time;
                        // A PCR less than 100000 below the target counts as found at its own
                        // packet. With target 5000000, time 4850000 (sum 4950000) keeps scanning
                        // and 4920000 (sum 5020000) returns 0 here.
                        if (100000L + lastPcrTime > targetTime) {
                            return new SeekTarget2(0, -9223372036854775807L, position + packetStart);
                        }
                        lastPcrOffset = packetStart;
                    }
                    buffer.setPosition(packetEnd);
                    lastPacketEnd = packetEnd;
                }
                // When the packets run out after at least one PCR, the result is -2 with the last
                // PCR time and the offset just past the last scanned packet; with no PCR at all it
                // is SeekTarget2.UNSET.
                return lastPcrTime != -9223372036854775807L ? new SeekTarget2(-2, lastPcrTime, position + lastPacketEnd)
                        : SeekTarget2.UNSET;
            }
        }
    }

    public ImmutableMap buildMap() {
        // A duplicate recorded by an earlier buildMap call makes every later call throw at once.
        DuplicateEntry pending = (DuplicateEntry) this.state;
        if (pending != null) {
            throw pending.duplicateKeyError();
        }
        int size = this.position;
        Object[] entries = (Object[]) this.data;
        ImmutableMap map;
        // No pairs gives the shared empty map, and a single pair is stored without a hash table.
        if (size == 0) {
            map = ImmutableMap.EMPTY;
        } else {
            Object table = null;
            DuplicateEntry found = null;
            if (size == 1) {
                Objects.requireNonNull(entries[0]);
                Objects.requireNonNull(entries[1]);
                map = new ImmutableMap(null, entries, 1);
            } else {
                // Checks size against the pair capacity, entries.length / 2, before any table is
                // built.
                BaseModel.checkPositionIndex(size, entries.length >> 1);
                // The table stores indices into entries, so its element width follows the table
                // size: bytes up to 128 slots, shorts up to 32768 and ints beyond. An empty slot
                // has all bits set.
                int tableSize = ImmutableSetBase.chooseTableSize(size);
                if (size == 1) {
                    Objects.requireNonNull(entries[0]);
                    Objects.requireNonNull(entries[1]);
                } else {
                    // Masking works as a modulo, and probing wraps around, only when tableSize is
                    // a power of two.
                    int mask = tableSize - 1;
                    if (tableSize <= 128) {
                        byte[] byteTable = new byte[tableSize];
                        Arrays.fill(byteTable, (byte) -1);
                        int read = 0;
                        int written = 0;
                        while (read < size) {
                            int from = read * 2;
                            int to = written * 2;
                            Object key = entries[from];
                            Objects.requireNonNull(key);
                            // from is even, so from ^ 1 is from + 1, the value beside the key;
                            // slot ^ 1 below finds a stored key's value the same way.
                            Object value = entries[from ^ 1];
                            Objects.requireNonNull(value);
                            int hash = ViewUtils.spreadHash(key.hashCode());
                            while (true) {
                                hash &= mask;
                                // & 0xff reads the byte unsigned, so 255 marks an empty slot and
                                // key indices up to 254 fit.
                                int slot = byteTable[hash] & 0xff;
                                if (slot == 255) {
                                    byteTable[hash] = (byte) to;
                                    // Once a duplicate has been dropped, written lags read, and
                                    // the pair is moved down so entries stay packed without gaps.
                                    if (written < read) {
                                        entries[to] = key;
                                        entries[to ^ 1] = value;
                                    }
                                    written++;
                                } else {
                                    // A different key in the slot means probing the next slot. An
                                    // equal key is a duplicate: its newer value overwrites the
                                    // stored one and is recorded in found, and written does not
                                    // advance.
                                    if (!key.equals(entries[slot])) {
                                        hash++;
                                        continue;
                                    }
                                    int valueIndex = slot ^ 1;
                                    Object existing = entries[valueIndex];
                                    Objects.requireNonNull(existing);
                                    found = new DuplicateEntry(key, value, existing);
                                    entries[valueIndex] = value;
                                }
                                read++;
                                break;
                            }
                        }
                        // Example: entries [a, 1, b, 2, a, 3] with size 3. a lands at index 0 and
                        // b at 2, and the second a overwrites index 1 with 3. So written is 2, and
                        // the table comes back wrapped with 2 and the duplicate.
                        table = written == size ? byteTable : new Object[]{byteTable, written, found};
                    } else if (tableSize > 32768) {
                        int[] intTable = new int[tableSize];
                        Arrays.fill(intTable, -1);
                        int read = 0;
                        int written = 0;
                        while (read < size) {
                            int from = read * 2;
                            int to = written * 2;
                            Object key = entries[from];
                            Objects.requireNonNull(key);
                            Object value = entries[from ^ 1];
                            Objects.requireNonNull(value);
                            int hash = ViewUtils.spreadHash(key.hashCode());
                            while (true) {
                                hash &= mask;
                                int slot = intTable[hash];
                                if (slot == -1) {
                                    intTable[hash] = to;
                                    if (written < read) {
                                        entries[to] = key;
                                        entries[to ^ 1] = value;
                                    }
                                    written++;
                                } else {
                                    if (!key.equals(entries[slot])) {
                                        hash++;
                                        continue;
                                    }
                                    int valueIndex = slot ^ 1;
                                    Object existing = entries[valueIndex];
                                    Objects.requireNonNull(existing);
                                    found = new DuplicateEntry(key, value, existing);
                                    entries[valueIndex] = value;
                                }
                                read++;
                                break;
                            }
                        }
                        table = written == size ? intTable : new Object[]{intTable, written, found};
                    } else {
                        // The same steps as the byte table, with & 0xffff reading shorts unsigned
                        // so that 65535 marks empty.
                        short[] shortTable = new short[tableSize];
                        Arrays.fill(shortTable, (short) -1);
                        int read = 0;
                        int written = 0;
                        while (read < size) {
                            int from = read * 2;
                            int to = written * 2;
                            Object key = entries[from];
                            Objects.requireNonNull(key);
                            Object value = entries[from ^ 1];
                            Objects.requireNonNull(value);
                            int hash = ViewUtils.spreadHash(key.hashCode());
                            while (true) {
                                hash &= mask;
                                int slot = shortTable[hash] & 0xffff;
                                if (slot == 65535) {
                                    shortTable[hash] = (short) to;
                                    if (written < read) {
                                        entries[to] = key;
                                        entries[to ^ 1] = value;
                                    }
                                    written++;
                                } else {
                                    if (!key.equals(entries[slot])) {
                                        hash++;
                                        continue;
                                    }
                                    int valueIndex = slot ^ 1;
                                    Object existing = entries[valueIndex];
                                    Objects.requireNonNull(existing);
                                    found = new DuplicateEntry(key, value, existing);
                                    entries[valueIndex] = value;
                                }
                                read++;
                                break;
                            }
                        }
                        table = written != size ? new Object[]{shortTable, written, found} : shortTable;
                    }
                }
                // duplicates were dropped: the table comes with the new size and the duplicate found
                if (table instanceof Object[]) {
                    // The wrapped form carries the table, the packed count and the duplicate. The
                    // duplicate goes into state, and entries is cut to size * 2, giving [a, 3, b,
                    // 2] in the example.
                    Object[] result = (Object[]) table;
                    this.state = (DuplicateEntry) result[2];
                    table = result[0];
                    size = (Integer) result[1];
                    entries = Arrays.copyOf(entries, size * 2);
                }
                map = new ImmutableMap(table, entries, size);
            }
        }
        // Any recorded duplicate ends this call in an exception instead of the map, and state
        // keeps it for later calls.
        DuplicateEntry last = (DuplicateEntry) this.state;
        if (last != null) {
            throw last.duplicateKeyError();
        }
        return map;
    }

    public long scanForSync(androidx.media3.extractor.ExtractorInput input) throws java.io.IOException {
        androidx.media3.extractor.FlacFrameReader.SampleNumberHolder sampleHolder = (androidx.media3.extractor.FlacFrameReader.SampleNumberHolder) this.state;
        androidx.media3.extractor.FlacStreamMetadata metadata = (androidx.media3.extractor.FlacStreamMetadata) this.data;
        // Moves forward one byte at a time, looking for a 16-bit value equal to the sync code in
        // position, and stops once fewer than 6 bytes remain before the end.
        while (input.getPeekPosition() < input.getLength() - 6) {
            int syncCode = this.position;
            long peekPosition = input.getPeekPosition();
            int bytesRead = 0;
            byte[] header = new byte[2];
            input.peekFully(header, 0, 2);
            // The two peeked bytes are read big-endian, so bytes 0x12 and 0x34 compare as 0x1234.
            boolean matched = (((header[0] & 255) << 8) | (header[1] & 255)) == syncCode;
            if (matched) {
                // On a match, up to 14 more bytes are peeked into a 16-byte buffer, fewer if the
                // input ends, and the limit is set to what was actually read.
                androidx.media3.common.util.ParsableByteArray buffer = new androidx.media3.common.util.ParsableByteArray(16);
                System.arraycopy(header, 0, buffer.getData(), 0, 2);
                byte[] bytes = buffer.getData();
                while (true) {
                    if (bytesRead >= 14) {
                        break;
                    }
                    int count = input.peek(bytes, 2 + bytesRead, 14 - bytesRead);
                    if (count == -1) {
                        break;
                    }
                    bytesRead += count;
                }
                buffer.setLimit(2 + bytesRead);
                // Resetting the peek and then skipping to peekPosition leaves both read and peek
                // position on the candidate byte before the header is checked.
                input.resetPeekPosition();
                input.skip((int) (peekPosition - input.getPosition()));
                // checkAndReadFrameHeader decides whether the candidate is a real frame, and on
                // success fills the sample-number holder in state.
                matched = androidx.media3.extractor.FlacFrameReader.checkAndReadFrameHeader(buffer, metadata, syncCode, sampleHolder);
            } else {
                input.resetPeekPosition();
                input.skip((int) (peekPosition - input.getPosition()));
            }
            if (matched) {
                break;
            }
            // A rejected candidate advances one byte, and the scan retries from there.
            input.skip(1);
        }
        // Reaching the last 6 bytes without a frame skips to the end of input and reports the
        // metadata's totalSamples.
        if (input.getPeekPosition() >= input.getLength() - 6) {
            input.skip((int) (input.getLength() - input.getPeekPosition()));
            return metadata.totalSamples;
        }
        return sampleHolder.sampleNumber;
    }

    public Object floorValue(int key) {
        SparseArray values = (SparseArray) this.data;
        // position is a cursor kept between calls; the constructor's -1 becomes 0 on first use.
        if (this.position == -1) {
            this.position = 0;
        }
        // Steps back while the key at the cursor is above the requested key.
        while (true) {
            int index = this.position;
            if (index <= 0 || key >= values.keyAt(index)) {
                break;
            }
            this.position--;
        }
        // Then steps forward while the next key is still at or below it. This leaves the greatest
        // key not above key, or index 0 if key is below every key. With keys 0, 10, 20, cursor 2
        // and key 15, the cursor goes back to 1, stops because 20 > 15, and the value for 10 is
        // returned.
        while (this.position < values.size() - 1 && key >= values.keyAt(this.position + 1)) {
            this.position++;
        }
        return values.valueAt(this.position);
    }

    @Override // app.core.StreamSource3
    public void release() {
        switch (this.type) {
            case 2:
                break;
            default: {
                // The peek buffer in state is reset to the empty byte array, so it no longer holds
                // the peeked bytes.
                androidx.media3.common.util.ParsableByteArray buffer = (androidx.media3.common.util.ParsableByteArray) this.state;
                byte[] emptyBytes = androidx.media3.common.util.Util.EMPTY_BYTE_ARRAY;
                buffer.getClass();
                buffer.reset(emptyBytes, emptyBytes.length);
                break;
            }
        }
    }

    public void put(Object key, Object value) {
        // Each pair takes two slots. With 2 pairs stored, required is 6, so a 4-slot array grows
        // through calculateNewCapacity.
        int required = (this.position + 1) * 2;
        Object[] entries = (Object[]) this.data;
        if (required > entries.length) {
            this.data = Arrays.copyOf(entries, ArrayBuilder2.calculateNewCapacity(entries.length, required));
        }
        // The null checks run after any growth, so a rejected pair can leave the array enlarged
        // while the count stays unchanged.
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
        Object[] current = (Object[]) this.data;
        int count = this.position;
        // The key goes in the even slot and the value in the odd one, matching how buildMap reads
        // pairs.
        current[count * 2] = key;
        current[(count * 2) + 1] = value;
        this.position = count + 1;
    }

    public List split(CharSequence sequence) {
        sequence.getClass();
        CompatHelper compatHelper = (CompatHelper) this.state;
        compatHelper.getClass();
        // The iterator gets this holder and the CompatHelper from state, and a null sequence fails
        // at the getClass check above. The pieces are collected in order into an unmodifiable
        // list.
        StringSplitIterator stringSplitIterator = new StringSplitIterator(compatHelper, this, sequence);
        ArrayList arrayList = new ArrayList();
        while (stringSplitIterator.hasNext()) {
            arrayList.add((String) stringSplitIterator.next());
        }
        return Collections.unmodifiableList(arrayList);
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.type) {
            case 7:
                String message = (String) this.state;
                StringBuilder sb = new StringBuilder();
                // Any protocol other than HTTP_1_0 prints as HTTP/1.1, and "ICY 200 OK" was parsed
                // with HTTP_1_0, so it prints "HTTP/1.0 200 OK".
                sb.append(this.data == okhttp3.Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1");
                sb.append(' ');
                sb.append(this.position);
                if (message != null) {
                    sb.append(' ');
                    sb.append(message);
                }
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Type 5, for floorValue: an empty SparseArray, with the cursor at -1 until the first lookup.
     */
    public ResponseHolder(Mapper mapper) {
        this.type = 5;
        this.data = new SparseArray<>();
        this.state = mapper;
        this.position = -1;
    }

    /**
     * Type 2, for FLAC: the metadata, the 16-bit sync code that scanForSync matches and a fresh
     * sample-number holder.
     */
    public ResponseHolder(androidx.media3.extractor.FlacStreamMetadata metadata, int syncCode) {
        this.type = 2;
        this.data = metadata;
        this.position = syncCode;
        this.state = new androidx.media3.extractor.FlacFrameReader.SampleNumberHolder();
    }

    /**
     * Type 8, for transport streams: the PCR pid, the TimestampAdjuster and an empty peek buffer
     * that createSession resizes.
     */
    public ResponseHolder(int pid, androidx.media3.common.util.TimestampAdjuster mapper) {
        this.type = 8;
        this.position = pid;
        this.data = mapper;
        this.state = new androidx.media3.common.util.ParsableByteArray();
    }

    /**
     * Type 0: data holds the loader factory, state holds BundledChunkExtractor.FACTORY, and
     * position is 1.
     */
    public ResponseHolder(androidx.media3.datasource.DataSource.Factory loader) {
        this.type = 0;
        androidx.media3.exoplayer.source.chunk.BundledChunkExtractor.Factory cueFormatAdapter = androidx.media3.exoplayer.source.chunk.BundledChunkExtractor.FACTORY;
        this.state = cueFormatAdapter;
        this.data = loader;
        this.position = 1;
    }

    /**
     * Type 6, for split: the CompatHelper in state, CharFilter.NONE in data and Integer.MAX_VALUE
     * in position.
     */
    public ResponseHolder(CompatHelper compatHelper) {
        this.type = 6;
        this.state = compatHelper;
        this.data = CharFilter.NONE;
        this.position = Integer.MAX_VALUE;
    }

    /**
     * Type 3, for put and buildMap: room for capacity pairs, with none stored yet.
     */
    public ResponseHolder(int capacity) {
        this.type = 3;
        this.data = new Object[capacity * 2];
        this.position = 0;
    }

    /**
     * Type 1: builds a pool of 150 through ActionDispatcher.createPool and hands this to the
     * ProtoWriter while the constructor is still running, before data is set.
     */
    public ResponseHolder(DiskCacheSupplier diskCacheSupplier) {
        this.type = 1;
        this.state = ActionDispatcher.createPool(150, new ProtoWriter(12, this));
        this.data = diskCacheSupplier;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is rethrown unchanged
        // without a throws clause.
        throw (T) thrown;
    }
}
