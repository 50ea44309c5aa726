/*
 * advance skips any leading ID3 tags, then looks for four consecutive frames whose headers start
 * with sync word 44096 or 44097, searching up to 8192 bytes. readInto reads up to 16384 bytes at a
 * time into a shared buffer and feeds them to the Id3Reader that setListener connects to the
 * output. seek resets that reader, and the next read restarts its timestamp at 0. duplicate
 * returns this same instance, so copies share state.
 */
package app.core;

import java.io.IOException;

import androidx.media3.extractor.ExtractorInput;

import java.util.List;

public final class Mp3Extractor implements Demuxer {
    public boolean started;
    public final Id3Reader reader = new Id3Reader(0, 1, null);
    /**
     * Reused on every readInto call; its position and limit are reset to cover only the bytes just
     * read.
     */
    public final ParsableBytes buffer = new ParsableBytes(16384);

    @Override
    public final Demuxer duplicate() {
        return this;
    }

    @Override
    public final void seek(long position, long timeUs) {
        this.started = false;
        this.reader.reset();
    }

    @Override
    public final List getTracks() {
        ReadOnlyListIterator readOnlyListIterator = ImmutableList.EMPTY_ITERATOR;
        return ImmutableObjectArray.EMPTY;
    }

    @Override
    public final boolean advance(ExtractorInput extractorInput) {
        ParsableBytes parsableBytes = new ParsableBytes(10);
        // Total bytes of ID3 tags skipped so far, counting each tag's 10-byte header; the frame
        // search starts right after them.
        int tagsSize = 0;
        while (true) {
            byte[] header = parsableBytes.data;
            DefaultExtractorInput defaultExtractorInput = (DefaultExtractorInput) extractorInput;
            defaultExtractorInput.peekFully(header, 0, 10, false);
            parsableBytes.setPosition(0);
            // 4801587 is the "ID3" tag header; anything else ends the tag skipping.
            if (parsableBytes.readUnsignedInt24() != 4801587) {
                // Rewinds the peek and moves to the first byte after all tags before scanning for
                // frames.
                defaultExtractorInput.peekPosition = 0;
                defaultExtractorInput.advancePeekPosition(tagsSize, false);
                int searchPosition = tagsSize;
                while (true) {
                    // Reset at each new search start, so the four frames must run back to back
                    // from one position.
                    int frameCount = 0;
                    while (true) {
                        byte[] frameHeader = parsableBytes.data;
                        int headerSize = 7;
                        defaultExtractorInput.peekFully(frameHeader, 0, 7, false);
                        parsableBytes.setPosition(0);
                        int syncWord = parsableBytes.readUnsignedShort();
                        if (syncWord != 44096 && syncWord != 44097) {
                            defaultExtractorInput.peekPosition = 0;
                            searchPosition++;
                            // After a header fails to match, the search tries the next byte, and
                            // gives up once 8192 bytes past the tags have been tried.
                            if (searchPosition - tagsSize < 8192) {
                                defaultExtractorInput.advancePeekPosition(searchPosition, false);
                                break;
                            }
                            return false;
                        }
                        // The fourth matching header returns true before its size is read.
                        if (++frameCount >= 4) {
                            return true;
                        }
                        byte[] bArr = parsableBytes.data;
                        int frameSize;
                        if (bArr.length < 7) {
                            frameSize = -1;
                        } else {
                            // The size comes from bytes 2-3: for example, 0x01 0x00 gives 256 with
                            // a 4-byte header, while 65535 means the 24-bit size in bytes 4-6 is
                            // used with a 7-byte header. Sync word 44097 adds 2 header bytes, so
                            // 256 + 4 becomes 262.
                            int payloadSize = (bArr[2] & 255) << 8 | bArr[3] & 255;
                            if (payloadSize == 65535) {
                                payloadSize = (bArr[4] & 255) << 16 | (bArr[5] & 255) << 8 | bArr[6] & 255;
                            } else {
                                headerSize = 4;
                            }
                            if (syncWord == 44097) {
                                headerSize += 2;
                            }
                            frameSize = payloadSize + headerSize;
                        }
                        if (frameSize == -1) {
                            return false;
                        }
                        // Subtracts the 7 header bytes already peeked, so the peek lands on the
                        // next header.
                        frameSize -= 7;
                        defaultExtractorInput.advancePeekPosition(frameSize, false);
                    }
                }
            }
            parsableBytes.skipBytes(3);
            // After skipping the version and flag bytes, reads the synchsafe tag size; the tag
            // body is skipped, and tagsSize also counts its 10 header bytes.
            int readSynchSafeInt = parsableBytes.readSynchSafeInt();
            tagsSize += readSynchSafeInt + 10;
            defaultExtractorInput.advancePeekPosition(readSynchSafeInt, false);
        }
    }

    @Override
    public final int readInto(ExtractorInput extractorInput, Stamp stamp) throws IOException {
        int read = extractorInput.read(this.buffer.data, 0, 16384);
        // Returns -1 at end of input and 0 after feeding a chunk.
        if (read == -1) {
            return -1;
        }
        this.buffer.setPosition(0);
        this.buffer.setLimit(read);
        boolean z = this.started;
        Id3Reader id3Reader = this.reader;
        // The first read after construction or seek sets the reader's timeUs to 0.
        if (!z) {
            id3Reader.timeUs = 0L;
            this.started = true;
        }
        id3Reader.consume(this.buffer);
        return 0;
    }

    @Override
    public final void setListener(ExtractorOutput extractorOutput) {
        IdGenerator idGenerator = new IdGenerator(0, 1);
        this.reader.init(extractorOutput, idGenerator);
        extractorOutput.endTracks();
        extractorOutput.seekMap(new SegmentSeekMap(-9223372036854775807L));
    }

    @Override
    public final void release() {
    }
}
