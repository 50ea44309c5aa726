/*
 * Reassembles table sections that arrive split across packet payloads and hands each complete one
 * to the wrapped reader. Each payload arrives through onTrackError. Bit 0 of the flags marks a
 * payload that holds a section start, and that payload's first byte is the offset to it. Bytes
 * build up in sectionBuffer, first a 3-byte header that gives the length and then the body, with
 * bytesRead tracking progress across calls. waitingForStart is set on load, on release, on
 * stuffing and on a bad checksum, and drops input until the next payload with a start flag.
 */
package app.core;

public final class PacketAssembler implements TsPayloadReader {
    public int bytesRead;
    public final MediaEventListener payloadReader;
    public final ParsableBytes sectionBuffer;
    public int sectionLength;
    public boolean sectionSyntaxIndicator;
    public boolean waitingForStart;

    public PacketAssembler(MediaEventListener mediaEventListener) {
        this.payloadReader = mediaEventListener;
        this.sectionBuffer = new ParsableBytes(32);
    }

    @Override
    public final void onSourceLoaded(StreamTimeline timeline, Ph output, IdGenerator idGenerator) {
        this.payloadReader.onSourceLoaded(timeline, output, idGenerator);
        this.waitingForStart = true;
    }

    @Override
    public final void onSourceReleased() {
        this.waitingForStart = true;
    }

    @Override
    public final void onTrackError(int i, ParsableBytes parsableBytes) {
        boolean startIndicator = (i & 1) != 0;
        int sectionStart = -1;
        if (startIndicator) {
            int pointer = parsableBytes.readUnsignedByte();
            // When already mid-section, this offset is read but not applied, so the tail of the
            // current section is consumed first.
            sectionStart = parsableBytes.position + pointer;
        }
        if (this.waitingForStart) {
            if (!startIndicator) {
                return;
            }
            this.waitingForStart = false;
            parsableBytes.setPosition(sectionStart);
            this.bytesRead = 0;
        }
        // One payload may finish one section and begin another, so the loop continues after each
        // delivery.
        while (parsableBytes.bytesLeft() > 0) {
            int read = this.bytesRead;
            ParsableBytes buffer = this.sectionBuffer;
            if (read < 3) {
                if (read == 0) {
                    int tableId = parsableBytes.readUnsignedByte();
                    parsableBytes.setPosition(parsableBytes.position - 1);
                    // 0xFF marks stuffing; wait for the next section start
                    if (tableId == 255) {
                        this.waitingForStart = true;
                        return;
                    }
                }
                int min = Math.min(parsableBytes.bytesLeft(), 3 - this.bytesRead);
                parsableBytes.readBytes(buffer.data, this.bytesRead, min);
                int headerRead = this.bytesRead + min;
                this.bytesRead = headerRead;
                if (headerRead == 3) {
                    buffer.setPosition(0);
                    buffer.setLimit(3);
                    buffer.skipBytes(1);
                    int header1 = buffer.readUnsignedByte();
                    int header2 = buffer.readUnsignedByte();
                    this.sectionSyntaxIndicator = (header1 & 128) != 0;
                    // The top bit of the second header byte is the syntax flag, and its low 4 bits
                    // with the third byte form a 12-bit length. E.g. 0xB0 and 0x0D give syntax on
                    // and length 13, so sectionLength is 16.
                    int length = ((header1 & 15) << 8) | header2;
                    int totalLength = length + 3;
                    this.sectionLength = totalLength;
                    byte[] bArr = buffer.data;
                    if (bArr.length < totalLength) {
                        // Grows to at least the full section, doubling the buffer when that is
                        // larger. The cap of 4098 equals the largest possible 4095 + 3, so a
                        // section always fits.
                        buffer.ensureCapacity(Math.min(4098, Math.max(length + 3, bArr.length * 2)));
                    }
                }
            } else {
                int min2 = Math.min(parsableBytes.bytesLeft(), this.sectionLength - this.bytesRead);
                parsableBytes.readBytes(buffer.data, this.bytesRead, min2);
                int bodyRead = this.bytesRead + min2;
                this.bytesRead = bodyRead;
                if (bodyRead == this.sectionLength) {
                    if (this.sectionSyntaxIndicator) {
                        // the section ends with a 4-byte checksum; drop the section if it does not match
                        if (cS.k(0, this.sectionLength, -1, buffer.data) != 0) {
                            this.waitingForStart = true;
                            return;
                        }
                        buffer.setLimit(this.sectionLength - 4);
                    } else {
                        buffer.setLimit(this.sectionLength);
                    }
                    buffer.setPosition(0);
                    this.payloadReader.onError(buffer);
                    this.bytesRead = 0;
                }
            }
        }
    }
}
